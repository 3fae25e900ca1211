/*
 * Robolectric tests that drive the stamp position screen from the date-time and signature control
 * screens. Each test starts a control activity and opens the position screen through its position
 * row with open. It then changes the radio choice and margin bars there and checks which stamp's
 * preference keys got the values. Last, it checks that the control screen shows the new position
 * after it resumes. Stored integers are read with a -1 default, so a key that was never written
 * can be told apart from a stored zero.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.ControlDateTimeActivityTest.drag;
import static com.obnerio.autostamperfull.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangeStampPositionActivityTest {

    /** Taps the control screen's position row and starts the screen it asks for. */
    static ChangeStampPositionActivity open(Activity control) {
        // The click only records the intent in the shadow activity. Nothing runs until that intent
        // is built into a new activity below.
        control.findViewById(R.id.lay_position).performClick();
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(ChangeStampPositionActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, so the position screen
        // sees whatever extras the control screen put in it.
        return Robolectric.buildActivity(ChangeStampPositionActivity.class, intent).setup().get();
    }

    static int stored(Activity a, String key) {
        // -1 means the key was never written, which lets a test prove a write went to one stamp's
        // keys and not to the other's.
        return Prefs.getInt(a, key, -1);
    }

    @Test
    public void positionAndMarginsStoredForTheStampAndShownOnReturn() {
        ActivityController<ControlDateTimeActivity> c = Robolectric.buildActivity(ControlDateTimeActivity.class).setup();
        ControlDateTimeActivity control = c.get();
        assertEquals(control.getString(R.string.t_l_h), text(control, R.id.tv_position));
        // The control is paused before leaving it, so the later resume runs its refresh path, as
        // it would when returning from another screen.
        c.pause();
        String before = StampUtils.getCurrentDate(control);
        ChangeStampPositionActivity p = open(control);
        String shown = text(p, R.id.tv_preview);
        // The preview holds the current date text. When a minute boundary falls between the two
        // reads they differ, so either value is accepted.
        assertTrue(shown, shown.equals(before) || shown.equals(StampUtils.getCurrentDate(p)));
        assertTrue(((RadioButton) p.findViewById(R.id.rb_t_l_h)).isChecked());
        // With nothing stored yet, the vertical margin label starts at 5.
        assertEquals("5", text(p, R.id.tv_margin_v));

        p.findViewById(R.id.rb_b_r_v).performClick();
        // The drag goes through real touch events so the bar's release handling runs; setProgress
        // alone would not exercise the code that stores the value.
        drag(p.findViewById(R.id.seek_margin_v), 12);
        drag(p.findViewById(R.id.seek_margin_h), 7);
        assertEquals(StampUtils.bottomRightVerticalLabel, Prefs.getString(p, StampUtils.dateTimeTextPositionKey, ""));
        assertEquals(12, stored(p, StampUtils.dateTimeMarginVKey));
        assertEquals(7, stored(p, StampUtils.dateTimeMarginHKey));
        assertEquals("7", text(p, R.id.tv_margin_h));
        // The signature margin key still reads -1, so a date-time edit leaves the signature's keys
        // untouched.
        assertEquals(-1, stored(p, StampUtils.signatureMarginVKey));
        // The toolbar home item finishes the screen; the stored values above are already written
        // before it closes.
        shadowOf(p).clickMenuItem(android.R.id.home);
        assertTrue(p.isFinishing());

        c.resume();
        assertEquals(control.getString(R.string.b_r_v), text(control, R.id.tv_position));
        ChangeStampPositionActivity again = open(control);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_b_r_v)).isChecked());
        assertEquals(12, ((SeekBar) again.findViewById(R.id.seek_margin_v)).getProgress());
        assertEquals("7", text(again, R.id.tv_margin_h));
    }

    @Test
    public void signatureRowOpensItForTheSignatureKeys() {
        ActivityController<ControlSignatureActivity> c = Robolectric.buildActivity(ControlSignatureActivity.class).setup();
        // The signature text is stored before opening, so the preview shows that text instead of a
        // date.
        Prefs.putString(c.get(), StampUtils.signatureFormatKey, "Anna B");
        ChangeStampPositionActivity p = open(c.get());
        assertEquals("Anna B", text(p, R.id.tv_preview));
        p.findViewById(R.id.rb_t_r_h).performClick();
        drag(p.findViewById(R.id.seek_margin_h), 30);
        assertEquals(StampUtils.topRightHorizontalLabel, Prefs.getString(p, StampUtils.signatureTextPositionKey, ""));
        assertEquals(30, stored(p, StampUtils.signatureMarginHKey));
        assertEquals(-1, stored(p, StampUtils.signatureMarginVKey));
        // The date-time position stays empty, which shows the screen wrote only to the signature
        // keys for this stamp.
        assertFalse(Prefs.getString(p, StampUtils.dateTimeTextPositionKey, "").length() > 0);
        assertEquals(-1, stored(p, StampUtils.dateTimeMarginHKey));
        // pause then resume makes the control screen reread the stored position for its label.
        c.pause().resume();
        assertEquals(c.get().getString(R.string.t_r_h), text(c.get(), R.id.tv_position));
    }
}
