/*
 * A circle whose radius is half the larger side of a view's bounds, drawn centered on a given
 * point with padding added to the radius.
 */
package com.obnerio.autostamperfull.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obnerio.autostamperfull.location.ViewGeometry;

public class CircleShape implements Shape {

	private int mRadius = 200;
	private boolean mAutoSize = true;

	public CircleShape() {
	}

	public CircleShape(int mRadius) {
		this.mRadius = mRadius;
	}

	public CircleShape(Rect rect) {
		this(radiusFromRect(rect));
	}

	public CircleShape(ViewGeometry viewGeometry) {
		this(viewGeometry.getBounds());
	}

	/**
	 * Example: bounds 120 by 80 give radius 60; odd sizes round down, so 121 also gives 60.
	 */
	public static int radiusFromRect(Rect rect) {
		return Math.max(rect.width(), rect.height()) / 2;
	}

	@Override
	public int getSize() {
		return mRadius * 2;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
		// A zero or negative radius draws nothing, whatever the padding.
		if (mRadius > 0) {
			canvas.drawCircle(x, y, mRadius + padding, paint);
		}
	}

	@Override
	public void update(ViewGeometry viewGeometry) {
		// mAutoSize starts true and is not changed in this class, so every update replaces the
		// radius, including one given to a constructor.
		if (mAutoSize) {
			mRadius = radiusFromRect(viewGeometry.getBounds());
		}
	}
}
