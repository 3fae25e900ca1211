/*
 * A linear layout that measures itself as a square whose side is the larger of the two sizes
 * offered by its parent.
 */
package com.obnerio.autostamperfull.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout
{

	public SquareLayout(Context context)
	{
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle)

	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // Measure as a square using the larger of the two dimensions
	    if(View.MeasureSpec.getSize(widthMeasureSpec) > View.MeasureSpec.getSize(heightMeasureSpec))
	        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	    else
	        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	    // The final side is picked again from the raw sizes, ignoring spec modes: e.g. 300 wide
	    // and 500 high gives 500 by 500, after children were measured with the height spec on both
	    // axes.
	    int width = View.MeasureSpec.getSize(widthMeasureSpec);
	    int size = View.MeasureSpec.getSize(heightMeasureSpec);
	    if(size <= width)
	        size = width;
	    setMeasuredDimension(size, size);
	}

}
