/*
 * Runs the home screen of a photo-stamping app. It binds the views and keeps three on/off stamp
 * flags in Prefs, calling StampUtils.scheduleOrCancelJob after each flip. At start it asks for
 * location and storage permissions, acts on launch extras that ask for an SD-card tree grant or
 * the overlay permission, shows the points value from Native out of 100, and, when online, fetches
 * update info with Volley. The recharge tap loads a rewarded video ad, and this activity, as its
 * listener, closes the progress dialog, shows the ad and repaints the points. Results of the tree
 * picker (10), the overlay screen (112) and the permission request (145) come back through
 * onActivityResult and onRequestPermissionsResult.
 */
package com.obnerio.autostamperfull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obnerio.autostamperfull.custom.textview.TextViewImpact;
import com.obnerio.autostamperfull.helper.AppRater;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.obnerio.autostamperfull.ui.showcase.ShowcaseBuilder;
import com.obnerio.autostamperfulln.google.Native;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {
    /**
     * Set in handleIntentExtras from the SDK level: both storage permissions above API 14, only
     * the write permission at or below it.
     */
    private static String[] storagePermissions;
    /**
     * Names the dialog to open once the overlay screen (request 112) returns with the permission
     * granted. onActivityResult matches it against three StampUtils keys and resets it to empty
     * before showing the dialog, so empty means nothing is pending.
     */
    String openAfterPermission = "";
    ContentResolver contentResolver;
    StringRequest stringRequest;
    /**
     * Created in onCreate before checkForUpdate can add the update request to it.
     */
    RequestQueue requestQueue;
    Toolbar toolbar;
    ImageView imgDateTime;
    ImageView imgSignature;
    ImageView imgGps;
    ImageView imgSettings;
    ImageView imgDateTimeToggle;
    ImageView imgSignatureToggle;
    ImageView imgGpsToggle;
    ProgressBar progressCredit;
    TextView tvPointsCount;
    TextViewImpact tvCreditRemaining;
    TextView tvRechargeCredit;
    TextView tvHelp;
    /**
     * Stays null until the first recharge tap assigns it. The lifecycle methods check for null,
     * while ads() and onRewardedVideoAdLoaded run only after that tap.
     */
    private RewardedVideoAd rewardedAd;
    private String extraValue = "";
    public final int permissionRequestCode = 101;
    public final int settingsRequestCode = 102;
    /**
     * Assigned when showStoragePermissionHint creates its dialog. The dialog's OK button dismisses
     * whatever this field holds, so the field must be set before the dialog shows.
     */
    AlertDialog hintDialog = null;

    /**
     * On API 23 and up, opens the system overlay-permission screen for this package and routes the
     * return to onActivityResult under requestCode. Below API 23 nothing starts and no result ever
     * arrives.
     */
    private void requestOverlayPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String pkg;
            if (activity == null) {
                pkg = getPackageName();
            } else {
                pkg = getPackageName();
            }
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg)), requestCode);
        }
    }

    /**
     * Shown when onRequestPermissionsResult finds a permission denied with no rationale left to
     * give, so asking again would not bring up the system prompt. The Settings button sends the
     * user to this app's details screen instead. Any error while showing is printed, not thrown.
     */
    private void showPermissionDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.seconday_permission_given_title_));
        alertDialog.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.this.openAppSettings();
            }
        }).setNegativeButton(getResources().getString(R.string.def_cancel_c), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        try {
            if (!alert.isShowing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's single listener serves both buttons and must tell them apart by the which
     * argument. The dialog stays cancelable, so tapping outside it calls neither branch.
     */
    private void requestPermissions(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Allow", okListener).setNegativeButton("Cancel", okListener).create().show();
    }

    /**
     * Only repaints the toggle; the stored flag is read and written by refreshToggles and
     * toggleDateTime.
     */
    private void setToggleDateTime(boolean enable) {
        if (enable) {
            this.imgDateTimeToggle.setImageResource(R.drawable.home_thumb_stamp_on);
        } else {
            this.imgDateTimeToggle.setImageResource(R.drawable.homr_thumb_stamp_off);
        }
    }

    private void setToggleSignature(boolean enable) {
        if (enable) {
            this.imgSignatureToggle.setImageResource(R.drawable.home_thumb_stamp_on);
        } else {
            this.imgSignatureToggle.setImageResource(R.drawable.homr_thumb_stamp_off);
        }
    }

    /**
     * Returns true when nothing needed requesting or the device is below API 23. Otherwise it
     * sends one request with code 145 and returns false, and the answer arrives in
     * onRequestPermissionsResult. Example: location is granted, storage is not, and c is 0, so the
     * list is [READ, WRITE], the request goes out and false comes back.
     */
    private boolean requestMarshMallowPermission(int c) {
        boolean flag = true;
        int readLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Any permission not yet granted goes on the request list.
        if (readLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With c equal to 1, all three names are appended whatever their state, so a request
        // always goes out on API 23 and up.
        if (c == 1) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 145);
            flag = false;
        }
        return flag;
    }

    private void setToggleGps(boolean enable) {
        if (enable) {
            this.imgGpsToggle.setImageResource(R.drawable.home_thumb_stamp_on);
        } else {
            this.imgGpsToggle.setImageResource(R.drawable.homr_thumb_stamp_off);
        }
    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated activity_main
     * layout. All nine views send their taps to this activity's onClick.
     */
    private void initViews() {
        this.imgDateTime = (ImageView) findViewById(R.id.img_date_time);
        this.imgSignature = (ImageView) findViewById(R.id.img_signature);
        this.imgGps = (ImageView) findViewById(R.id.img_gps);
        this.imgSettings = (ImageView) findViewById(R.id.img_settings);
        this.imgDateTimeToggle = (ImageView) findViewById(R.id.img_date_time_toggle);
        this.imgSignatureToggle = (ImageView) findViewById(R.id.img_signature_toggle);
        this.imgGpsToggle = (ImageView) findViewById(R.id.img_gps_toggle);
        this.progressCredit = (ProgressBar) findViewById(R.id.progress_credit);
        this.tvPointsCount = (TextView) findViewById(R.id.tv_points_count);
        this.tvCreditRemaining = (TextViewImpact) findViewById(R.id.tv_credit_remaining);
        this.tvRechargeCredit = (TextView) findViewById(R.id.tv_recharge_credit);
        this.tvHelp = (TextView) findViewById(R.id.tv_help);
        this.imgDateTime.setOnClickListener(this);
        this.imgSignature.setOnClickListener(this);
        this.imgGps.setOnClickListener(this);
        this.imgSettings.setOnClickListener(this);
        this.imgDateTimeToggle.setOnClickListener(this);
        this.imgSignatureToggle.setOnClickListener(this);
        this.imgGpsToggle.setOnClickListener(this);
        this.tvRechargeCredit.setOnClickListener(this);
        this.tvHelp.setOnClickListener(this);
    }

    /**
     * Each flag defaults to false when it was never stored. This runs from onCreate and again from
     * onResume, so changes made on other screens, or on the first launch, are painted when the
     * user comes back.
     */
    private void refreshToggles() {
        if (this.imgDateTimeToggle != null) {
            setToggleDateTime(Prefs.getBooleanOrDefault(this, StampUtils.toggleDateTimeKey, false));
        }
        if (this.imgSignature != null) {
            setToggleSignature(Prefs.getBooleanOrDefault(this, StampUtils.toggleSignatureKey, false));
        }
        if (this.imgGpsToggle != null) {
            setToggleGps(Prefs.getBooleanOrDefault(this, StampUtils.toggleGpsKey, false));
        }
    }

    /**
     * Reads the stored flag, writes its opposite and then repaints. Example: stored true leads to
     * writing false and showing the off image. The write is done before onClick calls
     * StampUtils.scheduleOrCancelJob.
     */
    private void toggleDateTime() {
        if (Prefs.getBooleanOrDefault(this, StampUtils.toggleDateTimeKey, false)) {
            Prefs.putBoolean(this, StampUtils.toggleDateTimeKey, false);
            setToggleDateTime(false);
            return;
        }
        Prefs.putBoolean(this, StampUtils.toggleDateTimeKey, true);
        setToggleDateTime(true);
    }

    /**
     * Same flip as toggleDateTime, applied to the signature flag and its toggle image.
     */
    private void toggleSignature() {
        if (Prefs.getBooleanOrDefault(this, StampUtils.toggleSignatureKey, false)) {
            Prefs.putBoolean(this, StampUtils.toggleSignatureKey, false);
            setToggleSignature(false);
            return;
        }
        Prefs.putBoolean(this, StampUtils.toggleSignatureKey, true);
        setToggleSignature(true);
    }

    /**
     * Same flip as toggleDateTime, applied to the GPS flag and its toggle image.
     */
    private void toggleGps() {
        if (Prefs.getBooleanOrDefault(this, StampUtils.toggleGpsKey, false)) {
            Prefs.putBoolean(this, StampUtils.toggleGpsKey, false);
            setToggleGps(false);
            return;
        }
        Prefs.putBoolean(this, StampUtils.toggleGpsKey, true);
        setToggleGps(true);
    }

    /**
     * Requests a rewarded video for the ad unit in R.string.video_ads. The outcome arrives at
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad, so rewardedAd and its listener
     * must be set before this call, as onClick does.
     */
    private void ads() {
        this.rewardedAd.loadAd(getResources().getString(R.string.video_ads), new AdRequest.Builder().build());
    }

    /**
     * Reads the launch extras. A true openPermissionDialogKey leads to the SD-card hint dialog,
     * and a true systemAlertWindowKey records which dialog to show later and asks for the overlay
     * permission. After that it always fills storagePermissions and asks for runtime permissions.
     */
    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(StampUtils.openPermissionDialogKey) && extras.getBoolean(StampUtils.openPermissionDialogKey)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    if (intent != null) {
                        // Only the hint dialog is shown here; the tree picker starts from the
                        // dialog's OK button, which builds its own intent with request code 10.
                        showStoragePermissionHint();
                    }
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.showSdCardWarning();
                }
            }
            if (extras.containsKey(StampUtils.systemAlertWindowKey) && extras.getBoolean(StampUtils.systemAlertWindowKey, false)) {
                // A missing openAfterWindowPermissionKey leaves the field empty, and then no
                // dialog follows the overlay result.
                this.openAfterPermission = extras.getString(StampUtils.openAfterWindowPermissionKey, "");
                requestOverlayPermission(this, 112);
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // The boolean result is not used; a denial is handled later in onRequestPermissionsResult
        // under code 145.
        if (requestMarshMallowPermission(0)) {
        }
    }

    /**
     * Fetches JSON with the keys current_version, force_update, title and message from
     * StampUtils.updateCheckerUrl. All four are read before any is stored, so a response missing a
     * key stores nothing, and the JSON error path still calls showUpdateDialog with earlier or
     * default values. The network error path does the same.
     */
    private void checkForUpdate() {
        this.stringRequest = new StringRequest(Request.Method.GET, StampUtils.updateCheckerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String newVersion = obj.getString("current_version");
                    int forceUpdate = obj.getInt("force_update");
                    String updateTitle = obj.getString("title");
                    String updateText = obj.getString("message");
                    Prefs.putString(MainActivity.this, StampUtils.appInfoNewVersionKey, newVersion + "");
                    Prefs.putInt(MainActivity.this, StampUtils.appInfoForceUpdateKey, forceUpdate);
                    Prefs.putString(MainActivity.this, StampUtils.appInfoUpdateTitleKey, updateTitle + "");
                    Prefs.putString(MainActivity.this, StampUtils.appInfoUpdateTextKey, updateText + "");
                    MainActivity.this.showUpdateDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.this.showUpdateDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.this.showUpdateDialog();
            }
        });
        this.stringRequest.setShouldCache(false);
        // The timeout is 30 seconds, with zero retries and a backoff multiplier of 1.0. Caching is
        // off, so each launch asks the server again.
        this.stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        this.requestQueue.add(this.stringRequest);
    }

    /**
     * Compares the installed versionName with the stored published version and shows a
     * non-cancelable dialog only when they differ and force_update is 1 or 2. Example: installed
     * 1.2, stored 1.3, force 1: a Yes/No dialog. With force 2 both buttons end the activity. With
     * 0 or any other value nothing appears.
     */
    private void showUpdateDialog() {
        String oldVersion = "";
        try {
            // If the lookup fails, oldVersion stays empty and differs from any stored version
            // string.
            oldVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // With no stored version the default is the installed one, so the check comes out equal
        // and no dialog is shown.
        String newVersion = Prefs.getString(this, StampUtils.appInfoNewVersionKey, oldVersion);
        int forceUpdate = Prefs.getInt(this, StampUtils.appInfoForceUpdateKey, 0);
        String strTitle = Prefs.getString(this, StampUtils.appInfoUpdateTitleKey, "" + getString(R.string.app_not_updated_title));
        String strText = Prefs.getString(this, StampUtils.appInfoUpdateTextKey, "" + getString(R.string.app_not_updated_message));
        // Only offer an update when the installed version differs from the published one
        if (!oldVersion.equals(newVersion)) {
            final String packageName = getPackageName();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The title and text are rendered as HTML, so server text may carry simple markup.
            builder.setTitle(Html.fromHtml(strTitle));
            builder.setMessage(Html.fromHtml(strText));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.def_yes_c, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The market: URI opens this package's store listing. When no app handles
                        // it, the exception is swallowed and the activity still closes below.
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                    }
                    dialog.cancel();
                    MainActivity.this.closeActivity();
                }
            });
            if (forceUpdate == 1) {
                builder.setNegativeButton(R.string.def_no_c, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (forceUpdate == 2) {
                builder.setNegativeButton(R.string.ok_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.closeActivity();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Dismissing here ends the progress dialog shown by the recharge tap.
        Toast.makeText(this, getResources().getString(R.string.txt_ads_load_fail), Toast.LENGTH_SHORT).show();
        StampUtils.dismissFontProgress();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The first Native result appears as a toast. The second call uses the same arguments as
        // onCreate and onResume, and its result is parsed as an integer to set the progress bar
        // and the two labels, so all three places read the value the same way.
        Native obj = new Native();
        Native.setContext(this);
        String app = "" + obj.mSetContext(getApplicationContext(), obj);
        Toast.makeText(this, app + "", Toast.LENGTH_SHORT).show();
        String points = "" + obj.mGetContext(getApplicationContext(), obj, 20, 0, 0, 2);
        this.progressCredit.setProgress(Integer.parseInt(points));
        this.tvPointsCount.setText(points + " / 100");
        this.tvCreditRemaining.setText(Integer.parseInt("" + points) + " ");
    }

    @Override
    public void c() {
    }

    @Override
    public void g_() {
    }

    @Override
    public void h_() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // This ends the progress dialog shown by the recharge tap. The ad is shown only when it
        // is loaded.
        StampUtils.dismissFontProgress();
        if (this.rewardedAd.isLoaded()) {
            this.rewardedAd.show();
        }
    }

    /**
     * Any failure to start the settings screen is printed, and the user stays on this screen.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // The settings screen opens in its own task and leaves no back-stack or recents entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void j_() {
    }

    /**
     * Records in Prefs that no tree picker was available, along with the Android release string,
     * before building the dialog. The message is HTML with a link, and its OK button does nothing
     * beyond closing the dialog.
     */
    public void showSdCardWarning() {
        String version = Build.VERSION.RELEASE;
        Prefs.putBoolean(this, StampUtils.noIntentAvailableKey, true);
        Prefs.putString(this, StampUtils.previousVersionKey, "" + version);
        SpannableString spn = new SpannableString(Html.fromHtml("Your system forbids us from writing on external SD card" + "(check https://code.google.com/p/android/issues/detail?id=67570), so We can only write on it after rooted." + "\n<br><a href=\"http://www.androidcentral.com/root\">What is Root? and How to Root?</a>"));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.noIntentAvailable));
        alertDialog.setMessage(spn).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = alertDialog.create();
        try {
            alert.show();
        } catch (Exception e) {
        }
        ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a non-cancelable dialog from hint_dialog that loads a picture from
     * StampUtils.sdcardPermissionHintUrl. It keeps a spinner up while the picture loads and shows
     * the offline text on failure. The OK button is the only way out: it opens the tree picker or
     * falls back to showSdCardWarning.
     */
    public void showStoragePermissionHint() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alert.setTitle("Hint");
        alert.setCancelable(false);
        View dialogView = inflater.inflate(R.layout.hint_dialog, null);
        alert.setView(dialogView);
        // Must come before StampUtils.imageLoader is used below.
        StampUtils.initImageLoader(this);
        final ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.prog_bar);
        final TextView tv = (TextView) dialogView.findViewById(R.id.tv_check_internet);
        // The offline text appears only if the image request fails.
        tv.setVisibility(View.GONE);
        final NetworkImageView ni = (NetworkImageView) dialogView.findViewById(R.id.imageView1);
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null from response.getBitmap() falls back to the bundled hint_demo drawable.
                if (response.getBitmap() != null) {
                    ni.setImageBitmap(response.getBitmap());
                    pb.setVisibility(View.GONE);
                    return;
                }
                // When the image is not cached, Volley's ImageLoader calls onResponse at once with
                // no bitmap. The spinner then keeps running until the network result or an error
                // arrives.
                ni.setImageResource(R.drawable.hint_demo);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ni.setImageResource(R.drawable.hint_demo);
                pb.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        };
        StampUtils.imageLoader.get(StampUtils.sdcardPermissionHintUrl, listener);
        // The NetworkImageView binds the same URL through the same loader, so it can also set the
        // bitmap by itself.
        ni.setImageUrl(StampUtils.sdcardPermissionHintUrl, StampUtils.imageLoader);
        ((LinearLayout) dialogView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    if (intent != null) {
                        MainActivity.this.hintDialog.dismiss();
                        // Request code 10 sends the chosen tree to onActivityResult, which checks
                        // that it is a removable volume root.
                        MainActivity.this.startActivityForResult(intent, 10);
                    }
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.showSdCardWarning();
                    MainActivity.this.hintDialog.dismiss();
                }
            }
        });
        // The field is assigned here before show, which the OK button's dismiss calls rely on.
        // Errors from show are ignored.
        this.hintDialog = alert.create();
        try {
            this.hintDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The settings button opens the system location settings in a new task. Cancel only closes the
     * dialog. It is reached from onActivityResult when openAfterPermission holds gpsDialogKey.
     */
    public void showGpsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.gps_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.gps_message));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.gps_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.def_cancel_c), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        // A system alert window needs the overlay permission. That is why these dialogs are
        // reached through the 112 overlay request.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, and its single button leads on to the SD-card hint dialog. It is reached
     * from onActivityResult when openAfterPermission holds secondaryPermissionKey.
     */
    public void showStorageReadOnlyDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.storage_read_only_access));
        alertDialogBuilder.setMessage(getResources().getString(R.string.storage_read_only_access_description)).setCancelable(false).setPositiveButton(getResources().getString(R.string.storage_grant_write_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    MainActivity.this.showStoragePermissionHint();
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        // Uses the same system alert window type as showGpsDialog.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Handles three request codes in turn: 10 for the SD-card tree picker, 1001 for purchase
     * extras and 112 for the overlay permission screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String productId;
        if (requestCode == 10) {
            // Cancelling the picker only shows the "not granted yet" toast.
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                // Tree document ids need API 21 or later; on older versions an OK result here
                // changes nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    String id = DocumentsContract.getTreeDocumentId(treeUri);
                    // Example: a tree id of "1A2B-3C4D:" splits into the volume "1A2B-3C4D" and an
                    // empty path, and is accepted. "primary:" or "1A2B-3C4D:DCIM" are rejected.
                    String[] parts = id.split(":", 2);
                    // Accept only the root of a non-primary (removable) volume
                    if (parts.length == 2 && !parts[0].equals("primary") && parts[1].length() == 0) {
                        this.contentResolver = getContentResolver();
                        // Persisting the read and write grant keeps the stored tree URI usable
                        // after the app restarts.
                        this.contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The flag and the tree URI string are stored together, so a grant is
                        // recorded only with a usable URI.
                        Prefs.putBoolean(this, StampUtils.secondaryStoragePermissionKey, true);
                        Prefs.putString(this, StampUtils.storagePermissionKey, "" + treeUri.toString());
                        Toast.makeText(this, "Permission Granted Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "You should Choose External SDCard", Toast.LENGTH_LONG).show();
                        try {
                            Intent intentchoose = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intentchoose.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            intentchoose.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentchoose.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                            if (intentchoose != null) {
                                // It reuses request code 10, so a wrong choice brings the picker
                                // back until the user picks a volume root or cancels.
                                startActivityForResult(intentchoose, 10);
                            }
                        } catch (ActivityNotFoundException e) {
                            MainActivity.this.showSdCardWarning();
                        }
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.txtPermissionNotGrantYet), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Here -1 is Activity.RESULT_OK; only then is productId read from the purchase JSON.
            if (resultCode == -1) {
                try {
                    productId = new JSONObject(purchaseData).getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 112) {
            // The grant is checked directly through StampUtils instead of trusting resultCode from
            // the settings screen.
            if (StampUtils.hasOverlayPermission(this)) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                try {
                    // Each branch clears openAfterPermission before opening its dialog, so a later
                    // 112 result won't reopen it. An unmatched value opens nothing.
                    if (this.openAfterPermission.equals(StampUtils.gpsDialogKey)) {
                        this.openAfterPermission = "";
                        try {
                            showGpsDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.openAfterPermission.equals(StampUtils.secondaryPermissionKey)) {
                        this.openAfterPermission = "";
                        try {
                            showStorageReadOnlyDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.openAfterPermission.equals(StampUtils.noIntentFoundKey)) {
                        this.openAfterPermission = "";
                        try {
                            showSdCardWarning();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The image taps open the screen for each stamp. The toggles flip their flag and then let
        // StampUtils schedule or cancel its job. The help text shows a showcase on itself.
        switch (v.getId()) {
            case R.id.img_date_time:
                startActivity(new Intent(this, ControlDateTimeActivity.class));
                return;
            case R.id.img_date_time_toggle:
                toggleDateTime();
                StampUtils.scheduleOrCancelJob(this);
                return;
            case R.id.img_gps:
                startActivity(new Intent(this, ControlGpsActivity.class));
                return;
            case R.id.img_gps_toggle:
                toggleGps();
                StampUtils.scheduleOrCancelJob(this);
                return;
            case R.id.img_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return;
            case R.id.img_signature:
                startActivity(new Intent(this, ControlSignatureActivity.class));
                return;
            case R.id.img_signature_toggle:
                toggleSignature();
                StampUtils.scheduleOrCancelJob(this);
                return;
            case R.id.tv_help:
                new ShowcaseBuilder(this).setTarget(this.tvHelp).setDismissText("GOT IT").setContentText(getResources().getString(R.string.txt_showcase_credit)).setShowcaseId(10).show();
                return;
            case R.id.tv_recharge_credit:
                try {
                    // If the Native value is below 100 and the device is online, a progress dialog
                    // appears and the ads SDK is set up with this activity as listener before the
                    // load. Example: 100 gives the "full" toast, while 40 offline gives the
                    // offline message. Any exception simply ends the tap.
                    SQLiteDatabase.loadLibs(this);
                    Native obj = new Native();
                    Native.setContext(this);
                    if (Integer.parseInt("" + obj.mGetContext(getApplicationContext(), obj, 20, 0, 0, 2)) < 100) {
                        if (StampUtils.isOnline(this)) {
                            StampUtils.showProgressDialog(this, "Please Wait");
                            MobileAds.initialize(this, getResources().getString(R.string.app_id));
                            this.rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
                            this.rewardedAd.setRewardedVideoAdListener(this);
                            ads();
                            return;
                        }
                        Toast.makeText(this, getResources().getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this, "Your Credit Points is full", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews, the SQLCipher libraries are
        // loaded before the Native calls, and requestQueue exists before checkForUpdate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        net.sqlcipher.database.SQLiteDatabase.loadLibs(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.requestQueue = Volley.newRequestQueue(this);
        initViews();
        refreshToggles();
        handleIntentExtras();
        // Credit points are read from the native library
        Native obj = new Native();
        Native.setContext(this);
        String points = "" + obj.mGetContext(getApplicationContext(), obj, 20, 0, 0, 2);
        // A first reading of 0 triggers one more call, and the second value is used whatever it
        // is.
        if (Integer.parseInt("" + points) == 0) {
            points = "" + obj.mGetContext(getApplicationContext(), obj, 20, 0, 0, 2);
        }
        this.progressCredit.setProgress(Integer.parseInt("" + points));
        this.tvPointsCount.setText(points + " / 100");
        this.tvCreditRemaining.setText(Integer.parseInt("" + points) + " ");
        // The update check needs a connection, so offline launches skip it.
        if (StampUtils.isOnline(this)) {
            checkForUpdate();
        }
        AppRater.countLaunch(this);
        // On the first launch only, it shows the toggle showcase, marks the app as opened and
        // turns date-time stamping on before scheduling the job. refreshToggles ran earlier with
        // the old value, so the on image appears when onResume repaints.
        if (!Prefs.getBooleanOrDefault(this, "isFirstOpen", false)) {
            new ShowcaseBuilder(this).setTarget(this.imgDateTimeToggle).setDismissText("GOT IT").setContentText(getResources().getString(R.string.txt_showcase_first_open_toggle)).setShowcaseId(11).show();
            Prefs.putBoolean(this, "isFirstOpen", true);
            Prefs.putBoolean(this, StampUtils.toggleDateTimeKey, true);
            StampUtils.scheduleOrCancelJob(this);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the rewarded ad only if a recharge tap ever created it.
        if (this.rewardedAd != null) {
            this.rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh and settings only show a toast, and home acts as back. Returning true marks
        // every item as handled, including unlisted ones.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                Toast.makeText(this, "Refresh selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_settings:
                Toast.makeText(this, "Settings selected", Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        // The ad is paused only if one was created, and it resumes in onResume.
        if (this.rewardedAd != null) {
            this.rewardedAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 145 is the request code used by requestMarshMallowPermission. All three permissions
            // start as granted, so any permission the system did not report counts as granted.
            case 145:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty grantResults, as when the request was interrupted, leaves everything as
                // it is. Otherwise each reported result overwrites its default by index, since
                // permissions and grantResults line up.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Example: WRITE is denied with a rationale still due, so permissionDenied
                    // becomes " Storage, ", the last two characters are cut to give " Storage",
                    // and the dialog reads " Storage Permission required for this app..". If no
                    // rationale applies, the settings dialog below is shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String permissionDenied = "";
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            permissionDenied = permissionDenied + " Location Services, ";
                        }
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionDenied = permissionDenied + " Storage, ";
                        }
                        if (permissionDenied.toString().length() > 0) {
                            permissionDenied = permissionDenied.substring(0, permissionDenied.length() - 2);
                        }
                        // One listener serves both buttons. The negative one finishes the activity,
                        // and the positive one asks for the missing permissions again.
                        requestPermissions(permissionDenied + " Permission required for this app..", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        MainActivity.this.finish();
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        MainActivity.this.requestMarshMallowPermission(0);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                        return;
                    }
                    showPermissionDialog(getResources().getString(R.string.permissionDialog_1) + "\n" + getResources().getString(R.string.permissionDialog_2));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Repaints the toggles and the points each time the screen returns, since other screens may
     * have changed them. Any failure while reading or parsing the Native value is ignored, and the
     * previous display stays.
     */
    @Override
    public void onResume() {
        if (this.rewardedAd != null) {
            this.rewardedAd.resume(this);
        }
        refreshToggles();
        try {
            net.sqlcipher.database.SQLiteDatabase.loadLibs(this);
            Native obj = new Native();
            Native.setContext(this);
            String points = "" + obj.mGetContext(getApplicationContext(), obj, 20, 0, 0, 2);
            if (this.progressCredit != null) {
                this.progressCredit.setProgress(Integer.parseInt(points));
            }
            if (this.tvPointsCount != null) {
                this.tvPointsCount.setText(points + " / 100");
            }
            if (this.tvCreditRemaining != null) {
                this.tvCreditRemaining.setText(Integer.parseInt("" + points) + " ");
            }
        } catch (Exception e) {
        }
        super.onResume();
    }
}
