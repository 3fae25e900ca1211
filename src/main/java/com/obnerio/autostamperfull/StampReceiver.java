package com.obnerio.autostamperfull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obnerio.autostamperfull.androidseven.database.ImageDatabase;
import com.obnerio.autostamperfull.helper.MediaScanner;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Receives StampUtils.cameraAction with a photo's media URI, draws the stamps asked for into the
 * photo, saves it in place, rescans it and marks its ImageDatabase row done.
 */
public class StampReceiver extends BroadcastReceiver {
    /**
     * Sizes and margins count in 1/referenceSide of the photo's shorter side, so one setting looks
     * alike at any resolution and in portrait or landscape.
     */
    public static float referenceSide = 200f;

    @Override
    public void onReceive(Context context, Intent intent) {
        ImageDatabase db = new ImageDatabase(context);
        try {
            Cursor cursor = context.getContentResolver().query(intent.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            if (db.isDone(path)) {
                return;
            }

            // From StampService the stamps come with the intent, as they were on when the photo was
            // queued; otherwise the toggles decide.
            boolean fromJob = intent.getBooleanExtra(StampUtils.jobSchedulerServiceName, false);
            boolean isDateTime = fromJob ? intent.getBooleanExtra(StampUtils.dateJobKey, false) : Prefs.getBoolean(context, StampUtils.toggleDateTimeKey);
            boolean isSignature = fromJob ? intent.getBooleanExtra(StampUtils.signJobKey, false) : Prefs.getBoolean(context, StampUtils.toggleSignatureKey);
            boolean isGps = fromJob ? intent.getBooleanExtra(StampUtils.gpsJobKey, false) : Prefs.getBoolean(context, StampUtils.toggleGpsKey);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap photo = BitmapFactory.decodeFile(path, options);
            // Turned upright by the camera's EXIF orientation, as galleries show it; the saved JPEG carries no tag
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            }
            Canvas canvas = new Canvas(photo);

            if (isDateTime) {
                drawStamp(context, canvas, StampUtils.getCurrentDate(context),
                        StampUtils.fontFileNames[Prefs.getInt(context, StampUtils.dateTimeStyleIndexKey, StampUtils.defaultDateTimeStyleIndex)],
                        Prefs.getString(context, StampUtils.colorDateTimeKey, StampUtils.defaultDateTimeColor), StampUtils.sizeDateTimeKey,
                        StampUtils.dateTimeTextPositionKey, StampUtils.dateTimeMarginVKey, StampUtils.dateTimeMarginHKey, StampUtils.defaultDateTimeMargin);
            }
            if (isSignature) {
                drawStamp(context, canvas, Prefs.getString(context, StampUtils.signatureFormatKey, StampUtils.appName),
                        StampUtils.signFontNames[Prefs.getInt(context, StampUtils.signatureStyleIndexKey, StampUtils.defaultSignatureStyleIndex)],
                        Prefs.getString(context, StampUtils.colorSignatureKey, StampUtils.defaultSignatureColor), StampUtils.sizeSignatureKey,
                        StampUtils.signatureTextPositionKey, StampUtils.signatureMarginVKey, StampUtils.signatureMarginHKey, StampUtils.defaultSignatureMargin);
            }
            if (isGps) {
                drawStamp(context, canvas, getGpsText(context),
                        StampUtils.fontFileNames[Prefs.getInt(context, StampUtils.gpsStyleIndexKey, StampUtils.defaultGpsStyleIndex)],
                        Prefs.getString(context, StampUtils.colorGpsKey, StampUtils.defaultGpsColor), StampUtils.sizeGpsKey,
                        StampUtils.gpsTextPositionKey, StampUtils.gpsMarginVKey, StampUtils.gpsMarginHKey, StampUtils.defaultGpsMargin);
            }

            OutputStream out = openOutput(context, path);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            new MediaScanner(context, new File(path), null);
            db.markPendingDone(path, 0, 1);
        } catch (Exception e) {
        }
    }

