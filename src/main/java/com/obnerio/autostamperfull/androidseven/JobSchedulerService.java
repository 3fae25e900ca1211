/*
 * Runs as a content-triggered job over external MediaStore images. Each triggered URI without a
 * query string is resolved to a file path. Paths that contain a DCIM or Camera folder are added to
 * ImageDatabase as pending rows. Each row carries the current date, signature and GPS toggles from
 * Prefs. If unfinished rows then exist and no StampService instance is live, that service is
 * started to stamp them. Each run ends by finishing its job and scheduling an identical job with
 * id 0, so later image changes trigger it again.
 */
package com.obnerio.autostamperfull.androidseven;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.obnerio.autostamperfull.androidseven.database.ImageDatabase;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

public class JobSchedulerService extends JobService {
	
	
	String logTag = "JobSchedulerService";
	Uri lastTriggeredUri = null;
	
	/**
	 * Reads the DATA column for the URI and falls back to uri.getPath() when the resolver returns
	 * no cursor. Any exception yields null, including getString on an empty cursor after
	 * moveToFirst fails.
	 */
	private String getPathFromUri(Context context, Uri uri) {
		String res = null;
		Cursor cursor = null;
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, filePathColumn,
					null, null, null);
			if (cursor == null) {
				res = uri.getPath();

			} else {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				res = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}
	
	
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return Service.START_STICKY;
	}
	
	
	@Override
	public boolean onStartJob(final JobParameters params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			params.getExtras();
			// Both lists must be non-null; otherwise nothing is queued and the job is only
			// re-scheduled.
			if ((params.getTriggeredContentAuthorities() != null)
					&& (params.getTriggeredContentUris() != null)) {
				ImageDatabase db = new ImageDatabase(this);
				for (final Uri uri : params.getTriggeredContentUris()) {
					lastTriggeredUri = uri;
					
					
					boolean isAllowed = false;
					boolean isAllowedSign = false;
					boolean isAllowedGps = false;
					
					
					// The toggles are read for each URI, so every row keeps the settings as they
					// were when the change was seen.
					isAllowed = Prefs.getBoolean(JobSchedulerService.this, StampUtils.toggleDateTimeKey);
					
					isAllowedSign = Prefs.getBoolean(JobSchedulerService.this, StampUtils.toggleSignatureKey);
					isAllowedGps = Prefs.getBoolean(JobSchedulerService.this, StampUtils.toggleGpsKey);
					String qry = uri.toString();
					// URIs carrying a query string are skipped; only plain item URIs are resolved
					// to paths.
					if (qry != null && !qry.contains("?")) {
						try {
							String filePath = getPathFromUri(JobSchedulerService.this, uri);
							// Rejects blank paths and the literal text "null" or "NULL" that a
							// path lookup can return.
							if (filePath != null && filePath.trim().length() > 0 && !filePath.isEmpty() && !filePath.equals("null") && !filePath.equals("NULL")) {
								// Only photos stored under a DCIM or Camera folder are queued
								Boolean isCameraShot = false;
								String[] levels = filePath.split("/");
								
								// The loop stops before the last element, so the file name itself
								// is never matched. Example:
								// "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" splits into "",
								// "storage", "emulated", "0", "DCIM", "Camera", "IMG_1.jpg", and
								// "DCIM" at index 4 marks it.
								for(int index = 0 ; index < levels.length-1; index++){
			                          if(levels[index].equals("DCIM")){
			                              isCameraShot = true;
			                          }
			                    }    
			                          
						        if(isCameraShot == false){
			                          for(int index = 0 ; index < levels.length-1; index++){
			                              if(levels[index].equals("Camera")){
			                                  isCameraShot = true;
			                              }
			                          } 
			                    }
								
								// New rows start pending=1, done=0, fired=0. A path already stored
								// violates the img_path primary key, so the existing row stays as
								// it was.
								if(isCameraShot)
									db.insertImage(filePath, 1, 0,0, isAllowed?1:0,isAllowedSign?1:0,isAllowedGps?1:0);
								
							}
						} catch (Exception e) {
						}

					}

				}

				// countPendingUnfinished also counts rows already fired but not done. A non-null
				// StampService.instance means a command is in progress there.
				if (db.countPendingUnfinished() > 0 && (StampService.instance == null))
					startService(new Intent(this, StampService.class));
			}
			// Passes needsReschedule as false because the replacement job is scheduled by hand
			// just below.
			jobFinished(params, false);
			// The job runs at most 2000 ms after a change is seen. FLAG_NOTIFY_FOR_DESCENDANTS
			// makes changes to individual image URIs under the collection count as triggers.
			JobInfo scheduleJob = new JobInfo.Builder(0,
					new ComponentName(this, JobSchedulerService.class))
					.setTriggerContentMaxDelay(2000).addTriggerContentUri(
							new JobInfo.TriggerContentUri(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
					.build();
			JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			int result = scheduler.schedule(scheduleJob);
			if (result <= 0)
				return true;
		}else
			return true;
		
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters arg0) {

		return false;
	}

}
