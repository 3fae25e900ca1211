/*
 * Counts launches in the default shared preferences and, once the count reaches fifteen, shows a
 * non-cancelable rate dialog and resets the count to zero. Nothing is counted while the
 * dontshowagain flag is true; this class only reads that flag.
 */
package com.obnerio.autostamperfull.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnerio.autostamperfull.R;

public class AppRater
{
	public static String dontShowAgainKey = "dontshowagain";
	public static String launchCountKey = "launch_count";
	public static String firstLaunchKey = "date_firstlaunch";
	
	public static void countLaunch(final Context mContext)
	{        
		if (!Prefs.getBooleanOrDefault(mContext, dontShowAgainKey, false)) { 

			long launch_count = Prefs.getLong(mContext, launchCountKey, 0);    
			launch_count++;
			Prefs.putLong(mContext, launchCountKey, launch_count);
			
			// The first launch time is written once, while the stored value is still zero, and
			// kept afterwards.
			Long date_firstLaunch = Prefs.getLong(mContext, firstLaunchKey, 0);  
			if (date_firstLaunch == 0) 
			{
				date_firstLaunch = System.currentTimeMillis();
				Prefs.putLong(mContext, firstLaunchKey, date_firstLaunch);
			}     

			if (launch_count >= 15)
			{
				if (System.currentTimeMillis() >= date_firstLaunch) 
				{
					showRateDialog(mContext);  
					// Resetting after showing makes the prompt recur, e.g. at launches 15, 30 and
					// 45.
					Prefs.putLong(mContext, launchCountKey, 0);
				}
			}    
		}
	}
	
	public static void showRateDialog(final Context mContext) 
	{
		String mPackageName = mContext.getPackageName();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.say_thanks));
		builder.setMessage(mContext.getResources().getString(R.string.rate_app))
		.setCancelable(false)
		.setPositiveButton(mContext.getString(R.string.rate_rate_app), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Rating is delegated to StampUtils; the dialog closes after that call returns.
				StampUtils.rateApp(mContext);
				dialog.dismiss();
			}
		})
		.setNegativeButton(mContext.getString(R.string.rate_later), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// Any exception from show is swallowed, so a failed prompt does not interrupt the caller.
		try
		{
			alert.show();
		} 
		catch (Exception e)
		{
			
		}
	}
}
