/*
 * Reports a view's position in window coordinates, as its center point or bounding rectangle.
 */
package com.obnerio.autostamperfull.location;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewLocation implements ViewGeometry {
	private final View mView;

	public ViewLocation(View view) {
		mView = view;
	}

	@Override
	public Point getCenter() {
		int[] loc = new int[2];
		mView.getLocationInWindow(loc);
		// The center uses the laid-out width and height, while the bounds use the measured sizes.
		int x = loc[0] + mView.getWidth() / 2;
		int y = loc[1] + mView.getHeight() / 2;
		return new Point(x, y);
	}

	@Override
	public Rect getBounds() {
		int[] location = new int[2];
		mView.getLocationInWindow(location);
		return new Rect(
				location[0],
				location[1],
				location[0] + mView.getMeasuredWidth(),
				location[1] + mView.getMeasuredHeight());
	}

}
