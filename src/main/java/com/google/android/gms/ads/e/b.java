/*
 * Lays out and measures only its first child, centring it inside the container, while the ad
 * listener, size and unit id accessors all hand off to the object held in field a. Measuring takes
 * the child's own measured size when the child exists and is not gone. Otherwise it takes the
 * pixel size of getAdSize(). Either result is then bounded by the suggested minimum and the
 * parent's measure specs.
 */
package com.google.android.gms.ads.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.jx;
import com.google.android.gms.internal.qv;
import com.google.android.gms.internal.ur;

@qv
public final class b extends ViewGroup {
    /**
     * Assigned once in the constructor and private, so every accessor below can use it directly
     * without a null check.
     */
    private jx a;

    public AdListener getAdListener() {
        return this.a.b();
    }

    public AdSize getAdSize() {
        return this.a.c();
    }

    public String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // A gone child takes no space and is not laid out.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Subtracting left and top gives the container's own size, because child coordinates
            // are relative to this view; e.g. width 320 and child width 300 give childLeft (320 -
            // 300) / 2 = 10, so the child spans 10 to 310.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = 0;
        int measuredWidth = 0;
        AdSize adSize = null;
        View childAt = getChildAt(0);
        // With no child, or a gone one, the size comes from getAdSize(). With no size set, it
        // stays 0 by 0.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            try {
                // A NullPointerException while reading the size is logged here instead of escaping
                // from measurement.
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ur.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                measuredWidth = adSize.getWidthInPixels(context);
                measuredHeight = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = childAt.getMeasuredWidth();
            measuredHeight = childAt.getMeasuredHeight();
        }
        // The suggested minimum raises the wanted size first, then resolveSize caps it under an
        // AT_MOST spec or replaces it under an EXACTLY spec; e.g. a wanted width of 250 under
        // AT_MOST 200 gives 200.
        setMeasuredDimension(View.resolveSize(Math.max(measuredWidth, getSuggestedMinimumWidth()), widthMeasureSpec), View.resolveSize(Math.max(measuredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public void setAdListener(AdListener listener) {
        this.a.a(listener);
    }

    public void setAdSize(AdSize adSize) {
        // A single size is wrapped in a one-element array before it is passed on.
        this.a.a(new AdSize[]{adSize});
    }

    public void setAdUnitId(String str) {
        this.a.a(str);
    }

    /**
     * Protected, so instances come only from subclasses or code in this package.
     */
    protected b(Context context) {
        super(context);
        this.a = new jx();
    }
}
