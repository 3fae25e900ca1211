/*
 * Robolectric tests for the date-time control screen, plus gesture helpers that the other stamp
 * tests import. drag sends a down, move and up sequence so a seek bar reports a release, and pick
 * opens a slot's popup menu and clicks an item by its title. now builds the expected preview text
 * for a pattern. Each test starts a fresh activity, changes one setting through the UI and asserts
 * the stored preference and the screen. It then starts another instance to show the value is read
 * back, which relies on preferences and pending jobs lasting across start calls within a test.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.TestSupport.idle;
import static com.obnerio.autostamperfull.TestSupport.text;
import static com.obnerio.autostamperfull.TestSupport.font;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlDateTimeActivityTest {

    static ControlDateTimeActivity start() {
        return Robolectric.buildActivity(ControlDateTimeActivity.class).setup().get();
    }

    /** A finger put down at the far end, moved to value's place and lifted there. */
    static void drag(SeekBar bar, int value) {
        // width is the track length between the left and right padding, the span over which
        // progress runs from 0 to max.
        int left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        // x is value's proportional place on the track: with left 10, width 400 and max 50, value
        // 12 gives x = 10 + 400 * 12 / 50 = 106. y is the vertical middle of the bar.
        float x = left + width * value / (float) bar.getMax(), y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the right end for values under 25 and at the left end otherwise,
        // so the move has ground to cover and the bar reports a change before the lift.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, value < 25 ? left + width : left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps slot and, in the popup menu it shows, the item titled title. */
    static void pick(View slot, String title) {
        slot.performClick();
        // idle lets the popup window get attached before the window list is read.
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The most recently added window is taken to be the popup, and its list is found by
        // searching down its view tree.
        ListView list = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // The item is clicked by adapter position, which matches the child index because
                // the menu shows all its items at once.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Fails with the missing title as its message when no item has that title.
        fail(title);
    }

    /**
     * Depth-first search for the first ListView at or below v, returning null when there is none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof test in the loop condition makes a plain view run zero iterations, so the
        // search falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void toggleFlipsStoredStateAndShowsSwitchNoteUntilOk() {
        ControlDateTimeActivity a = start();
        ToggleButton toggle = a.findViewById(R.id.toggleButton);
        // With fresh preferences the toggle starts off.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleDateTimeKey));
        assertTrue(toggle.isChecked());
        // Turning the stamp on schedules exactly one job, and turning it off cancels it, so the
        // count goes from 1 back to 0.
        assertEquals(1, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        assertEquals(a.getString(R.string.switch_note), shadowOf(note).getTitle().toString());

        toggle.performClick();
        assertFalse(Prefs.getBoolean(a, StampUtils.toggleDateTimeKey));
        assertFalse(toggle.isChecked());
        assertEquals(0, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        // The first note was never acknowledged, so turning on again builds and shows a new
        // dialog.
        toggle.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != note && again.isShowing());
        // Pressing OK stores toggleInstructionDialogOpenKey, and from then on turning the stamp on
        // shows no note.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(again.isShowing());
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleInstructionDialogOpenKey));

        toggle.performClick();
        toggle.performClick();
        // assertSame proves no new dialog was created: off then on after the acknowledgement
        // leaves the latest dialog unchanged.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        // The two clicks leave the stamp on, and a new instance reads that stored state into its
        // toggle.
        assertTrue(((ToggleButton) start().findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void sizeBarStoresValueOnRelease() {
        ControlDateTimeActivity a = start();
        SeekBar bar = a.findViewById(R.id.seek_size);
        // With nothing stored, the size bar starts at StampUtils.defaultDateTimeMargin.
        assertEquals(StampUtils.defaultDateTimeMargin, bar.getProgress());
        int left = bar.getPaddingLeft(), y = bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        // Moving to the full width shows 50 in the label while the finger is still down.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        assertEquals("50", text(a, R.id.text));
        // During the drag nothing is stored yet; the size is written only on ACTION_UP.
        assertEquals(-1, (int) Prefs.getInt(a, StampUtils.sizeDateTimeKey, -1));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        assertEquals(50, (int) Prefs.getInt(a, StampUtils.sizeDateTimeKey, -1));
        // A second gesture through drag overwrites the stored 50 with 17.
        drag(bar, 17);
        assertEquals(17, (int) Prefs.getInt(a, StampUtils.sizeDateTimeKey, -1));
        ControlDateTimeActivity back = start();
        assertEquals(17, ((SeekBar) back.findViewById(R.id.seek_size)).getProgress());
        assertEquals("17", text(back, R.id.text));
    }

    @Test
    public void styleRowPicksFontAndListsMissingOnesDisabled() {
        File fontDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "font");
        fontDir.mkdirs();
        // Every listed font file is copied into files/font before start, so all rows are enabled
        // and the download icon is hidden.
        StampUtils.copyAssetsToDir(RuntimeEnvironment.getApplication(), fontDir.toString());
        ControlDateTimeActivity a = start();
        assertEquals(StampUtils.fontFileNames[0], font(a.findViewById(R.id.tv_preview)));
        a.findViewById(R.id.lay_style).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        ListView list = picker.findViewById(R.id.dialoglist);
        assertEquals(StampUtils.fontFileNames.length, list.getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.img_download_font).getVisibility());
        // Picking an enabled row stores its index, closes the picker and applies that font to the
        // preview.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(3, (int) Prefs.getInt(a, StampUtils.dateTimeStyleIndexKey, 0));
        assertFalse(picker.isShowing());
        assertEquals(StampUtils.fontFileNames[3], font(a.findViewById(R.id.tv_preview)));

        // Deleting font 1's file makes its row show the disabled view and brings back the download
        // icon.
        assertTrue(new File(fontDir, StampUtils.fontFileNames[1]).delete());
        a.findViewById(R.id.lay_style).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        list = picker.findViewById(R.id.dialoglist);
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.font_style_disable).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.font_style).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.img_download_font).getVisibility());
        // Clicking a disabled row changes nothing: the stored index stays 3 and the picker stays
        // open.
        list.performItemClick(row, 1, 1);
        assertEquals(3, (int) Prefs.getInt(a, StampUtils.dateTimeStyleIndexKey, 0));
        assertTrue(picker.isShowing());
        // A new instance shows the stored font in the style label, not just in the preview.
        assertEquals(StampUtils.fontFileNames[3], font(start().findViewById(R.id.tv_style)));
    }

    @Test
    public void colourRowStoresArgb() {
        ControlDateTimeActivity a = start();
        a.findViewById(R.id.lay_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // With no colour stored, the third bar starts at 255.
        assertEquals(255, ((SeekBar) bars.getChildAt(2)).getProgress());
        int[] argb = {200, 1, 150, 40};
        // Bars 0 to 3 take alpha, red, green and blue in that order, and child 4 is the control
        // that confirms the colour.
        for (int i = 0; i < 4; i++) {
            ((SeekBar) bars.getChildAt(i)).setProgress(argb[i]);
        }
        bars.getChildAt(4).performClick();
        // The colour is stored as comma-separated decimals in ARGB order, here 200,1,150,40.
        assertEquals("200,1,150,40", Prefs.getString(a, StampUtils.colorDateTimeKey, ""));
        assertFalse(picker.isShowing());
        int colour = Color.argb(200, 1, 150, 40);
        assertEquals(colour, ((ColorDrawable) a.findViewById(R.id.img_color).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) start().findViewById(R.id.img_color).getBackground()).getColor());
    }

    /**
     * Formats the current time with pattern, where TH stands for the day's English ordinal suffix.
     */
    static String now(String pattern) {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Days ending in 1, 2 or 3 take st, nd or rd except 11, 12 and 13, which take th: day 1
        // gives st, 11 gives th, 22 gives nd and 13 gives th.
        String th = d % 10 == 1 && d != 11 ? "st" : d % 10 == 2 && d != 12 ? "nd" : d % 10 == 3 && d != 13 ? "rd" : "th";
        // TH becomes a quoted literal for SimpleDateFormat: on day 22, dTH.MMMM becomes d'nd'.MMMM
        // and prints as 22nd. followed by the month.
        return new SimpleDateFormat(pattern.replace("TH", "'" + th + "'")).format(Calendar.getInstance().getTime());
    }

    @Test
    public void slotMenusBuildStoredFormatAndPreview() {
        // Expected text for the default format, read both before and after start so a minute
        // rollover still passes.
        String before = now("EEE, dd-MMM-yyyy hh:mm aaa");
        ControlDateTimeActivity a = start();
        String shown = text(a, R.id.tv_preview);
        assertTrue(shown, shown.equals(before) || shown.equals(now("EEE, dd-MMM-yyyy hh:mm aaa")));

        pick(a.findViewById(R.id.tv_date_1), "Date [d th]");
        // Choosing the ordinal date for the first slot changes what the second date slot shows,
        // here to -.
        assertEquals("-", text(a, R.id.tv_date_2));
        pick(a.findViewById(R.id.tv_divider_2), "Slash [/]");
        assertEquals("/", text(a, R.id.tv_divider_2));
        // In the stored format each divider and the space before the time part appear wrapped in
        // backticks, while slot patterns stay bare.
        assertEquals("d thMMM`-`yyyy` `hh:mm aaa", Prefs.getString(a, StampUtils.dateTimeFormatKey, ""));
        // None for the time slot removes the time part from the stored format.
        pick(a.findViewById(R.id.tv_time_1), "None [-]");
        pick(a.findViewById(R.id.tv_date_2), "Month [MMMM]");
        assertEquals("-", text(a, R.id.tv_date_3));
        assertEquals("d th`, `MMMMyyyy", Prefs.getString(a, StampUtils.dateTimeFormatKey, ""));

        pick(a.findViewById(R.id.tv_divider_1), "Dot [.]");
        pick(a.findViewById(R.id.tv_date_3), "Day [EEEE]");
        // The expected preview is computed before the last pick and again after it, to cover a
        // minute boundary between them.
        before = now("dTH.MMMM/EEEE-yyyy HH:mm");
        pick(a.findViewById(R.id.tv_time_1), "24Hrs [HH:mm]");
        assertEquals("d th`.`MMMM`/`EEEE`-`yyyy` `HH:mm", Prefs.getString(a, StampUtils.dateTimeFormatKey, ""));
        shown = text(a, R.id.tv_preview);
        assertTrue(shown, shown.equals(before) || shown.equals(now("dTH.MMMM/EEEE-yyyy HH:mm")));

        // A new instance rebuilds every slot and divider label from the stored format string.
        ControlDateTimeActivity back = start();
        assertEquals("d th", text(back, R.id.tv_date_1));
        assertEquals(".", text(back, R.id.tv_divider_1));
        assertEquals("EEEE", text(back, R.id.tv_date_3));
        assertEquals("24Hrs", text(back, R.id.tv_time_1));
    }
}
