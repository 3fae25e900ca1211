/*
 * Drives the home screen under Robolectric and checks what it shows and what it starts. The areas
 * covered are the first-launch tutorial and the help tour, the three stamp toggles with their
 * stored state and the photo job, the credit panel and its recharge replies, the rate prompt, the
 * answers to the location permission request, the dialogs picked after the overlay permission
 * returns, and the SD-card hint. Before each test, the default server root is served and the test
 * reward is reset with null, because one test sets a reward. The helpers find views by their exact
 * visible text and press buttons on the newest alert dialog, idling the main looper so that click
 * handlers have run before the asserts.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.obnerio.autostamperfull.helper.AppRater;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.serve(TestSupport.SERVER_ROOT);
        RewardedVideoAd.testReward(null);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the checks see the
     * screen as a user would.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Builds an explicit intent for MainActivity that carries one boolean extra. Callers can chain
     * further extras onto the returned intent.
     */
    private static Intent extra(String key, boolean value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(key, value);
    }

    /** The view showing text on a's screen, or null. */
    private static View find(View v, String text) {
        // Depth-first search that compares the whole text exactly, so "GOT" would not match "GOT
        // IT". The first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop without a
        // bad cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts from the activity's decor view, so overlays added to that window are found. Views
     * inside separate dialog windows are not found.
     */
    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Returns the newest alert dialog Robolectric has seen, or null if none has been shown in this
     * test.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // The button's click effects, such as dismissing the dialog or starting an activity, are
        // observed only after the main looper runs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLaunchTutorialOverDateTimeToggleShowsOnceAndHelpOnce() {
        MainActivity home = launch(null);
        // The tutorial bubble is shown over the date/time toggle on the very first launch, and
        // that toggle reads "on".
        assertNotNull(find(home, home.getString(R.string.txt_showcase_first_open_toggle)));
        assertEquals("on", StartApp.toggle(home, R.id.img_date_time_toggle));
        find(home, "GOT IT").performClick();
        assertNull(find(home, "GOT IT"));
        // A second launch of a new activity shows no bubble, so the fact that it was seen must
        // survive across launches.
        MainActivity again = launch(null);
        assertNull(find(again, "GOT IT"));
        View help = again.findViewById(R.id.tv_help);
        help.performClick();
        assertNotNull(find(again, again.getString(R.string.txt_showcase_credit)));
        find(again, "GOT IT").performClick();
        // A second press of help brings no bubble, so the help tour is also shown only once.
        help.performClick();
        assertNull(find(again, "GOT IT"));
    }

    @Test
    public void togglesFlipStoredStateAndPhotoJobAndTilesOpenScreens() {
        MainActivity home = launch(null);
        JobScheduler jobs = home.getSystemService(JobScheduler.class);
        // One photo job is pending right after launch.
        assertEquals(1, jobs.getAllPendingJobs().size());
        int[] toggles = {R.id.img_date_time_toggle, R.id.img_signature_toggle, R.id.img_gps_toggle};
        String[] keys = {StampUtils.toggleDateTimeKey, StampUtils.toggleSignatureKey, StampUtils.toggleGpsKey};
        for (int i = 0; i < 3; i++) {
            boolean was = Prefs.getBoolean(home, keys[i]);
            home.findViewById(toggles[i]).performClick();
            assertEquals(!was, Prefs.getBoolean(home, keys[i]));
            assertEquals(was ? "off" : "on", StartApp.toggle(home, toggles[i]));
            // The first flip turns date/time off and the job goes away. The signature and GPS
            // flips that follow must each leave exactly one job pending.
            assertEquals(i == 0 ? 0 : 1, jobs.getAllPendingJobs().size());
        }
        int[] tiles = {R.id.img_date_time, R.id.img_signature, R.id.img_gps, R.id.img_settings};
        Class<?>[] screens = {ControlDateTimeActivity.class, ControlSignatureActivity.class,
                ControlGpsActivity.class, SettingsActivity.class};
        for (int i = 0; i < 4; i++) {
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each tile is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void creditsShowNativePointsAndRechargeAnswers() {
        MainActivity home = launch(null);
        assertEquals("0 / 100", text(home, R.id.tv_points_count));
        assertEquals("0 ", text(home, R.id.tv_credit_remaining));
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.progress_credit)).getProgress());
        View recharge = home.findViewById(R.id.tv_recharge_credit);
        // With no reward set, recharge shows a wait dialog, dismisses it, and toasts the load
        // failure.
        recharge.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && shadowOf(wait).hasBeenDismissed());
        assertEquals(home.getString(R.string.txt_ads_load_fail), ShadowToast.getTextOfLatestToast());
        // A reward now arrives, yet the reply is a "refused" toast and the points stay at 0 / 100.
        RewardedVideoAd.testReward(new RewardItem("points", 10));
        recharge.performClick();
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        assertEquals("0 / 100", text(home, R.id.tv_points_count));
        // A null active network counts as offline, and recharge only toasts.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        recharge.performClick();
        assertEquals(home.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());
        ((ShadowContextImpl) Shadow.extract(home.getBaseContext())).removeSystemService(Context.CONNECTIVITY_SERVICE);
        int toasts = ShadowToast.shownToastCount();
        recharge.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void rateDialogAtFifteenthLaunchOpensStore() {
        MainActivity home = launch(null);
        // The first launch stores a launch count of 1.
        assertEquals(1, Prefs.getLong(home, AppRater.launchCountKey, 0));
        // Trace of the count: 13 becomes 14 on the next launch, which shows no dialog, and 15 on
        // the launch after it. At 15 the rate dialog appears and the count is set back to 0.
        Prefs.putLong(home, AppRater.launchCountKey, 13);
        launch(null);
        assertNull(dialog());
        home = launch(null);
        assertEquals(home.getString(R.string.say_thanks), shadowOf(dialog()).getTitle());
        assertEquals(0, Prefs.getLong(home, AppRater.launchCountKey, -1));
        // The positive button opens the store page for this package through a market: URI.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void permissionAnswers() {
        MainActivity home = launch(null);
        ShadowActivity s = shadowOf(home);
        ShadowActivity.PermissionsRequest ask = s.getLastRequestedPermission();
        // The home screen asks for its permissions with request code 145.
        assertEquals(145, ask.requestCode);
        String[] asked = ask.requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this first answer grants
        // everything and no dialog appears.
        int[] denied = new int[asked.length];
        home.onRequestPermissionsResult(145, asked, denied);
        assertNull(dialog());
        // -1 is PERMISSION_DENIED. With no rationale to show, the dialog sends the user to this
        // app's details page in system settings.
        denied[0] = -1;
        home.onRequestPermissionsResult(145, asked, denied);
        assertEquals(home.getString(R.string.seconday_permission_given_title_), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent details = s.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + home.getPackageName(), details.getDataString());
        // When a rationale is due, the dialog explains the location need instead, and its positive
        // button asks again with a new request.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        home.onRequestPermissionsResult(145, asked, denied);
        assertEquals(" Location Services Permission required for this app..", shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(ask, s.getLastRequestedPermission());
        home.onRequestPermissionsResult(145, asked, denied);
        // Refusing at the rationale dialog finishes the home screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void dialogsChosenForAfterOverlayGrant() {
        // Each pair holds the key passed as the follow-up extra and the name of the string
        // resource expected as the dialog's title.
        String[][] cases = {{StampUtils.gpsDialogKey, "gps_title"},
                {StampUtils.secondaryPermissionKey, "storage_read_only_access"},
                {StampUtils.noIntentFoundKey, "noIntentAvailable"}};
        // Location and storage are granted up front, so the dialog seen after the overlay result
        // is the one chosen by the extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String[] c : cases) {
            // Overlays are refused again at the start of every round, so each launch sends the
            // user to the overlay settings page.
            ShadowSettings.setCanDrawOverlays(false);
            MainActivity home = launch(extra(StampUtils.systemAlertWindowKey, true)
                    .putExtra(StampUtils.openAfterWindowPermissionKey, c[0]));
            Intent ask = shadowOf(home).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
            // Overlays are allowed before the result comes back, so the check on return sees the
            // grant.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
            // The expected title is looked up by resource name from the pair.
            int title = home.getResources().getIdentifier(c[1], "string", home.getPackageName());
            assertEquals(home.getString(title), shadowOf(dialog()).getTitle());
        }
    }

    @Test
    public void sdCardHintOpensPickerAndItsAnswersAreKept() {
        // Launching with the permission-dialog extra opens the SD-card hint at once.
        MainActivity home = launch(extra(StampUtils.openPermissionDialogKey, true));
        AlertDialog hint = dialog();
        assertEquals("Hint", shadowOf(hint).getTitle());
        hint.findViewById(R.id.btn_ok).performClick();
        assertFalse(hint.isShowing());
        // OK both closes the hint and starts the folder picker, whose answers are checked by the
        // shared helper.
        SettingsActivityTest.answerPicker(home);
    }
}
