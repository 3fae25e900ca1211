/*
 * An Android Application subclass that loads the Native library and exposes Java helpers built on
 * a static context. The helpers cover toasts, the app's first signing certificate, network state,
 * default shared preferences, the shared database helper, a date formatter and calendar, and a
 * listener set. Several lookups return their answer as text, such as "true", "false" or a number,
 * rather than as a typed value. setContext must be called with a non-null context before any
 * helper that uses appContext.
 */
package com.obnerio.autostamperfulln.google;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obnerio.autostamperfulln.FeedReaderDbHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

/**
 *  This connects C and java and here we are using getters and setters methods
 */

public class Native extends Application
{
    static Context appContext;
    /**
     * A set, so adding the same listener twice keeps one entry, and removing one that is absent
     * changes nothing.
     */
    private HashSet<CurlCallbackListener> listeners = new HashSet<CurlCallbackListener>();
    static
    {
        // Runs once when the class is initialised, so the native methods are bound before anything
        // can call them.
        System.loadLibrary("Native");
    }

    public static void setContext(Context context)
    {
        appContext = context;
    }

    native public String mSetContext(Context mainActivityContext, Native Verifier);
    native public int mGetContext(Context mContext, Native check1, int check2, int check3, int check4, int check5);

    public void showToast(String mToast, int mCode1, int mCode2)
    {
        // The toast is long only when both codes equal 1; for example, (msg, 1, 0) and (msg, 2, 1)
        // both show a short toast.
        if (mCode1 == 1)
        {
            if (mCode2 == 1)
            {
                Toast.makeText(appContext, "" + mToast, Toast.LENGTH_LONG).show();

            } else
            {
                Toast.makeText(appContext, "" + mToast, Toast.LENGTH_SHORT).show();
            }
        } else
        {
            Toast.makeText(appContext, "" + mToast, Toast.LENGTH_SHORT).show();
        }
    }

    public void disableProOptions()
    {
        Toast.makeText(appContext, "disable", Toast.LENGTH_LONG).show();
    }

    public void OpenVerificationDialog()
    {
        Toast.makeText(appContext, "Open Varification Dialog", Toast.LENGTH_SHORT).show();
    }

    public void test()
    {
        String test = "Success045";
        test.substring(7, 10);
        // Shows the characters at indices 7 through 9 of the literal, which is "045".
        Toast.makeText(appContext, "" + test.substring(7, 10), Toast.LENGTH_SHORT).show();
    }

    public void showToast(int aInt)
    {
        Toast.makeText(appContext, "" + aInt, Toast.LENGTH_SHORT).show();
    }

    public String getPackageNames()
    {
        String packageName = "";
        try
        {
            // GET_SIGNATURES fills info.signatures; any exception, such as a package that cannot
            // be found, falls back to returning the package name.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns the first signature if there is one
            for (int i = 0; i < info.signatures.length; i++)
            {
                Signature signature = info.signatures[i];
                String message = signature.toCharsString();
                signature.toString();
                signature.toChars().toString();
                // Returns on the first pass, so only the first signature's toCharsString form is
                // used; with an empty array the loop is skipped and the package name is returned
                // below.
                return message;
            }
        } catch (Exception e)
        {
            packageName = appContext.getPackageName();
            return packageName;
        }

        return appContext.getPackageName();
    }

    public String isConnectdToInternet()
    {
        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            // Any entry in the CONNECTED state makes the result true; a null manager or a null
            // array leaves it false.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        result = true;
                        break;
                    }
        }

        return "" + result;
    }

    public SharedPreferences getSharedPrefs()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        return prefs;
    }

    public SharedPreferences.Editor getSharedPrefsEditor()
    {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        return editor;
    }

    public String getSharedPrefsBoolean(String string)
    {
        // contains only checks that the key exists, so a key stored as false still gives "true".
        boolean mNew = PreferenceManager.getDefaultSharedPreferences(appContext).contains(string);
        String mNew1 = "" + mNew;
        return mNew1;
    }

    public String getSharedPrefsInt(String string)
    {
        // A missing key gives "0" from the default, while a key stored with another type makes
        // getInt throw ClassCastException.
        int i = PreferenceManager.getDefaultSharedPreferences(appContext).getInt(string, 0);
        String j = "" + i;
        return j;
    }

    public String getSharedPrefsString(String string)
    {
        String i = PreferenceManager.getDefaultSharedPreferences(appContext).getString(string, "");
        String j = "" + i;
        return j;
    }

    public FeedReaderDbHelper sqlObject()
    {
        // Returns the shared singleton, so every caller gets the same helper.
        FeedReaderDbHelper dbHelper = FeedReaderDbHelper.getInstance(appContext);
        return dbHelper;
    }

    public String getCommit(Editor edit)
    {

        // commit writes synchronously; its success flag is ignored, and the same fixed message is
        // returned either way.
        edit.commit();

        String ss = "Shared Preference Edited From Native";
        return ss;
    }


    public void addCurlCallbackListener(CurlCallbackListener gcm)
    {
        listeners.add(gcm);
    }

    public void removeCurlCallbackListener(CurlCallbackListener gcm)
    {
        listeners.remove(gcm);
    }

    public DateFormat getSDF()
    {
        // A new formatter on each call, giving eight digits with no separators: two for the day,
        // two for the month and four for the year.
        DateFormat sdf = new SimpleDateFormat("ddMMyyyy");

        return sdf;
    }

    public Calendar getCalender()
    {
        Calendar cal = Calendar.getInstance();
        return cal;
    }
}
