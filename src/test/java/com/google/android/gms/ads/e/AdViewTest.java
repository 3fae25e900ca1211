package com.google.android.gms.ads.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    @Test
    public void newViewTakesItsSettingsAndMeasuresEmptyToTheAdSize() {
        b view = new b(RuntimeEnvironment.getApplication());
        a_2 listener = new a_2();
        view.setAdListener(listener);
        view.setAdUnitId("unit");
        view.setAdSize(new d_2() {
            @Override public int a(Context context) { return 50; }
            @Override public int b(Context context) { return 320; }
        });
        assertSame(listener, view.getAdListener());
        assertEquals("unit", view.getAdUnitId());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
