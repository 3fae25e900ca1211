/*
 * Outline contract: update sizes from view geometry, draw paints at a center with padding, getSize
 * reports extent.
 */
package com.obnerio.autostamperfull.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnerio.autostamperfull.location.ViewGeometry;

public interface Shape {
	void draw(Canvas canvas, Paint paint, int x, int y, int padding);

	void update(ViewGeometry viewGeometry);

	int getSize();
}
