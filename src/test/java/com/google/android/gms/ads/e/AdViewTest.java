package com.google.android.gms.ads.e;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 16, find 1: a new ad view takes its settings and, empty, measures to its ad size. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    @Test
    public void newViewTakesItsSettingsAndMeasuresEmptyToTheAdSize() {
        b view = new b(RuntimeEnvironment.getApplication());
        view.setAdListener(new a_2());
        view.setAdUnitId("unit");
        view.setAdSize(new d_2() {
            @Override public int a(Context context) { return 50; }
            @Override public int b(Context context) { return 320; }
        });
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
