/*
 * A shape of zero size that draws nothing and ignores updates, for use wherever a Shape is
 * required but no outline should appear.
 */
package com.obnerio.autostamperfull.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnerio.autostamperfull.location.ViewGeometry;

public class NullShape implements Shape{
	@Override
	public int getSize() {
		return 0;
	}

    @Override
    public void draw(Canvas canvas, Paint paint, int cx, int cy, int padding) {
		// Do nothing
    }

	@Override
	public void update(ViewGeometry viewGeometry) {
		// Do nothing
	}
}
