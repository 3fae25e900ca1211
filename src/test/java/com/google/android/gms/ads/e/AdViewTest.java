/*
 * A Robolectric test that builds a b on the application context, sets a listener, a unit id and a
 * fixed 320 by 50 size, and checks that it measures to 320 by 50.
 */
package com.google.android.gms.ads.e;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new ad view takes its settings and, empty, measures to its ad size. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    @Test
    public void newViewTakesItsSettingsAndMeasuresEmptyToTheAdSize() {
        b view = new b(RuntimeEnvironment.getApplication());
        view.setAdListener(new AdListener());
        view.setAdUnitId("unit");
        // The sizes are fixed here so the expected pixels do not depend on the test screen's
        // density.
        view.setAdSize(new AdSize() {
            @Override public int getHeightInPixels(Context context) { return 50; }
            @Override public int getWidthInPixels(Context context) { return 320; }
        });
        // An UNSPECIFIED spec sets no bound, so the measured size comes from the view itself.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
