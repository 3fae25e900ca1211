/*
 * Checks three features that depend on the app's server: the update check on the home screen, the
 * hint image, and the font download from the date/time style picker. Each test serves either the
 * default root or a temporary folder, launches a screen, and then waits until the network reply
 * has been handled before asserting on dialogs, images or files. Waiting uses request-queue events
 * or looper idling. serveDefault runs both before and after each test, so a test that stops the
 * server or serves its own folder leaves the default root in place for the next test.
 */
package com.obnerio.autostamperfull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.RequestManager;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The three jobs that talk to the app's server (the stand-in): update check, hint image, font download. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * A new folder for each test, which JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Before
    @After
    public void serveDefault() throws Exception {
        TestSupport.serve(TestSupport.SERVER_ROOT);
    }

    /** Starts the home screen and waits until the update check's reply has been handled. */
    private MainActivity home(Intent intent) throws Exception {
        // Only create runs here, so the listener can be attached before start, resume and visible
        // run the rest of the lifecycle.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).create();
        AtomicBoolean done = new AtomicBoolean();
        // The flag latches. Once any request on the queue reports REQUEST_FINISHED, it stays true,
        // and a failed request also counts as finished.
        c.get().requestQueue.addRequestEventListener((r, e) -> done.set(done.get() || e == RequestQueue.RequestEvent.REQUEST_FINISHED));
        c.start().postCreate(null).resume().visible();
        // Fails the test if the reply is not handled within idleUntil's wait.
        assertTrue(TestSupport.idleUntil(done::get));
        return c.get();
    }

    private MainActivity homeWithReply(Path root, String version, int force) throws Exception {
        // Writes the JSON reply the server returns for the update check: the newest version, the
        // force level, and the dialog's title and message.
        Files.write(root.resolve("AutoPhotoStamper/update_checker.php"), ("{\"current_version\": \"" + version + "\", \"force_update\": "
                + force + ", \"title\": \"New\", \"message\": \"Get it\"}").getBytes());
        // Clears the dialogs from earlier launches, so the newest dialog can only come from this
        // launch.
        ShadowAlertDialog.reset();
        return home(null);
    }

    @Test
    public void updateCheckOffersUpdateByForceLevel() throws Exception {
        Path root = temp.newFolder("www", "AutoPhotoStamper").toPath().getParent();
        TestSupport.serve(root);
        // The served version 1.0 is the version the splash screen shows for this build, so no
        // update is offered.
        homeWithReply(root, "1.0", 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity main = homeWithReply(root, "1.1", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get it", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's dismiss is posted, so the looper runs before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Force level 2 turns the negative button into Exit, and pressing it finishes the home
        // screen.
        main = homeWithReply(root, "1.1", 2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeOpensWithoutDialogWhenServerDown() throws Exception {
        // With the server stopped, the failed request still reaches REQUEST_FINISHED, so home()
        // returns. The screen then opens with no dialog.
        StandInServer.stop();
        MainActivity main = home(null);
        assertFalse(main.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Like TestSupport.idleUntil, but lets the clock run too (ImageLoader hands replies on after 100 ms). */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each poll moves the main looper's clock forward 25 ms, so the replies ImageLoader holds
        // back for 100 ms get through within a few polls.
        return TestSupport.idleUntil(() -> {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    @Test
    public void hintDialogShowsServedImageElseFallback() throws Exception {
        // The RequestManager singleton and the shared image loader are cleared through reflection,
        // so this test's hint dialog builds them anew.
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StampUtils.imageLoader = null;
        Intent intent = new Intent().putExtra(StampUtils.openPermissionDialogKey, true);

        StandInServer.stop();
        Dialog hint = home(intent).hintDialog;
        // With the server down, the hint shows its no-internet line and keeps the bundled
        // hint_demo image.
        assertTrue(waitFor(() -> hint.findViewById(R.id.tv_check_internet).getVisibility() == View.VISIBLE));
        ImageView image = hint.findViewById(R.id.imageView1);
        assertEquals(R.drawable.hint_demo, shadowOf(image.getDrawable()).getCreatedFromResId());

        TestSupport.serve(TestSupport.SERVER_ROOT);
        ImageView served = home(intent).hintDialog.findViewById(R.id.imageView1);
        // Once the server is back, the drawable changes from the bundled resource to a downloaded
        // bitmap whose width is 64 px.
        assertTrue(waitFor(() -> shadowOf(served.getDrawable()).getCreatedFromResId() != R.drawable.hint_demo));
        assertEquals(64, ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void fontPickerDownloadsRemovedFont() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "font");
        dir.mkdir();
        // The font folder is filled from the assets. Deleting the second font then makes it a
        // removed font that must be downloaded.
        StampUtils.copyAssetsToDir(context, dir.toString());
        File font = new File(dir, StampUtils.fontFileNames[1]);
        assertTrue(font.delete());
        Prefs.putBoolean(context, StampUtils.fontDownloadOpenOnceKey, true);
        // Clearing the shared dialog means the wait below reads the progress dialog created by
        // this download.
        StampUtils.fontProgressDialog = null;
        ControlDateTimeActivity screen = Robolectric.setupActivity(ControlDateTimeActivity.class);

        screen.findViewById(R.id.lay_style).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialoglist);
        // Row 1 of the picker shows the disabled marker while its file is missing.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.font_style_disable).getVisibility());
        View download = picker.findViewById(R.id.img_download_font);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // Waits until the file exists and the progress dialog has closed. The file must then match
        // the served copy byte for byte.
        assertTrue(TestSupport.idleUntil(() -> font.exists() && !StampUtils.fontProgressDialog.isShowing()));
        assertArrayEquals(Files.readAllBytes(TestSupport.SERVER_ROOT.resolve("AutoPhotoStamper/fonts/" + font.getName())), Files.readAllBytes(font.toPath()));

        screen.findViewById(R.id.lay_style).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        View row = list.getAdapter().getView(1, null, list);
        // After the download, reopening the picker shows row 1 as a usable style.
        assertEquals(View.VISIBLE, row.findViewById(R.id.font_style).getVisibility());
        list.performItemClick(row, 1, 1);
        // The default of 0 makes a stored 1 prove that the click on row 1 was saved.
        assertEquals(1, (int) Prefs.getInt(context, StampUtils.dateTimeStyleIndexKey, 0));
    }
}
