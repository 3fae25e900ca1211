/*
 * Robolectric tests for the signature stamp control screen, covering the same settings as the
 * date-time tests plus its screen-launching rows. They cover the toggle and its one-time note, the
 * size bar that stores only on release, the font picker with missing files shown disabled, and the
 * ARGB colour picker. Two rows open the position screen and the signature-editing screen.
 * copyFonts fills files/font from the app assets before every test so every signature font starts
 * present, and start builds a fresh activity that reads back what earlier steps stored.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.TestSupport.idle;
import static com.obnerio.autostamperfull.TestSupport.text;
import static com.obnerio.autostamperfull.TestSupport.font;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlSignatureActivityTest {
    /**
     * Kept so the style test can delete one copied font file.
     */
    private File fontDir;

    @Before
    public void copyFonts() {
        fontDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "font");
        fontDir.mkdirs();
        StampUtils.copyAssetsToDir(RuntimeEnvironment.getApplication(), fontDir.toString());
    }

    private static ControlSignatureActivity start() {
        return Robolectric.buildActivity(ControlSignatureActivity.class).setup().get();
    }

    @Test
    public void toggleFlipsStoredStateAndShowsSwitchNoteUntilOk() {
        ControlSignatureActivity a = start();
        ToggleButton toggle = a.findViewById(R.id.toggleButton);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleSignatureKey));
        assertTrue(toggle.isChecked());
        assertEquals(1, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        assertEquals(a.getString(R.string.switch_note), shadowOf(note).getTitle().toString());

        toggle.performClick();
        assertFalse(Prefs.getBoolean(a, StampUtils.toggleSignatureKey));
        assertEquals(0, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        // The first note was never acknowledged, so turning on again shows a new one.
        toggle.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != note && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(again.isShowing());

        toggle.performClick();
        toggle.performClick();
        // Once the note is acknowledged, off then on leaves the stamp on and creates no new
        // dialog.
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleSignatureKey));
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(((ToggleButton) start().findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void sizeBarStoresValueOnRelease() {
        ControlSignatureActivity a = start();
        SeekBar bar = a.findViewById(R.id.seek_size);
        assertEquals(StampUtils.defaultSignatureMargin, bar.getProgress());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The finger goes down at x = 1 and then moves to the full width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        assertEquals("50", text(a, R.id.text));
        // While the finger is down the key still reads the default, so nothing has been stored.
        assertEquals(StampUtils.defaultSignatureMargin, (int) Prefs.getInt(a, StampUtils.sizeSignatureKey, StampUtils.defaultSignatureMargin));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // Only ACTION_UP stores the size, here the full-width value 50.
        assertEquals(50, (int) Prefs.getInt(a, StampUtils.sizeSignatureKey, 0));
        ControlSignatureActivity back = start();
        assertEquals(50, ((SeekBar) back.findViewById(R.id.seek_size)).getProgress());
        assertEquals("50", text(back, R.id.text));
    }

    @Test
    public void styleRowPicksFontAndListsMissingOnesDisabled() {
        ControlSignatureActivity a = start();
        a.findViewById(R.id.lay_style).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        ListView list = picker.findViewById(R.id.dialoglist);
        // The picker lists one row for each name in StampUtils.signFontNames, and with every file
        // present the download icon is hidden.
        assertEquals(StampUtils.signFontNames.length, list.getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.img_download_font).getVisibility());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, (int) Prefs.getInt(a, StampUtils.signatureStyleIndexKey, 0));
        assertFalse(picker.isShowing());
        assertEquals(StampUtils.signFontNames[2], font(a.findViewById(R.id.tv_preview)));

        // Deleting font 3's file makes that row show the disabled view when the picker opens
        // again.
        assertTrue(new File(fontDir, StampUtils.signFontNames[3]).delete());
        a.findViewById(R.id.lay_style).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        list = picker.findViewById(R.id.dialoglist);
        View row = list.getChildAt(3);
        // The row of the stored choice, index 2, opens with its radio button checked.
        assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.radioButton1)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.font_style_disable).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.font_style).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.img_download_font).getVisibility());
        // Clicking the disabled row keeps index 2 stored and leaves the picker open.
        list.performItemClick(row, 3, 3);
        assertEquals(2, (int) Prefs.getInt(a, StampUtils.signatureStyleIndexKey, 0));
        assertTrue(picker.isShowing());
        assertEquals(StampUtils.signFontNames[2], font(start().findViewById(R.id.tv_style)));
    }

    @Test
    public void colourRowStoresArgb() {
        ControlSignatureActivity a = start();
        a.findViewById(R.id.lay_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int[] argb = {128, 10, 20, 30};
        for (int i = 0; i < 4; i++) {
            ((SeekBar) bars.getChildAt(i)).setProgress(argb[i]);
        }
        // Child 4 confirms, storing the four bar values as comma-separated ARGB.
        bars.getChildAt(4).performClick();
        assertEquals("128,10,20,30", Prefs.getString(a, StampUtils.colorSignatureKey, ""));
        assertFalse(picker.isShowing());
        int colour = Color.argb(128, 10, 20, 30);
        assertEquals(colour, ((ColorDrawable) a.findViewById(R.id.img_color).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) start().findViewById(R.id.img_color).getBackground()).getColor());
    }

    @Test
    public void rowsOpenTheirScreensAndReturnShowsStoredValues() {
        ActivityController<ControlSignatureActivity> c = Robolectric.buildActivity(ControlSignatureActivity.class).setup();
        ControlSignatureActivity a = c.get();
        // With no signature stored, the format label shows StampUtils.appName.
        assertEquals(StampUtils.appName, text(a, R.id.tv_stamp_format));
        assertEquals(a.getString(R.string.t_l_h), text(a, R.id.tv_position));

        a.findViewById(R.id.lay_position).performClick();
        Intent position = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeStampPositionActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(StampUtils.signatureLabel, position.getStringExtra(StampUtils.bundleStampNameKey));
        // The position intent carries coordinate extras even for the signature stamp; only their
        // presence is checked.
        assertTrue(position.hasExtra("mLattitude") && position.hasExtra("mLongitude"));
        a.findViewById(R.id.lay_change_signature).performClick();
        // The change-signature row starts the signature-editing screen.
        assertEquals(ChangeSignatureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Prefs.putString(a, StampUtils.signatureTextPositionKey, StampUtils.bottomRightVerticalLabel);
        Prefs.putString(a, StampUtils.signatureFormatKey, "Anna");
        // The values are stored directly, and pause then resume makes the screen reread them for
        // its labels and preview.
        c.pause().resume();
        assertEquals(a.getString(R.string.b_r_v), text(a, R.id.tv_position));
        assertEquals("Anna", text(a, R.id.tv_stamp_format));
        assertEquals("Anna", text(a, R.id.tv_preview));
    }
}
