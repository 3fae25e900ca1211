/*
 * Robolectric tests for the GPS stamp control screen, run with a geocoder shadow and a last known
 * GPS fix at LAT, LON so address lookups succeed offline. setUp grants fine location, enables the
 * GPS provider and sets the fix before each test. start builds a fresh activity and keeps its
 * controller, so a test can later drive pause, stop and restart. Tests work the activity's dialog
 * and checkbox fields directly, then check the stored keys, the preview text and what a newly
 * started instance shows.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlGpsActivityTest.HostGeocoder.class)
public class ControlGpsActivityTest {
    /**
     * The fix used by setUp and the geocoder shadow. The shadow compares with ==, so the
     * coordinates must reach it unchanged from the last known location.
     */
    static final double LAT = 12.97, LON = 77.59;

    /** The host's geocoder: the address for the fix at LAT, LON (the app makes a new Geocoder each call). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Answers only the exact LAT, LON with one address whose locality, admin area and country
         * are set; any other coordinate gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setSubLocality("Koramangala");
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setCountryName("India");
            return lat == LAT && lon == LON ? Collections.singletonList(address) : new ArrayList<Address>();
        }
    }

    Application app;
    /**
     * Replaced on every start call, so it always controls the latest activity.
     */
    ActivityController<ControlGpsActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted up front so the screen can read the last known fix without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The enabled provider and this last known fix are what the screen uses for coordinates
        // and address lookups.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    ControlGpsActivity start() {
        controller = Robolectric.buildActivity(ControlGpsActivity.class).setup();
        return controller.get();
    }

    /**
     * Runs main-looper tasks due within the next 600 ms, including delayed ones such as dialog
     * dismissals and posted lookups.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void toggleFlipsStoredStateAndShowsNoteUntilGotIt() {
        ControlGpsActivity a = start();
        View toggle = a.findViewById(R.id.toggleButton);
        toggle.performClick();
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleGpsKey));
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        assertEquals(a.getString(R.string.switch_note), shadowOf(note).getTitle().toString());
        // Unlike the date-time test, the note is acknowledged straight away, which stores
        // toggleInstructionDialogOpenKey.
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleInstructionDialogOpenKey));
        // One job is pending while the stamp is on and none after it is turned off.
        assertEquals(1, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        toggle.performClick();
        assertFalse(Prefs.getBoolean(a, StampUtils.toggleGpsKey));
        assertEquals(0, a.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        toggle.performClick();
        assertTrue(Prefs.getBoolean(a, StampUtils.toggleGpsKey));
        // Because the note was acknowledged, turning on again shows no note.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(((ToggleButton) start().findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void sizeBarStoresValueOnRelease() {
        ControlGpsActivity a = start();
        BubbleSeekBar bar = (BubbleSeekBar) a.findViewById(R.id.seek_size);
        // The finger goes down at three quarters of the bar's width and is lifted without moving.
        float x = bar.getWidth() * 0.75f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A touch that has not been released stores nothing, so the key still reads its default.
        assertEquals(StampUtils.defaultGpsMargin, (int) Prefs.getInt(a, StampUtils.sizeGpsKey, StampUtils.defaultGpsMargin));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        int size = Prefs.getInt(a, StampUtils.sizeGpsKey, -1);
        // Release stores a value between 31 and 44, a range that allows for padding and thumb
        // mapping around the 75% point.
        assertTrue(size > 30 && size < 45);
        assertEquals("" + size, text(a, R.id.text));
        ControlGpsActivity again = start();
        // A new instance restores both the bar progress and the label from the stored size.
        assertEquals(size, ((SeekBar) again.findViewById(R.id.seek_size)).getProgress());
        assertEquals("" + size, text(again, R.id.text));
    }

    @Test
    public void stylePickerListsBrokenFontsDisabledAndPickSetsFont() {
        File dir = new File(app.getFilesDir(), "font");
        dir.mkdir();
        StampUtils.copyAssetsToDir(app, dir.toString());
        // Font 1's file is removed before the screen starts, so its row is built disabled from the
        // outset.
        assertTrue(new File(dir, StampUtils.fontFileNames[1]).delete());
        Prefs.putBoolean(app, StampUtils.gpsDialogKey, true);
        ControlGpsActivity a = start();
        a.findViewById(R.id.lay_style).performClick();
        idle();
        // The picker is read from the activity's fontDialog field rather than from the shadow's
        // latest dialog.
        AlertDialog dialog = a.fontDialog;
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.dialoglist);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_download_font).getVisibility());
        View broken = list.getChildAt(1), good = list.getChildAt(2);
        assertEquals(View.VISIBLE, broken.findViewById(R.id.font_style_disable).getVisibility());
        assertEquals(View.GONE, broken.findViewById(R.id.font_style).getVisibility());
        assertEquals(View.VISIBLE, good.findViewById(R.id.font_style).getVisibility());
        // A disabled row ignores the click: the dialog stays open and the index keeps its default
        // of 0.
        list.performItemClick(broken, 1, 1);
        assertTrue(dialog.isShowing());
        assertEquals(0, (int) Prefs.getInt(a, StampUtils.gpsStyleIndexKey, 0));
        list.performItemClick(good, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(2, (int) Prefs.getInt(a, StampUtils.gpsStyleIndexKey, 0));
        // The preview typeface's family name comes from the shadow's font description and ends
        // with the chosen font file's name.
        String font = shadowOf(((TextView) a.findViewById(R.id.tv_preview)).getTypeface()).getFontDescription().getFamilyName();
        assertTrue(font, font.endsWith(StampUtils.fontFileNames[2]));
    }

    @Test
    public void colourPickerStoresArgb() {
        ControlGpsActivity a = start();
        a.findViewById(R.id.lay_color).performClick();
        ViewGroup picker = (ViewGroup) ((ViewGroup) a.colorPickerDialog.findViewById(android.R.id.content)).getChildAt(0);
        int[] argb = {128, 10, 20, 30};
        for (int i = 0; i < 4; i++) {
            ((SeekBar) picker.getChildAt(i)).setProgress(argb[i]);
        }
        picker.getChildAt(4).performClick();
        // The colour is stored as alpha, red, green and blue, comma-separated.
        assertEquals("128,10,20,30", Prefs.getString(a, StampUtils.colorGpsKey, ""));
        assertFalse(a.colorPickerDialog.isShowing());
        View preview = start().findViewById(R.id.img_color);
        assertEquals(Color.argb(128, 10, 20, 30), ((ColorDrawable) preview.getBackground()).getColor());
    }

    @Test
    public void positionRowOpensPositionScreenAndReturnShowsStoredValues() {
        ControlGpsActivity a = start();
        a.findViewById(R.id.lay_position).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeStampPositionActivity.class.getName(), next.getComponent().getClassName());
        // The intent names the GPS stamp and carries the fix coordinates, read under the extra
        // keys exactly as spelled.
        assertEquals(StampUtils.gpsLabel, next.getStringExtra(StampUtils.bundleStampNameKey));
        assertEquals(LAT, next.getDoubleExtra("mLattitude", 0), 1e-9);
        assertEquals(LON, next.getDoubleExtra("mLongitude", 0), 1e-9);
        // Stopping and restarting sends the activity through its restart path, where it rereads
        // the keys changed below.
        controller.pause().stop();
        Prefs.putString(a, StampUtils.gpsTextPositionKey, StampUtils.bottomRightVerticalLabel);
        Prefs.putInt(a, StampUtils.selectedGpsFormatIndexKey, 1);
        controller.restart().start().resume();
        assertEquals(a.getString(R.string.b_r_v), text(a, R.id.tv_position));
        // The preview shows the gps_arry entry at the stored format index.
        assertEquals(a.getResources().getStringArray(R.array.gps_arry)[1], text(a, R.id.tv_preview));
    }

    /**
     * Opens the format dialog from the format label and idles so it is fully shown before the test
     * uses its views.
     */
    AlertDialog openFormat(ControlGpsActivity a) {
        a.findViewById(R.id.tv_stamp_format_lat_long).performClick();
        idle();
        assertTrue(a.formatDialog.isShowing());
        return a.formatDialog;
    }

    @Test
    public void formatDialogLatLongFromList() {
        Prefs.putString(app, StampUtils.gpsSelectedOptionKey, StampUtils.locationAreaManualKey);
        Prefs.putString(app, StampUtils.locationAreaManualTextKey, "Home");
        // The screen starts in manual-area mode with text set and the manual box checked, so the
        // list pick has to switch it away.
        Prefs.putBoolean(app, StampUtils.selectedAreaManualCheckKey, true);
        ControlGpsActivity a = start();
        String[] formats = a.getResources().getStringArray(R.array.gps_arry);
        // Picking 2 and then 0 shows a later pick overwrites the earlier one, and that index 0 is
        // stored rather than left at the -1 default.
        for (int pick : new int[]{2, 0}) {
            AlertDialog d = openFormat(a);
            ListView list = (ListView) d.findViewById(R.id.dialoglist);
            list.performItemClick(list.getChildAt(pick), pick, pick);
            // Choosing a list row unchecks the manual area box.
            assertFalse(a.manualAreaCheckBox.isChecked());
            d.findViewById(R.id.btn_ok).performClick();
            assertFalse(d.isShowing());
            assertEquals(pick, (int) Prefs.getInt(a, StampUtils.selectedGpsFormatIndexKey, -1));
            // OK stores the lat-long option and closes the dialog.
            assertEquals(StampUtils.locationLatLongKey, Prefs.getString(a, StampUtils.gpsSelectedOptionKey, ""));
            assertEquals(formats[pick], text(a, R.id.tv_preview));
        }
    }

    @Test
    public void formatDialogManualTextRefusesBlankAndTooLong() {
        ControlGpsActivity a = start();
        AlertDialog d = openFormat(a);
        EditText field = (EditText) d.findViewById(R.id.et_location_area);
        View ok = d.findViewById(R.id.btn_ok);
        a.manualAreaCheckBox.performClick();
        // OK with the manual box checked and an empty field sets an error instead of saving.
        ok.performClick();
        assertEquals(a.getString(R.string.gps_plz_enter_sign), field.getError().toString());
        field.setText("abcdefghijklmnopqrstuvwxyz");
        // The error is cleared first, so the next check sees only the error from the long-text
        // case.
        field.setError(null);
        ok.performClick();
        // A 26-character entry is refused with the character-limit error, and the dialog stays
        // open.
        assertEquals(a.getString(R.string.gps_min_character_limit), field.getError().toString());
        assertTrue(d.isShowing());
        assertEquals(StampUtils.locationLatLongKey, Prefs.getString(a, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey));
        field.setText("Our farm, Lake Road");
        // A 19-character entry is accepted, so the limit lies between 19 and 25 characters.
        ok.performClick();
        assertFalse(d.isShowing());
        assertEquals(StampUtils.locationAreaManualKey, Prefs.getString(a, StampUtils.gpsSelectedOptionKey, ""));
        assertEquals("Our farm, Lake Road", text(a, R.id.tv_preview));
        // A new instance reads the stored manual text into its preview.
        assertEquals("Our farm, Lake Road", text(start(), R.id.tv_preview));
    }

    @Test
    public void formatDialogAddressOnlineThenStoredOffline() {
        ControlGpsActivity a = start();
        AlertDialog d = openFormat(a);
        a.cityCheckBox.performClick();
        a.countryCheckBox.performClick();
        // idle lets the address lookup through the geocoder shadow finish before the joined text
        // is read.
        idle();
        // The checked parts are joined with a comma and a space, in the order city then country.
        assertEquals("Bengaluru, India", a.selectedLocationsText.getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(StampUtils.locationAreaCityStateCountryKey, Prefs.getString(a, StampUtils.gpsSelectedOptionKey, ""));
        assertEquals("Bengaluru, India", text(a, R.id.tv_preview));

        // With GPS off, a reopened dialog starts with the address boxes unchecked.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        d = openFormat(a);
        assertFalse(a.cityCheckBox.isChecked());
        a.areaCheckBox.performClick();
        // Checking an address box without GPS is refused: the box stays unchecked and a
        // connect_gps toast is shown.
        assertFalse(a.areaCheckBox.isChecked());
        assertEquals(a.getString(R.string.connect_gps), ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null active network counts as no internet, so checking state is refused with a
        // connect_internet toast even though GPS is back on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.stateCheckBox.performClick();
        assertFalse(a.stateCheckBox.isChecked());
        assertEquals(a.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
        // The failed checks store nothing, and a new instance still shows the address saved before
        // going offline.
        assertEquals("Bengaluru, India", text(start(), R.id.tv_preview));
    }
}
