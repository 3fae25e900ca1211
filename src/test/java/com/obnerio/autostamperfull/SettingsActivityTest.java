/*
 * Covers the settings screen: the SD-card row's hint and the document-tree picker it opens, plus
 * the share, rate, privacy-policy and up actions. answerPicker is static because MainActivityTest
 * reuses it for the same picker reached from the home screen's hint. The tests answer the picker
 * through Robolectric's result delivery. They switch on checkActivities so that an intent with no
 * handler fails, which lets the fallback paths be reached.
 */
package com.obnerio.autostamperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds a tree URI for the external-storage documents authority. A document id has the form
     * volume:path.
     */
    private static Uri tree(String docId) {
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", docId);
    }

    private static CharSequence title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** The picker's answers (10), once the picker was started from a's SD-card hint. */
    static void answerPicker(Activity a) {
        ShadowActivity s = shadowOf(a);
        // The picker must have been started for a result. Taking it here removes it from the
        // started queue.
        Intent picker = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // "primary:" is the internal storage root, and "1234-ABCD:DCIM" is a folder rather than a
        // volume root. Each is refused with a toast, and the picker is started again with request
        // code 10.
        for (String wrong : new String[] {"primary:", "1234-ABCD:DCIM"}) {
            s.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree(wrong)));
            assertEquals("You should Choose External SDCard", ShadowToast.getTextOfLatestToast());
            assertEquals(10, s.getNextStartedActivityForResult().requestCode);
        }
        // Cancelling shows a not-granted toast and leaves the stored grant flag false.
        s.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.txtPermissionNotGrantYet), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean(a, StampUtils.secondaryStoragePermissionKey));
        // The root of a removable volume is accepted. It is kept as a persisted URI permission,
        // the flag is set, and the URI string is stored.
        Uri root = tree("1234-ABCD:");
        s.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(root));
        assertEquals("Permission Granted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(root, a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(Prefs.getBoolean(a, StampUtils.secondaryStoragePermissionKey));
        assertEquals(root.toString(), Prefs.getString(a, StampUtils.storagePermissionKey, ""));
        // From this point, starting an intent that no activity resolves fails. A wrong pick
        // therefore cannot restart the picker, which leads to the no-intent dialog and sets its
        // flag.
        shadowOf(a.getApplication()).checkActivities(true);
        s.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree("primary:")));
        assertEquals(a.getString(R.string.noIntentAvailable), title());
        assertTrue(Prefs.getBoolean(a, StampUtils.noIntentAvailableKey));
    }

    @Test
    public void sdCardRowShowsHintWhoseOkOpensPickerOrWarns() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.lay_sdcard_permission).performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hint", title());
        hint.findViewById(R.id.btn_ok).performClick();
        assertFalse(hint.isShowing());
        answerPicker(settings);
        // checkActivities is still on after answerPicker, so OK on the new hint cannot start the
        // picker and shows the no-intent dialog instead.
        settings.findViewById(R.id.lay_sdcard_permission).performClick();
        hint = ShadowAlertDialog.getLatestAlertDialog();
        hint.findViewById(R.id.btn_ok).performClick();
        assertNotSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.noIntentAvailable), title());
        assertFalse(hint.isShowing());
    }

    @Test
    public void shareRatePrivacyAndUp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity s = shadowOf(settings);
        settings.findViewById(R.id.lay_share_app).performClick();
        Intent chooser = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.share_txt), share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.lay_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());

        String page = "details?id=" + settings.getPackageName();
        settings.findViewById(R.id.lay_rate_app).performClick();
        // Without activity checks, rating opens the market: URI directly.
        assertEquals(Uri.parse("market://" + page), s.getNextStartedActivity().getData());
        Uri web = Uri.parse("https://play.google.com/store/apps/" + page);
        // With checks on, the market URI has no handler. Registering a handler only for the web
        // page lets the rate action fall back to it.
        shadowOf(settings.getApplication()).checkActivities(true);
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        settings.findViewById(R.id.lay_rate_app).performClick();
        assertEquals(web, s.getNextStartedActivity().getData());
        // With no active network, rating only toasts the offline message.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.lay_rate_app).performClick();
        assertEquals(settings.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());

        // The toolbar's up item finishes the settings screen.
        s.clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
