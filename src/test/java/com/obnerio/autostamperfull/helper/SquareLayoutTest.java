/*
 * Measures a SquareLayout holding one match-parent child and checks that the layout and the child
 * both come out 500 by 500.
 */
package com.obnerio.autostamperfull.helper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The square is measured from the spec sizes, not their modes. */
@RunWith(RobolectricTestRunner.class)
public class SquareLayoutTest {
    @Test
    public void specsOfMixedModesMeasureChildrenAtTheSquareItReports() {
        SquareLayout layout = new SquareLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        layout.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The width is EXACTLY 300, yet the result is 500, the height spec's size, so the exact
        // mode did not pin the width.
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(500, layout.getMeasuredWidth());
        assertEquals(500, layout.getMeasuredHeight());
        // The child fills its parent, so its size shows what the layout measured its children at,
        // not just what it reports.
        assertEquals(500, child.getMeasuredWidth());
        assertEquals(500, child.getMeasuredHeight());
    }
}
