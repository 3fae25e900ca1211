/*
 * Drains the pending queue held in ImageDatabase. For each row that is pending, not done and not
 * fired, it builds a StampUtils.cameraAction broadcast of type "image". The broadcast carries the
 * row's date, signature and GPS flags plus a MediaStore content URI for the file. After sending
 * it, the row is marked fired. Rows whose file is missing or has no media URI are marked fired and
 * done, with pending cleared. The static instance is set while a command runs and cleared in
 * onDestroy, which lets JobSchedulerService tell whether the service is already working.
 */
package com.obnerio.autostamperfull.androidseven;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.obnerio.autostamperfull.androidseven.database.ImageDatabase;
import com.obnerio.autostamperfull.androidseven.database.PendingImage;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;

public class StampService extends Service {
    public static StampService instance = null;
    String stampDirectory = "",stampSuffix="",stampFilePath="";
    Boolean enabled = false;
    int attempts = 0;




    /**
     * Looks up the MediaStore row whose DATA equals the absolute path and builds the URI from its
     * id; id 42 gives ".../images/media/42". If there is no match but the file exists, inserts a
     * row holding only DATA and returns the URI from insert. Returns null when neither case
     * applies.
     */
    public Uri getMediaUri(File f){
        Uri localUri = null;
        String filePath = f.getAbsolutePath();
        Cursor localCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{ filePath }, null);

        if (localCursor != null && localCursor.moveToFirst()) {
            int id = localCursor.getInt(localCursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            localUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"),
                    id + "");

        }
        else if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            localUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


        }
        if (localCursor != null)
            localCursor.close();

        return localUri;
    }






    @Override
    public IBinder onBind(Intent i) {



        return null;
    }

    @Override
    public void onDestroy() {
        StampService.instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the queue is processed, so a job that fires meanwhile does not start a second
        // run.
        StampService.instance = this;


        // A hidden folder, named with a leading dot, under external storage; it is created with
        // mkdir when absent.
        stampDirectory = Environment.getExternalStorageDirectory() + "/.AutoDateTimeStamp";
        stampFilePath = Environment.getExternalStorageDirectory() + "/.AutoDateTimeStamp/123.jpg";
        File stampDir = new File(stampDirectory);
        if (stampDir.exists() == false) {
            if (stampDir.mkdir() == true) {

            }

        }

        ImageDatabase db = new ImageDatabase(StampService.this);
        db.countPendingUnfinished();
        // Each pass sets fired=1 on the row it read or empties the table, so countPending drops
        // every time and the loop ends. It runs synchronously inside onStartCommand.
        while (db.countPending() > 0) {
            PendingImage nxtPend = db.getNextPending();

            boolean isAllowed = nxtPend.getDate()==1;
            boolean isAllowedSign = nxtPend.getSign()==1;
            boolean isAllowedGps = nxtPend.getGps()==1;

            Intent jobFoundIntent = new Intent(StampUtils.cameraAction);

            jobFoundIntent.putExtra(StampUtils.jobSchedulerServiceName, true);
            jobFoundIntent.setType("image");

            jobFoundIntent.putExtra(StampUtils.dateJobKey, isAllowed);
            jobFoundIntent.putExtra(StampUtils.signJobKey, isAllowedSign);
            jobFoundIntent.putExtra(StampUtils.gpsJobKey, isAllowedGps);
            try{
                File f = new File(nxtPend.getPath());

                if(f!=null && f.exists()){
                    Uri localUri = getMediaUri(f);
                    if(localUri!=null){
                        jobFoundIntent.setData(localUri);
                        StampService.this.sendBroadcast(jobFoundIntent);
                        // Only fired changes here, so the row stays counted by
                        // countPendingUnfinished while done is 0.
                        db.markFired(nxtPend.getPath(),1);
                    }else{
                        // With no media URI the image cannot be broadcast, so it is retired as
                        // fired and done with pending 0.
                        db.markFired(nxtPend.getPath(),1);
                        db.markPendingDone(nxtPend.getPath(),0,1);
                    }

                }else{
                    db.markFired(nxtPend.getPath(),1);
                    db.markPendingDone(nxtPend.getPath(),0,1);
                }
            }catch (Exception ex){

                // Any failure wipes every queued row, which also ends the loop.
                db.clearAll();

            }

        }
        // Stops once no sendable rows remain; onDestroy then clears instance.
        stopSelf();
        return START_STICKY;
    }
}
