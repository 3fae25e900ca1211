/*
 * Runs the photo-stamping path from start to finish. A media-store change reaches
 * JobSchedulerService.onStartJob, which starts StampService. StampService sends the camera
 * broadcast, and StampReceiver handles it by drawing the stamps that were on and writing the JPEG
 * back. Media and Documents are content providers registered under the media store and
 * external-storage documents authorities, so the URIs resolve to files the test wrote. lit reads
 * the pixels back to check where each stamp landed and which way it runs. setUp clears the
 * providers' static lists and StampService.instance, so no test sees another's photos, cursors or
 * service.
 */
package com.obnerio.autostamperfull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obnerio.autostamperfull.androidseven.JobSchedulerService;
import com.obnerio.autostamperfull.androidseven.StampService;
import com.obnerio.autostamperfull.androidseven.database.ImageDatabase;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A new camera photo reported to the job gets the stamps that are on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampingTest {
    /** Stands in for the host's media store: item URIs are 1-based indexes into paths. */
    public static class Media extends ContentProvider {
        /**
         * Position i holds the file path of the item with id i + 1.
         */
        static final List<String> paths = new ArrayList<>();
        /**
         * Every cursor handed out is kept, so a test can check that the code under test closed
         * each one.
         */
        static final List<Cursor> cursors = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.size(); i++) {
                // With a selection, rows match by path against the first argument. Without one,
                // the URI's last segment is compared with the id. For example, .../media/2 matches
                // paths.get(1).
                if (sel != null ? paths.get(i).equals(args[0]) : uri.getLastPathSegment().equals("" + (i + 1))) {
                    c.addRow(new Object[]{i + 1, paths.get(i)});
                }
            }
            cursors.add(c);
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            paths.add(v.getAsString(MediaStore.Images.Media.DATA));
            // The id returned is the new size of the list, which keeps the 1-based mapping: the
            // first insert gets id 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }
        /**
         * deliver uses this type to resolve the receiver's data-type filter.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Stands in for the host's documents provider: documents "<volume>:<path>" are files under root. */
    public static class Documents extends Media {
        static File root;
        static String written;
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            written = DocumentsContract.getDocumentId(uri);
            // The document id is mapped to a file path by turning ':' into '/'. For example,
            // ABCD-1234:DCIM/Camera/p.jpg becomes root/ABCD-1234/DCIM/Camera/p.jpg. The last id
            // opened is recorded in written.
            return ParcelFileDescriptor.open(new File(root, written.replace(':', '/')), ParcelFileDescriptor.parseMode(mode));
        }
    }

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Media.paths.clear();
        Media.cursors.clear();
        // The service's static instance would otherwise carry over from an earlier test.
        StampService.instance = null;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers Media under the media store authority for this test's application.
        Robolectric.buildContentProvider(Media.class).create(info);
    }

    @Test
    public void cameraPhotoGetsStampsInChosenCornersOnce() throws Exception {
        Prefs.putBoolean(app, StampUtils.toggleDateTimeKey, true);
        Prefs.putBoolean(app, StampUtils.toggleSignatureKey, true);
        Prefs.putString(app, StampUtils.dateTimeTextPositionKey, StampUtils.topLeftHorizontalLabel);
        Prefs.putString(app, StampUtils.signatureTextPositionKey, StampUtils.bottomRightVerticalLabel);
        // With stamps on, scheduling leaves one pending job.
        StampUtils.scheduleOrCancelJob(app);
        assertEquals(1, jobs());
        File file = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"));
        report(file);
        stamp();

        // The photo is recorded as done, and every cursor the media store returned has been
        // closed.
        assertTrue(new ImageDatabase(app).isDone(file.getPath()));
        for (Cursor c : Media.cursors) {
            assertTrue(c.isClosed());
        }
        Bitmap out = BitmapFactory.decodeFile(file.getPath());
        // The 800x600 photo is split into quadrants. The date/time stamp in the top-left one is
        // more than twice as wide as tall, so it is horizontal. The signature in the bottom-right
        // one is more than twice as tall as wide, so it is vertical.
        int[] dateTime = lit(out, 0, 0, 400, 300);
        int[] signature = lit(out, 400, 300, 800, 600);
        assertTrue(dateTime[2] - dateTime[0] > 2 * (dateTime[3] - dateTime[1]));
        assertTrue(signature[3] - signature[1] > 2 * (signature[2] - signature[0]));
        assertNull(lit(out, 400, 0, 800, 300));
        assertNull(lit(out, 0, 300, 400, 600));

        byte[] stamped = Files.readAllBytes(file.toPath());
        // Delivering the same broadcast again leaves the file byte for byte the same, so a photo
        // is stamped only once.
        deliver();
        assertArrayEquals(stamped, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void nothingDrawnWithStampsOffOrOutsideCamera() throws Exception {
        Prefs.putBoolean(app, StampUtils.toggleDateTimeKey, true);
        StampUtils.scheduleOrCancelJob(app);
        File other = photo(new File(Environment.getExternalStorageDirectory(), "Pictures"));
        report(other);
        // A photo outside DCIM/Camera starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Prefs.putBoolean(app, StampUtils.toggleDateTimeKey, false);
        StampUtils.scheduleOrCancelJob(app);
        // With every stamp off, no job stays scheduled, yet the test still reports a photo
        // straight to the job.
        assertEquals(0, jobs());
        File file = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"));
        report(file);
        // Switched on after the photo was queued: the stamps queued with it decide
        Prefs.putBoolean(app, StampUtils.toggleDateTimeKey, true);
        stamp();
        // The photo is marked done even though nothing was drawn on it.
        assertTrue(new ImageDatabase(app).isDone(file.getPath()));
        assertNull(lit(BitmapFactory.decodeFile(file.getPath()), 0, 0, 800, 600));
    }

    @Test
    public void removablePhotoIsSavedThroughGrantWithToggledStamps() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        Robolectric.buildContentProvider(Documents.class).create(info);
        // The volume's files live under the cache folder, so the photo's path is
        // root/ABCD-1234/DCIM/Camera/p.jpg.
        Documents.root = new File(app.getCacheDir(), "storage");
        Documents.written = null;
        File file = photo(new File(Documents.root, "ABCD-1234/DCIM/Camera"));
        // The stored grant is the tree URI of the root of volume ABCD-1234, where %3A is the
        // encoded ':'.
        Prefs.putString(app, StampUtils.storagePermissionKey, "content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        Prefs.putBoolean(app, StampUtils.toggleSignatureKey, true);
        new StampReceiver().onReceive(app, new Intent(StampUtils.cameraAction, uri(file)));
        // The write goes through the documents provider, and the document id is relative to the
        // volume root.
        assertEquals("ABCD-1234:DCIM/Camera/p.jpg", Documents.written);
        assertNotNull(lit(BitmapFactory.decodeFile(file.getPath()), 0, 0, 800, 600));
    }

    @Test
    public void taggedPortraitPhotoIsTurnedUprightThenStamped() throws Exception {
        Prefs.putBoolean(app, StampUtils.toggleDateTimeKey, true);
        Prefs.putString(app, StampUtils.dateTimeTextPositionKey, StampUtils.bottomRightHorizontalLabel);
        // Orientation ROTATE_90 on a stored 800x600 image means the photo is shown upright at
        // 600x800.
        File file = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), ExifInterface.ORIENTATION_ROTATE_90);
        new StampReceiver().onReceive(app, new Intent(StampUtils.cameraAction, uri(file)));
        Bitmap out = BitmapFactory.decodeFile(file.getPath());
        assertEquals(600, out.getWidth());
        assertEquals(800, out.getHeight());
        // The mark in the stored top left corner turns to the top right; the stamp is at the bottom right
        int[] mark = lit(out, 0, 0, 600, 400);
        // In the 600 px wide upright image, the mark ends up in the last 100 columns and the top
        // 100 rows.
        assertTrue(mark[0] >= 500 && mark[3] < 100);
        int[] stamp = lit(out, 0, 400, 600, 800);
        // The stamp reaches past x 550 and y 700, which is the bottom-right corner.
        assertTrue(stamp[2] > 550 && stamp[3] > 700);
    }

    @Test
    public void positionsAndVerticalLabels() {
        String[] labels = {StampUtils.topLeftHorizontalLabel, StampUtils.topRightHorizontalLabel,
                StampUtils.bottomLeftHorizontalLabel, StampUtils.bottomRightHorizontalLabel, StampUtils.topLeftVerticalLabel,
                StampUtils.topRightVerticalLabel, StampUtils.bottomLeftVerticalLabel, StampUtils.bottomRightVerticalLabel};
        // Labels 0 to 3 are horizontal and 4 to 7 vertical. An even index sits on the left side
        // and an index with i % 4 < 2 sits at the top.
        for (int i = 0; i < 8; i++) {
            int[] box = draw(400, 300, labels[i]);
            // Scale 300 / 200: margins 10 -> 15 px, size 20 -> 30 px; the text sits within half its size of its edges
            int fromSide = i % 2 == 0 ? box[0] : 399 - box[2];
            int fromEnd = i % 4 < 2 ? box[1] : 299 - box[3];
            assertTrue(labels[i], fromSide >= 14 && fromSide < 30 && fromEnd >= 14 && fromEnd < 30);
            // Only the vertical labels, indexes 4 to 7, draw a box taller than it is wide.
            assertEquals(labels[i], i >= 4, box[3] - box[1] > box[2] - box[0]);
        }
        // A position outside the eight labels, here "Centre", draws exactly like top-left
        // horizontal.
        assertArrayEquals(draw(400, 300, labels[0]), draw(400, 300, "Centre"));
        int[] large = draw(800, 600, labels[0]);
        int[] small = draw(400, 300, labels[0]);
        // Doubling the bitmap's size doubles the text width to within 0.1, so the stamp scales
        // with the image.
        assertEquals(2.0, (large[2] - large[0]) / (double) (small[2] - small[0]), 0.1);
    }

    private int[] draw(int width, int height, String position) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws "Stamp 12:30" in white at size 20 with margins of 10, the values the scale comment
        // below uses, then returns the bright box.
        StampReceiver.drawStamp(new Canvas(bitmap), "Stamp 12:30", null, Color.WHITE, 20, position, 10, 10);
        return lit(bitmap, 0, 0, width, height);
    }

    /** Bounding box {left, top, right, bottom} of bright pixels in the rectangle, or null. */
    private static int[] lit(Bitmap b, int x0, int y0, int x1, int y1) {
        // Only the red channel is tested against 128, so white text counts while black and
        // near-black JPEG noise do not. x1 and y1 are exclusive bounds.
        int[] box = null;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Color.red(b.getPixel(x, y)) > 128) {
                    box = box == null ? new int[]{x, y, x, y}
                            : new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    private int jobs() {
        // Counts the jobs pending in the scheduler, so a result of 0 means nothing is scheduled.
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    /** A black 800x600 JPEG in dir, known to the media store. */
    private File photo(File dir) throws Exception {
        return photo(dir, ExifInterface.ORIENTATION_NORMAL);
    }

    /** The same with an EXIF orientation; other than normal, a white mark in its top left corner. */
    private File photo(File dir, int orientation) throws Exception {
        // The name is always p.jpg, so a second photo in the same folder replaces the first.
        File file = new File(dir, "p.jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            new Canvas(bitmap).drawRect(0, 0, 60, 60, white);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the black background and the white mark close to their true
            // colours after compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The EXIF tag is added after compression, because Bitmap.compress writes no orientation
        // tag.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
        }
        // Registering the path lets uri(file) and the media store queries resolve this photo.
        Media.paths.add(file.getPath());
        return file;
    }

    /** The media store reports the photo to the job. */
    private void report(File file) {
        // The job parameters carry the photo's URI and the media store authority as the triggered
        // content, as a content-trigger job would receive them.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(new JobParameters(null, null, 0,
                new PersistableBundle(), new Bundle(), null, 0, false, false, false, new Uri[]{uri(file)}, new String[]{MediaStore.AUTHORITY}, null));
    }

    private Uri uri(File file) {
        // The id is the path's index plus one, so a path that was never registered gives id 0.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.paths.indexOf(file.getPath()) + 1);
    }

    /** Runs the service the job started; it sends the stamp broadcast. */
    private void stamp() {
        // The service is built from the intent the job started, then runs one start command (flags
        // 0, start id 1) and is destroyed before the broadcast is delivered.
        Robolectric.buildService(StampService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).destroy();
        deliver();
    }

    /**
     * Delivers the stamp broadcast to the receiver the manifest names for it, its type resolved
     * from the provider as on a device (Robolectric matches manifest receivers by action only).
     */
    private void deliver() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is taken, so after a repeated delivery it is still the one the
        // service sent.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(StampUtils.cameraAction, broadcast.getAction());
        // The copy gets its type from the provider, image/jpeg here, so the manifest filter's data
        // type can match.
        Intent typed = new Intent(broadcast).setDataAndType(broadcast.getData(), app.getContentResolver().getType(broadcast.getData()));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(typed, 0);
        // The first receiver that matches the typed broadcast must be StampReceiver.
        assertEquals(StampReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new StampReceiver().onReceive(app, broadcast);
        // Idling runs any work the receiver posted to the main looper before the file is read.
        ShadowLooper.idleMainLooper();
    }
}
