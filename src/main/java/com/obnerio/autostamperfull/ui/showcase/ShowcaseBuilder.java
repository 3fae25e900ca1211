package com.obnerio.autostamperfull.ui.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.location.ViewLocation;
import com.obnerio.autostamperfull.shape.CircleShape;
import com.obnerio.autostamperfull.shape.Shape;

/**
 * A tutorial over an activity: the screen dimmed except a circle around the target, a text and a
 * button that removes it. Once dismissed, an id is stored in the preferences and never shows again.
 */
public class ShowcaseBuilder {
    private final Activity activity;
    private View target;
    private String dismissText = "";
    private String contentText = "";
    private int showcaseId;

    public ShowcaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShowcaseBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public ShowcaseBuilder setDismissText(String dismissText) {
        this.dismissText = dismissText;
        return this;
    }

    public ShowcaseBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public ShowcaseBuilder setShowcaseId(int showcaseId) {
        this.showcaseId = showcaseId;
        return this;
    }

    public void show() {
        final String shownKey = "showcase_" + showcaseId;
        if (Prefs.getBoolean(activity, shownKey)) {
            return;
        }
        final ViewLocation location = new ViewLocation(target);
        final Shape shape = new CircleShape(location);
        final Point center = location.getCenter();
        final int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding * 2, padding, padding * 2, padding);
        TextView contentView = new TextView(activity);
        contentView.setText(contentText);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        content.addView(contentView);
        Button dismissButton = new Button(activity);
        dismissButton.setText(dismissText);
        content.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added to the decor view, which starts at the window's origin, so the target's window
        // coordinates are the overlay's own.
        final FrameLayout overlay = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(Color.argb(200, 0, 0, 0));
                shape.draw(canvas, holePaint, center.x, center.y, padding);
                canvas.restoreToCount(layer);
                super.dispatchDraw(canvas);
            }
        };
        // Swallows taps, so the screen below stays out of reach until the button is pressed.
        overlay.setClickable(true);
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // show() may run from onCreate, before the target has a size: the circle and the text are
        // placed on each layout. The text goes below a target in the upper half, else above it.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shape.update(location);
                Point targetCenter = location.getCenter();
                center.set(targetCenter.x, targetCenter.y);
                int reach = shape.getSize() / 2 + padding;
                if (center.y < overlay.getHeight() / 2) {
                    content.setY(center.y + reach);
                } else {
                    content.setY(Math.max(0, center.y - reach - content.getHeight()));
                }
                overlay.invalidate();
            }
        };
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                root.removeView(overlay);
                Prefs.putBoolean(activity, shownKey, true);
            }
        });
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
