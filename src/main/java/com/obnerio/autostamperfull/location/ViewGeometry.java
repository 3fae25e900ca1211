package com.obnerio.autostamperfull.location;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Where a view sits in its window: its centre and its bounds.
 */
public interface ViewGeometry {
	Point getCenter();

	Rect getBounds();
}
