/*
 * A rectangle centered on a given point, sized from a view's bounds or stretched to the largest
 * int width, and drawn with padding added on every side.
 */
package com.obnerio.autostamperfull.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obnerio.autostamperfull.location.ViewGeometry;

public class RectShape implements Shape {
 
    private Rect mBounds;
    private boolean useMaxWidth = false;
    private int width = 0;
    private int height = 0;
    private boolean autoUpdate = true;
 
    public RectShape(Rect rect, boolean maxWidth) {
        useMaxWidth = maxWidth;
        height = rect.height();

        if (useMaxWidth) {
            // The half-width becomes Integer.MAX_VALUE / 2, so the rectangle reaches past both
            // horizontal edges of the canvas.
            width = Integer.MAX_VALUE;
        } else {
            width = rect.width();
        }

        updateBounds();
    }

    private void updateBounds() {
        // Integer halving drops a pixel on odd sizes: width 101 gives -50 to 50, only 100 wide.
        mBounds = new Rect(-width/2, -height/2, width/2, height/2);
    }

    @Override
    public int getSize() {
        // Only the height is reported, so a full-width rectangle still has a finite size.
        return height;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int cx, int cy, int padding) {
        // Draws nothing when the halved bounds are empty, e.g. a height of 0 or 1 gives top and
        // bottom both 0.
        if(!mBounds.isEmpty()) {
            canvas.drawRect(
                    mBounds.left + cx - padding,
                    mBounds.top + cy - padding,
                    mBounds.right + cx + padding,
                    mBounds.bottom + cy + padding,
                    paint);
        }

    }
 
    @Override
    public void update(ViewGeometry viewGeometry) {
        if (autoUpdate) {
            Rect rect = viewGeometry.getBounds();
            height = rect.height();
            if (useMaxWidth) {
                width = Integer.MAX_VALUE;
            } else {
                width = rect.width();
            }
            updateBounds();
        }
    }
}