    /**
     * The GPS text by the mode the GPS screen stored: area/city/state/country, the manual text, or
     * else lat-long in the chosen format. "0" (lat-long without a fix) is not drawn.
     */
    private String getGpsText(Context context) {
        String selectedOption = Prefs.getString(context, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);
        if (selectedOption.equals(StampUtils.locationAreaManualKey)) {
            return Prefs.getString(context, StampUtils.locationAreaManualTextKey, "");
        }
        Location location = null;
        try {
            // The last known fix, GPS first, then network, as the GPS screen reads it
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
        }
        double latitude = location != null ? location.getLatitude() : 0;
        double longitude = location != null ? location.getLongitude() : 0;
        if (selectedOption.equals(StampUtils.locationAreaCityStateCountryKey)) {
            return StampUtils.getLocationText(context, "", latitude, longitude);
        }
        return StampUtils.formatCoordinates(context, Prefs.getInt(context, StampUtils.selectedGpsFormatIndexKey, 0), latitude, longitude, true);
    }

    private void drawStamp(Context context, Canvas canvas, String text, String fontName, String color, String sizeKey,
                           String positionKey, String marginVKey, String marginHKey, int defaultMargin) {
        if (!text.equals("0")) {
            drawStamp(canvas, text, StampUtils.loadFontFile(context, fontName), StampUtils.toColor(context, color),
                    Prefs.getInt(context, sizeKey, defaultMargin), Prefs.getString(context, positionKey, StampUtils.topLeftHorizontalLabel),
                    Prefs.getInt(context, marginVKey, defaultMargin), Prefs.getInt(context, marginHKey, defaultMargin));
        }
    }

    /**
     * Draws one stamp. The position is one of the eight StampUtils labels (any other value draws
     * top left horizontal, as the control screens show it); a vertical stamp runs along the side
     * edge, reading upwards. Size and margins are scaled by referenceSide.
     */
    public static void drawStamp(Canvas canvas, String text, Typeface typeface, int color, int size, String position, int marginV, int marginH) {
        int index = Math.max(0, Arrays.asList(StampUtils.topLeftHorizontalLabel, StampUtils.topRightHorizontalLabel,
                StampUtils.bottomLeftHorizontalLabel, StampUtils.bottomRightHorizontalLabel, StampUtils.topLeftVerticalLabel,
                StampUtils.topRightVerticalLabel, StampUtils.bottomLeftVerticalLabel, StampUtils.bottomRightVerticalLabel).indexOf(position));
        float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / referenceSide;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(size * scale);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        boolean vertical = index >= 4;
        // The box the stamp fills, placed by the margins from the chosen corner
        float width = vertical ? metrics.descent - metrics.ascent : paint.measureText(text);
        float height = vertical ? paint.measureText(text) : metrics.descent - metrics.ascent;
        float x = index % 2 == 0 ? marginH * scale : canvas.getWidth() - marginH * scale - width;
        float y = index % 4 < 2 ? marginV * scale : canvas.getHeight() - marginV * scale - height;
        canvas.save();
        if (vertical) {
            // Turned a quarter to the left about the box's lower left corner, the line fills it upwards
            y += height;
            canvas.rotate(-90, x, y);
        }
        canvas.drawText(text, x, y - metrics.ascent, paint);
        canvas.restore();
    }

    /**
     * A photo on a removable volume is written through the stored SD-card grant, the tree URI of
     * that volume's root ("<volume>:"); any other photo directly.
     */
    private OutputStream openOutput(Context context, String path) throws Exception {
        String grant = Prefs.getString(context, StampUtils.storagePermissionKey, "");
        if (grant.length() == 0 || path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return new FileOutputStream(path);
        }
        Uri treeUri = Uri.parse(grant);
        String volume = DocumentsContract.getTreeDocumentId(treeUri).split(":")[0];
        String documentId = volume + ":" + path.substring(path.indexOf("/" + volume + "/") + volume.length() + 2);
        return context.getContentResolver().openOutputStream(DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId), "wt");
    }
}
