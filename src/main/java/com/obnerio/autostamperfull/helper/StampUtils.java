/*
 * Holds the app's shared settings and helpers for stamping photos: preference key names, font file
 * lists, default style values and server URLs, plus static methods that format stamp text, load
 * typefaces, download fonts and manage a background job. Date text comes from a stored pattern,
 * coordinates from one of three notations, and addresses from reverse geocoding, which falls back
 * to the network country name. Fonts are looked for in the app's files directory under "font" and,
 * in loadFont, fall back to assets. collectMissingFonts builds a list of font URLs that
 * downloadFonts then fetches on an AsyncTask. Two preferences record that download's progress, so
 * a file cut off midway is queued again on the next collect. On Android N and later,
 * scheduleOrCancelJob registers or cancels a job that watches the media store images, depending on
 * the three stamp toggles.
 */
package com.obnerio.autostamperfull.helper;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnerio.autostamperfull.R;
import com.obnerio.autostamperfull.androidseven.JobSchedulerService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, so every caller in the process shares one copy of each field. Fields
 * that calls overwrite, such as the dialogs, the scheduler and the download counters, keep only
 * the value from the most recent call.
 */
public class StampUtils extends Application {
    /**
     * Shared image loader; it stays null until initImageLoader runs, and after that it is set only
     * once.
     */
    public static com.android.volley.toolbox.ImageLoader imageLoader;

    //jobScheduler
    public static JobScheduler jobScheduler;

    /**
     * The dialog shown by showProgressDialog and closed by dismissFontProgress; each show call
     * replaces it with a new instance.
     */
    static ProgressDialog progressDialog;
    /**
     * Recreated on every isOnline call rather than reused.
     */
    static NetworkChecker networkChecker;
    /**
     * The font download dialog, created by showDownloadDialog when a download task starts. The
     * task's progress callbacks update it and its completion callback dismisses it; it is null
     * until the first download.
     */
    public static ProgressDialog fontProgressDialog;

    //Available Font names
    public static String[] fontFileNames = new String[]{
            /*0*/  "DT_roboto_regular_0.TTF",
            /*1*/  "DT_digital_7.ttf",
            /*2*/  "DT_digital_7_italic.ttf",
            /*3*/  "DT_digital_7_mono.ttf",
            /*4*/  "DT_mriamc.TTF",
            /*5*/  "DT_ocr_b.TTF",
            /*6*/  "DT_ocrastd.OTF",
            /*7*/  "DT_patrickhand_regular.TTF",
            /*8*/  "DT_roboto_thin_0.TTF",
            /*9*/  "DT_rocc.TTF",
            /*10*/ "DT_rock.TTF",
            /*11*/ "DT_rocki.TTF",
            /*12*/ "DT_shruti.TTF",
            /*13*/ "DT_shrutib.TTF",
            /*14*/ "DT_tt0003m.TTF",
            /*15*/ "DT_tt0004m.TTF",
            /*16*/ "DT_tt0047m.TTF",
            /*17*/ "DT_tt0048m.TTF",
            /*18*/ "DT_tt0246m.TTF",
            /*19*/ "DT_tt0248m.TTF",
            /*20*/ "DT_tt0371m.TTF",
            /*21*/ "DT_upcji.TTF",
            /*22*/ "DT_upcjl.TTF",

            /*23*/ "DT_alexbrushregular.ttf",
            /*24*/ "DT_amaticbold.ttf",
            /*25*/ "DT_antonioregular.ttf",
            /*26*/ "DT_arizoniaregular.ttf",
            /*27*/ "DT_arvoregular.ttf",
            /*28*/ "DT_caviardreams.ttf",
            /*29*/ "DT_dancingscriptregular.otf",
            /*30*/ "DT_kaushanscriptregular.otf",
            /*31*/ "DT_lobstertwoitalic.otf",
            /*32*/ "DT_lobstertworegular.otf",
            /*33*/ "DT_oldstamper.ttf",
            /*34*/ "DT_oswaldregular.ttf",
            /*35*/ "DT_pacifico.ttf",
            /*36*/ "DT_titilliumregular.otf"
    };

    //Default font name
    public static String defaultFontName = fontFileNames[0];

    //Signature Font Style
    public static String[] signFontNames = new String[]{
            /*0*/ "Sign_bilbo_regular.ttf",
            /*1*/ "Sign_caliby.ttf",
            /*2*/ "Sign_halida_sans.ttf",
            /*3*/ "Sign_helvetica_neuelt.otf",
            /*4*/ "Sign_krugmannbrush.ttf",
            /*5*/ "Sign_mf_wedding_bells.ttf",
            /*6*/ "Sign_tracer.ttf",
            /*7*/ "Sign_trebic.ttf",
            /*8*/ "Sign_amita_bold.ttf",
            /*9*/ "Sign_amita_regular.ttf",
            /*10*/"Sign_bilboswashcaps_regular.ttf",
            /*11*/"Sign_cookie_regular.ttf",
            /*12*/"Sign_dancing_script.ttf",
            /*13*/"Sign_felipa_regular.ttf",
            /*14*/"Sign_julee_regular.ttf",
            /*15*/"Sign_lakkireddy_regular.ttf",
            /*16*/"Sign_reenie_beanie.ttf",
            /*17*/"Sign_tillana_regular.ttf",
            /*18*/"Sign_yellowtail_regular.ttf"
    };

    //Date format options
    public static String[] dateTimeFormats = new String[]{
            "sl,dd,MM,yy",
            "sl,dd,MM,yy,HH,mm",
            "sl,dd,MM,yy,hh,mm,aaa"
    };

    //Default Date Time format
    public static String defaultDateTimeFormat = "EEE`, `dd`-`MMM`-`yyyy` `hh:mm aaa";

    //App Name
    public static String appName = "Auto Photo Stamper";

    //Default Font Style Index
    public static int defaultFontStyleIndex = 3;

    //Initial Style Index
    public static int defaultDateTimeStyleIndex = 0;
    /**
     * Style indexes that the signature and GPS stamps start from before the user picks one.
     */
    public static int defaultSignatureStyleIndex = 0;
    public static int defaultGpsStyleIndex = 0;

    //Initial Margin Value
    public static int defaultDateTimeMargin = 5;
    /**
     * Starting margins for the signature and GPS stamps; the date-time one is declared just above.
     */
    public static int defaultSignatureMargin = 5;
    public static int defaultGpsMargin = 5;

    //Text Position Labels
    public static String topLeftHorizontalLabel = "Top Left Horizontal";
    /**
     * Display labels for the horizontal placement choices of stamp text.
     */
    public static String topRightHorizontalLabel = "Top Right Horizontal";
    public static String bottomLeftHorizontalLabel = "Bottom Left Horizontal";
    public static String bottomRightHorizontalLabel = "Bottom Right Horizontal";

    /**
     * Display labels for the vertical placement choices of stamp text.
     */
    public static String topLeftVerticalLabel = "Top Left Vertical";
    public static String topRightVerticalLabel = "Top Right Vertical";
    public static String bottomLeftVerticalLabel = "Bottom Left Vertical";
    public static String bottomRightVerticalLabel = "Bottom Right Vertical";

    //Initial Text Position Value
    public static int dateTimePositionDefault = 0;
    /**
     * Starting position choice for the signature and GPS stamps.
     */
    public static int signaturePositionDefault = 0;
    public static int gpsPositionDefault = 0;

    //Initial Text Color
    public static String defaultDateTimeColor = "255,255,255,255";
    /**
     * Colors are stored as "alpha,red,green,blue" decimal components and turned into a color int
     * by toColor; "255,255,255,255" gives opaque white.
     */
    public static String defaultSignatureColor = "255,255,255,255";
    public static String defaultGpsColor = "255,255,255,255";

    //Intent actions
    public static String cameraAction = "android.hardware.action.CAMERA71";

    //Job scheduler service name
    public static String jobSchedulerServiceName = "jobscheduler";

    //Job Scheduler keys
    public static String imageNameJobKey = "job_img_name";
    /**
     * Keys that carry the image name and the three stamp parts as job extras.
     */
    public static String dateJobKey = "job_date";
    public static String signJobKey = "job_sign";
    public static String gpsJobKey = "job_gps";

    //Shared Preference Keys
    public static String secondaryStoragePermissionKey = "SECONDARY_STORAGE_PERMISSION";
    /**
     * Preference keys for the storage permission state.
     */
    public static String storagePermissionKey = "STORAGE_PERMISSION";
    /**
     * Preference keys that record whether one-off dialogs and permission prompts have already been
     * shown.
     */
    public static String openPermissionDialogKey = "open_permission_dialog";
    public static String noIntentAvailableKey = "no_intent_available";
    public static String previousVersionKey = "previous_version";
    public static String systemAlertWindowKey = "system_alert_window";
    public static String openAfterWindowPermissionKey = "open_after_window_permission";
    public static String gpsDialogKey = "gpsDialog";
    public static String secondaryPermissionKey = "secondaryPermission";
    public static String noIntentFoundKey = "noIntentFound";
    /**
     * Preference keys for the stamp counter and for whether its milestone dialog has been shown.
     */
    public static String stampCountsKey = "stamp_counts_my";
    public static String show100CountsReachDialogKey = "is_show_100_counts_reach_dialog";
    /**
     * Preference keys for the update information kept from the update checker.
     */
    public static String appInfoNewVersionKey = "appInfo_newVersion";
    public static String appInfoForceUpdateKey = "appInfo_forceUpdate";
    public static String appInfoUpdateTitleKey = "appInfo_updateTitle";
    public static String appInfoUpdateTextKey = "appInfo_updateText";

    /**
     * On/off switches for the three stamp parts; scheduleOrCancelJob reads the first three,
     * treating a missing value as off.
     */
    public static String toggleDateTimeKey = "toggle_date_time";
    public static String toggleSignatureKey = "toggle_signature";
    public static String toggleGpsKey = "toggle_gps";
    /**
     * Preference keys for the stamp notification toggle and for whether the toggle instruction
     * dialog is open.
     */
    public static String toggleStampNotificationKey = "toggle_stamp_notification";
    public static String toggleInstructionDialogOpenKey = "is_toggle_instruction_dialog_open";


    //Date style options
    public static String[] dateFormatOptions = new String[]{
            "-",        /*0*/
            "yy",       /*1*/
            "yyyy",     /*2*/
            "MM",       /*3*/
            "MMM",      /*4*/
            "MMMM",     /*5*/
            "d",        /*6*/
            "dd",       /*7*/
            "d th",     /*8*/
            "EEE",      /*9*/
            "EEEE"      /*10*/
    };

    //Date Divider Options.
    public static String[] dateDividerOptions = new String[]{
            "-",    /*0*/
            ".",    /*1*/
            ", ",   /*2*/
            "/",    /*3*/
            " "     /*4*/
    };

    //Time format options
    public static String[] timeFormatOptions = new String[]{
            "-",    /*0*/
            "12Hrs",    /*1*/
            "24Hrs" /*2*/
    };

    //Time style options
    public static String[] timeStyleOptions = new String[]{
            "-",
            "hh:mm aaa",
            "HH:mm"
    };

    //Defaults
    public static int dateFormatDefaultIndex = 9;
    public static int dateDividerDefaultIndex = 7;
    public static int timeFormatDefaultIndex = 4;
    public static int timeStyleDefaultIndex = 2;

    //Date Format Keys
    public static String dateFormatKey1 = "date_time_format_date_1";
    /**
     * Preference keys for the four date parts the user arranges into a pattern.
     */
    public static String dateFormatKey2 = "date_time_format_date_2";
    public static String dateFormatKey3 = "date_time_format_date_3";
    public static String dateFormatKey4 = "date_time_format_date_4";

    //Date Format Style
    public static int dateFormatStyleIndex = 2;
    /**
     * Current selections for date style, divider and time style.
     */
    public static int dateDividerIndex = 0;
    public static int timeStyleIndex = 0;

    //Keys
    public static String dateDividerKey1 = "date_time_format_divider_1";
    /**
     * Preference keys for the dividers placed between the date parts.
     */
    public static String dateDividerKey2 = "date_time_format_divider_2";
    public static String dateDividerKey3 = "date_time_format_divider_3";

    //Time Format keys
    public static int timeFormatIndex = 1;
    /**
     * Preference key for the time part of the pattern.
     */
    public static String timeKey1 = "date_time_format_time_1";

    //date time format key
    public static String dateTimeFormatKey = "date_time_format";

    //Signature format key
    public static String signatureFormatKey = "signature_format";

    //gpsSelectedOptionKey
    public static String gpsSelectedOptionKey = "gpsSelectedOption";

    //Location latitude longitude key
    public static String locationLatLongKey = "location_latlong";
    /**
     * Preference keys for how the location line is built: coordinates, named areas, or manual
     * text.
     */
    public static String locationAreaCityStateCountryKey = "location_area_city_state_country";
    public static String locationAreaManualKey = "location_area_manual";

    //Location address format key
    public static String locationAddressFormatKey = "location_address_format";

    //Selected area city state country
    public static String selectedAreaCheckKey = "is_selected_area_chk";
    /**
     * Checkbox states that getLocationText reads when it is given an empty option string, to
     * choose which address parts to include.
     */
    public static String selectedCityCheckKey = "is_selected_city_chk";
    public static String selectedStateCheckKey = "is_selected_state_chk";
    public static String selectedCountryCheckKey = "is_selected_country_chk";

    /**
     * Preference keys for the manual location text and whether it is selected.
     */
    public static String locationAreaManualTextKey = "location_area_manual_text";
    public static String selectedAreaManualCheckKey = "is_selected_area_manual_chk";

    //Gps lat long format key
    public static String gpsLatLongFormatKey = "gps_lat_long_format";

    //gps latlong formate selection key
    public static String selectedGpsFormatIndexKey = "selected_gps_format_index";

    //text size preferences keys
    public static String sizeDateTimeKey = "size_date_time";
    /**
     * Text size preference keys for the signature and GPS stamps.
     */
    public static String sizeSignatureKey = "size_signature";
    public static String sizeGpsKey = "size_gps";

    //Style Index Setting
    public static String dateTimeStyleIndexKey = "date_time_style_index";
    /**
     * Style index preference keys for the signature and GPS stamps.
     */
    public static String signatureStyleIndexKey = "signature_style_index";
    public static String gpsStyleIndexKey = "gps_style_index";

    //Text Position Setting
    public static String dateTimeTextPositionKey = "date_time_text_position";
    /**
     * Position preference keys for the signature and GPS stamps.
     */
    public static String signatureTextPositionKey = "signature_text_position";
    public static String gpsTextPositionKey = "gps_text_position";

    //Text Margin Setting Keys
    public static String dateTimeMarginVKey = "date_time_text_margine_v";
    /**
     * Horizontal margin for the date-time stamp, paired with the vertical key above.
     */
    public static String dateTimeMarginHKey = "date_time_text_margine_h";

    /**
     * Vertical and horizontal margin preference keys for the signature stamp.
     */
    public static String signatureMarginVKey = "signature_text_margine_v";
    public static String signatureMarginHKey = "signature_text_margine_h";

    /**
     * Vertical and horizontal margin preference keys for the GPS stamp.
     */
    public static String gpsMarginVKey = "gps_text_margine_v";
    public static String gpsMarginHKey = "gps_text_margine_h";

    //Text Color Setting
    public static String colorDateTimeKey = "color_date_time";
    /**
     * Color preference keys for the signature and GPS stamps, stored in the "a,r,g,b" form that
     * toColor reads.
     */
    public static String colorSignatureKey = "color_signature";
    public static String colorGpsKey = "color_gps";

    //Font download
    public static String fontDownloadOpenOnceKey = "is_font_download_open_once";
    /**
     * Holds the file name of the font being fetched. downloadFonts sets it before each file and
     * clears it to an empty string only after the last file of a batch. collectMissingFonts uses
     * it to queue an interrupted file again.
     */
    public static String currentDownloadingFontKey = "current_downloaging_font";
    /**
     * Stays false while a batch runs or while any font is missing, and becomes true only once the
     * last file of a batch is written.
     */
    public static String allFontsDownloadedKey = "is_all_font_downloaded";


    //Server base Url
    public static String serverBaseUrl = System.getProperty("server.url", "http://203.0.113.10/AutoPhotoStamper/");

    //Important urls
    public static String fontsUrl = serverBaseUrl + "fonts/";
    /**
     * Built from serverBaseUrl when the class initialises, so a later change to serverBaseUrl or
     * to the system property does not reach these URLs.
     */
    public static String sdcardPermissionHintUrl = serverBaseUrl + "drawables/img_sdcard_permission_hint.png";
    public static String updateCheckerUrl = serverBaseUrl + "update_checker.php";

    //gps is open first time key
    public static String gpsOpenFirstTimeKey = "is_gps_open_first_time";

    //SelectTemplate
    public static String selectStampTitle = "Select Stamp";
    /**
     * Bundle key and display labels used when choosing which stamp to edit.
     */
    public static String bundleStampNameKey = "bundle_stamp_name";
    public static String dateTimeLabel = "Date Time";
    public static String signatureLabel = "Signature";
    public static String gpsLabel = "GPS";

    //dialog open key
    public static String dialogOpenKey = "is_dialog_open";

    //Previous clicked file information
    public static String previousFileUriKey = "previous_file_uri";
    /**
     * Preference key for the name of the last file handled; the URI key above is its pair.
     */
    public static String previousFileNameKey = "previous_file_name";


    /**
     * The result of the latest isOnline call.
     */
    static Boolean isOnlineFlag = false;
    /**
     * Download counters written on the background thread in doInBackground and read on the UI
     * thread when progress is shown. The index is zero-based, so the title reads "0/3" while the
     * first of three files is downloading.
     */
    public static int fontDownloadIndex = 0;
    public static int fontDownloadTotal = 0;
    public static String logTag = "Helper--";
    /**
     * The value formatCoordinates treats as "no fix". It is compared through Double.compare after
     * unboxing, so only an exact 0.0 matches.
     */
    public static Double zeroCoordinate = 0.0;


    //return date format group of current format
    public static int dateFormatGroup(int dateFormatStyle) {
        // Maps an index into dateFormatOptions to its group: 0 none, 1 year, 2 month, 3 day, 4
        // weekday. For example, index 5 ("MMMM") gives 2. Any index outside 0 to 10 falls through
        // the switch and gives 0.
        int dateFormatGroup = 0;
        switch (dateFormatStyle) {
            case 0:
                dateFormatGroup = 0;
                break;
            case 1:
            case 2:
                dateFormatGroup = 1;
                break;
            case 3:
            case 4:
            case 5:
                dateFormatGroup = 2;
                break;
            case 6:
            case 7:
            case 8:
                dateFormatGroup = 3;
                break;
            case 9:
            case 10:
                dateFormatGroup = 4;
                break;
        }

        return dateFormatGroup;
    }

    //Convert string to color
    public static int toColor(Context context, String value) {
        int color;
        // The value must have at least four comma-separated integers, in the order alpha, red,
        // green, blue. Each must be between 0 and 255 so that it formats to exactly two hex
        // digits, which parseColor reads as AARRGGBB. For example, "255,0,128,0" becomes
        // "#ff008000", an opaque green.
        String[] values = value.split(",");
        int a = Integer.parseInt(values[0]);
        int r = Integer.parseInt(values[1]);
        int g = Integer.parseInt(values[2]);
        int b = Integer.parseInt(values[3]);
        color = Color.parseColor(String.format("#%02x%02x%02x%02x", a, r, g, b));
        return color;
    }

    //get notification builder
    public static Notification buildNotification(Context context, PendingIntent buildIntent, Notification notification, String title, String content) {
        // API 21 and above get the round launcher icon and the accent color; older versions get
        // the plain icon with no color. The content goes through Html.fromHtml and is then joined
        // with "", which turns the styled result into a plain String. Tags are therefore stripped
        // and entities decoded, but no bold or other styling reaches the notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setColor(context.getResources().getColor(R.color.colorPrimary2))
                    .setContentTitle(title)
                    .setContentText("" + Html.fromHtml(content + ""))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("" + Html.fromHtml(content + "")))
                    .setAutoCancel(true)
                    .setContentIntent(buildIntent).build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText("" + Html.fromHtml(content + ""))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("" + Html.fromHtml(content + "")))
                    .setAutoCancel(true)
                    .setContentIntent(buildIntent).build();
        }

        // Returns the newly built notification; whatever value was passed in as the notification
        // parameter is never read.
        return notification;
    }

    //load Font
    public static Typeface loadFont(Context context, String fontFile, String asset) {
        Typeface typeface = null;
        // A downloaded copy in filesDir/font takes priority. The asset path is used only when that
        // file is absent, so the asset must exist for every font that may not have been
        // downloaded.
        File mydir = new File(context.getFilesDir(), "font/" + fontFile);
        if (mydir.exists()) {
            typeface = Typeface.createFromFile(mydir);
        }

        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), asset);

        return typeface;
    }

    /**
     * Format Lat Long String and return.
     *
     * @param context Context of Activity
     * @param type 0 for decimal,1 for degree-minute,2 for degree-minute-seconds
     * @param lat Latitude
     * @param lon Longitude
     * @return string
     */
    public static String formatCoordinates(Context context, int type, double lat, double lon, boolean checkForZero) {
        String latitudeDirection;
        String longitudeDirection;

        String latitudeInDegrees;
        String longitudeInDegrees;

        StringBuilder returnLatitude = new StringBuilder();
        StringBuilder returnLongitude = new StringBuilder();
        String locationStr = "";

        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

        // With checkForZero set, a point whose latitude and longitude are both exactly 0 yields
        // the string "0" instead of coordinates. Without the flag, 0,0 is formatted like any other
        // point, as "0° N 0° E" in decimal form.
        if (!checkForZero || Double.compare(lat, zeroCoordinate) != 0 || Double.compare(lon, zeroCoordinate) != 0) {

            // Type 0, and any type other than 1 or 2, uses decimal degrees. Only the magnitude is
            // formatted; the sign becomes a hemisphere letter further down.
            if (type == 0) {

                //Decimal Formart
                DecimalFormat df = new DecimalFormat("###.#####");
                // The pattern keeps at most five fraction digits and drops trailing zeros. For
                // example, -33.86882 gives "33.86882" and 151.209296 gives "151.2093". The default
                // locale's decimal separator is used.
                String convertedLat = df.format(Math.abs(lat));
                String convertedLon = df.format(Math.abs(lon));

                latitudeInDegrees = convertedLat + "°";
                longitudeInDegrees = convertedLon + "°";

                returnLatitude.append(latitudeInDegrees);
                returnLongitude.append(longitudeInDegrees);

            } else if (type == 1) {

                //Degree Minutes
                String latitudeformat = Location.convert(Math.abs(lat), Location.FORMAT_MINUTES);
                String longitudeformat = Location.convert(Math.abs(lon), Location.FORMAT_MINUTES);

                String[] conLatitude = latitudeformat.split(":");
                String[] conLongitude = longitudeformat.split(":");

                latitudeInDegrees = conLatitude[0] + "° " + conLatitude[1] + "'";
                longitudeInDegrees = conLongitude[0] + "° " + conLongitude[1] + "'";

                returnLatitude.append(latitudeInDegrees);
                returnLongitude.append(longitudeInDegrees);
            } else if (type == 2) {

                // FORMAT_SECONDS yields "degrees:minutes:seconds". For example, 33.86882 gives 33
                // degrees, 52 minutes and about 7.752 seconds, shown as 33° 52' 7.752".
                String latitudeformat = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS);
                String longitudeformat = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS);

                String[] conLatitude = latitudeformat.split(":");
                String[] conLongitude = longitudeformat.split(":");

                latitudeInDegrees = conLatitude[0] + "° " + conLatitude[1] + "' " + conLatitude[2] + "\"";
                longitudeInDegrees = conLongitude[0] + "° " + conLongitude[1] + "' " + conLongitude[2] + "\"";

                returnLatitude.append(latitudeInDegrees);
                returnLongitude.append(longitudeInDegrees);
            } else {
                //Decimal Formart
                DecimalFormat df = new DecimalFormat("###.#####");
                String convertedLat = df.format(Math.abs(lat));
                String convertedLon = df.format(Math.abs(lon));

                latitudeInDegrees = convertedLat + "°";
                longitudeInDegrees = convertedLon + "°";

                returnLatitude.append(latitudeInDegrees);
                returnLongitude.append(longitudeInDegrees);
            }

            // The hemisphere comes from the sign of the original value, because the numbers above
            // use absolute values; 0 counts as N or E.
            if (lat < 0) latitudeDirection = " S";
            else latitudeDirection = " N";

            if (lon < 0) longitudeDirection = " W";
            else longitudeDirection = " E";

            returnLatitude.append(latitudeDirection);
            returnLongitude.append(longitudeDirection);

            // The latitude and its letter, a space, then the longitude and its letter. For
            // example, "33.86882° S 151.2093° E".
            locationStr = returnLatitude + " " + returnLongitude;
        } else {
            locationStr = "0";
        }

        return locationStr;
    }

    //Get Current Location Address
    public static String getLocationText(Context context, String areaOptions, double stampLatitude, double stampLongitude) {

        String countryName = "";
        String stateName = "";
        String cityName = "";
        String areaName = "";

        String appendText = "";
        String strLoc = "";
        String strLocBackUp = "";

        //Check for internet connection is on or off
        if (isOnline(context)) {

            // Reverse geocoding happens only when isOnline is true and the GPS provider is
            // enabled. Every other path returns the display name of the network country ISO code,
            // so "fr" gives "France" in an English locale. When the code is empty, the result is
            // an empty string.
            LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one address. An empty result leaves all four names as empty
                    // strings, which later triggers the country fallback.
                    List<Address> addresses = geocoder.getFromLocation(stampLatitude, stampLongitude, 1);
                    if (addresses.size() != 0) {
                        // Concatenating with "" turns a null field into the text "null"; this is
                        // why each check below compares against "null" as well as against empty.
                        areaName = "" + addresses.get(0).getSubLocality();

                        cityName = "" + addresses.get(0).getLocality();
                        // When the locality is missing, the sub-admin area is used as the city
                        // instead.
                        if (cityName.equals("null") || cityName.equals("")) {
                            cityName = "" + addresses.get(0).getSubAdminArea();
                        }

                        stateName = "" + addresses.get(0).getAdminArea();
                        countryName = "" + addresses.get(0).getCountryName();
                    }
                } catch (IOException e) {
                    // An I/O failure from the geocoder also falls back to the network country
                    // name.
                    e.printStackTrace();
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return new Locale("", tm.getNetworkCountryIso()).getDisplayCountry() + "";
                } catch (NullPointerException e) {
                    // A null pointer thrown while geocoding also ends in the network country name.
                    e.printStackTrace();
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return new Locale("", tm.getNetworkCountryIso()).getDisplayCountry() + "";
                }

                // A non-empty option string selects parts by whether it contains the localized
                // area, city, state or country label. An empty string selects them from the four
                // stored checkbox preferences instead. Either way the order is area, city, state,
                // country, and each included part is followed by ", ".
                if (areaOptions.trim().toString().length() > 0) {
                    if (areaOptions.contains(context.getResources().getString(R.string.txt_area)) && !areaName.toString().trim().equalsIgnoreCase("")) {
                        if (!areaName.equalsIgnoreCase("null")) {
                            strLoc += areaName + ", ";
                        }
                    }
                    if (areaOptions.contains(context.getResources().getString(R.string.txt_city)) && !cityName.toString().trim().equalsIgnoreCase("")) {
                        if (!cityName.equalsIgnoreCase("null")) {
                            strLoc += cityName + ", ";
                        }
                    }
                    if (areaOptions.contains(context.getResources().getString(R.string.txt_state)) && !stateName.toString().trim().equalsIgnoreCase("")) {
                        if (!stateName.equalsIgnoreCase("null")) {
                            strLoc += stateName + ", ";
                        }
                    }
                    if (areaOptions.contains(context.getResources().getString(R.string.txt_country)) && !countryName.toString().trim().equalsIgnoreCase("")) {
                        if (!countryName.equalsIgnoreCase("null")) {
                            strLoc += countryName + ", ";
                        }
                    }
                } else {
                    // These checkbox preferences decide which parts are included when no option
                    // string was passed.
                    if (Prefs.getBoolean(context, selectedAreaCheckKey) && !areaName.toString().trim().equalsIgnoreCase("")) {
                        if (!areaName.equalsIgnoreCase("null")) {
                            strLoc += areaName + ", ";
                        }
                    }
                    if (Prefs.getBoolean(context, selectedCityCheckKey) && !cityName.toString().trim().equalsIgnoreCase("")) {
                        if (!cityName.equalsIgnoreCase("null")) {
                            strLoc += cityName + ", ";
                        }
                    }
                    if (Prefs.getBoolean(context, selectedStateCheckKey) && !stateName.toString().trim().equalsIgnoreCase("") && !stateName.equalsIgnoreCase("null")) {
                        if (!stateName.equalsIgnoreCase("null")) {
                            strLoc += stateName + ", ";
                        }
                    }
                    if (Prefs.getBoolean(context, selectedCountryCheckKey) && !countryName.toString().trim().equalsIgnoreCase("")) {
                        if (!countryName.equalsIgnoreCase("null")) {
                            strLoc += countryName + ", ";
                        }
                    }
                }

                // Removes the final ", ". For example, "Lyon, France, " becomes "Lyon, France".
                // When no part was included, the network country name is returned instead.
                if (strLoc.length() > 0 && strLoc.charAt(strLoc.length() - 1) == ' ')
                    strLocBackUp = strLoc.substring(0, strLoc.length() - 2);
                else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return new Locale("", tm.getNetworkCountryIso()).getDisplayCountry() + "";
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return new Locale("", tm.getNetworkCountryIso()).getDisplayCountry() + "";
            }
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return new Locale("", tm.getNetworkCountryIso()).getDisplayCountry() + "";
        }

        // Returns the joined address parts.
        return appendText + strLocBackUp;
    }

    //Collect Missing Fonts
    public static ArrayList<String> collectMissingFonts(Context context, ArrayList<String> fontDownloadNewList, String[] fontFileNames) {

        //Font files directory
        File dirFontDir = new File(context.getFilesDir(), "font");

        // Every name in the given array whose file is absent from filesDir/font is queued as
        // fontsUrl plus the name. The caller's list is appended to and returned as the same
        // object, so any entries it already held are kept.
        for (String fontFileName : fontFileNames) {
            //Font File
            File file = null;
            try {
                file = new File(dirFontDir, fontFileName);
            } catch (Exception exp) {
            }

            if (file != null && file.exists() == false) {
                fontDownloadNewList.add(fontsUrl + fontFileName);
            }
        }

        //Set Flag
        if (fontDownloadNewList.size() > 0) {
            // Any missing file clears the all-downloaded flag, which forces the re-queue check
            // below.
            Prefs.putBoolean(context, StampUtils.allFontsDownloadedKey, false);
        }

        // While the flag is false, the file recorded as currently downloading is queued again. Its
        // file on disk, which may be partly written, is deleted so that the next download writes a
        // fresh copy. When no name is recorded, nothing is added here.
        if (Prefs.getBooleanOrDefault(context, StampUtils.allFontsDownloadedKey, false) == false) {
            //Current downloading font file
            String currentDownloadingFontName = Prefs.getString(context, StampUtils.currentDownloadingFontKey, "");
            if (currentDownloadingFontName.trim().toString().length() != 0) {

                File downloadingFontFile = null;
                try {
                    downloadingFontFile = new File(dirFontDir, currentDownloadingFontName);
                } catch (Exception exp) {
                }

                //Add current downloading file to download list
                fontDownloadNewList.add(fontsUrl + currentDownloadingFontName);

                if (downloadingFontFile != null && downloadingFontFile.exists() == true) {
                    downloadingFontFile.delete();
                }
            }
        }

        return fontDownloadNewList;
    }

    //Dismiss Progress Dialog
    public static void dismissFontProgress() {
        // Closes the dialog from showProgressDialog. The font download dialog is separate and
        // closes in the download task's completion callback.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //applyFont
    public static void applyFont(Context context, TextView textView, String fontName) {
        // The typeface is changed only when the downloaded file exists; otherwise the view keeps
        // its current typeface.
        File dirFontDir = new File(context.getFilesDir(), "font/" + fontName);
        if (dirFontDir.exists()) {
            textView.setTypeface(Typeface.createFromFile(dirFontDir));
        }
    }

    //Copy input stream to output stream
    public static void copyStream(Context context, InputStream input, OutputStream output) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
        // owns both.
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    //Download Font Files
    public static void downloadFonts(final Context context, ArrayList<String> fontDownloadNewList) {
        // onPreExecute shows the dialog on the UI thread. doInBackground fetches the URLs one
        // after another on a worker thread. Progress and completion are delivered back on the UI
        // thread.
        class FontDownloadTask extends AsyncTask<ArrayList<String>, Integer, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDownloadDialog(context);
            }

            @Override
            protected String doInBackground(ArrayList<String>... arrayLists) {

                int count;

                try {

                    // Only the first list passed to execute is read.
                    for (int i = 0; i < arrayLists[0].size(); i++) {
                        String urlPath = arrayLists[0].get(i);
                        // The destination file name is the last path segment of the URL. For
                        // example, ".../fonts/DT_rock.TTF" gives "DT_rock.TTF".
                        String[] urlSplit = urlPath.split("/");

                        String destFileName = urlSplit[urlSplit.length - 1];

                        // The flags and the current name are written before each file, so a
                        // process death midway leaves the name recorded for collectMissingFonts to
                        // queue again.
                        fontDownloadIndex = i;
                        fontDownloadTotal = arrayLists[0].size();

                        //Set Flag
                        Prefs.putBoolean(context, allFontsDownloadedKey, false);

                        //Set Current Downloading Font Name
                        Prefs.putString(context, currentDownloadingFontKey, destFileName);

                        //Font Download Code
                        URL url = new URL(arrayLists[0].get(i));
                        // This connection supplies only the content length; openStream below opens
                        // a second connection for the body.
                        URLConnection conection = url.openConnection();
                        conection.connect();

                        // this will be useful so that you can show a tipical 0-100% progress bar
                        int lenghtOfFile = conection.getContentLength();

                        // download the file; both streams are closed on failure as well
                        try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                             OutputStream output = new FileOutputStream(
                                     context.getFilesDir().toString() + "/font/" + destFileName)) {

                            // The file is written to filesDir/font/<name>. FileOutputStream does
                            // not create missing directories, so that directory must already
                            // exist.
                            byte data[] = new byte[1024];

                            // A long total keeps total * 100 from overflowing on large files.
                            long total = 0;

                            // The percentage is per file and is published only when the server
                            // reports a length. For example, 40960 bytes out of 81920 publishes
                            // 50; an unknown length (-1) publishes nothing.
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                if (lenghtOfFile > 0)
                                    publishProgress((int) (total * 100 / lenghtOfFile));


                                // writing data to file
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }

                        // Only after the last file succeeds are the flags set to done and the
                        // current name cleared.
                        if (i == arrayLists[0].size() - 1) {
                            //Set Flag
                            Prefs.putBoolean(context, allFontsDownloadedKey, true);
                            //Set Current Downloading Font Name
                            Prefs.putString(context, currentDownloadingFontKey, "");
                        }

                    }
                } catch (Exception e) {
                }
                // Any exception stops the remaining files silently. The flag stays false and the
                // failing file's name stays recorded, so the next collectMissingFonts queues it
                // again.
                return null;
            }

            /**
             * Runs on the UI thread from onProgressUpdate and reads the counters the worker last
             * wrote.
             */
            protected void publishDownloadProgress(Integer... progress) {
                fontProgressDialog.setProgress(progress[0]);
                fontProgressDialog.setTitle("Downloading.. " + fontDownloadIndex + "/" + fontDownloadTotal);
            }

            /**
             * Called from onPostExecute, whether the batch completed or stopped on an exception.
             */
            protected void onDownloadFinished(String result) {
                if (fontProgressDialog != null) {
                    fontProgressDialog.dismiss();
                }
            }

            /**
             * Forwards values sent by publishProgress to the dialog update.
             */
            @Override
            protected void onProgressUpdate(Integer... values) {
                publishDownloadProgress(values);
            }

            /**
             * Forwards the end of the task to the dialog cleanup.
             */
            @Override
            protected void onPostExecute(String s) {
                onDownloadFinished(s);
            }
        }

        // AsyncTask must be started from the UI thread, and its onPreExecute also shows a dialog,
        // so callers need a UI-thread Context such as an Activity.
        FontDownloadTask fontDownloadTask = new FontDownloadTask();
        fontDownloadTask.execute(fontDownloadNewList);
    }

    //Check Overlay Permission
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 the overlay permission is granted at install time, so the result is true
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Returns false only when no activity handles the intent; other exceptions reach the caller.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    //Get Ordinal Suffix
    public static String ordinalSuffix(int n) {
        // 11 to 13 take "th"; any other number goes by its last digit. For example, 1 gives "st",
        // 2 "nd", 3 "rd", 11 "th", 22 "nd" and 31 "st".
        return (n >= 11 && n <= 13) ? "th" :
                (n % 10 == 1) ? "st" :
                        (n % 10 == 2) ? "nd" :
                                (n % 10 == 3) ? "rd" : "th";
    }

    //Get ImageLoader
    public static void initImageLoader(Context context) {
        // Lazy and one-time: later calls keep the first loader, whatever context they pass.
        if (imageLoader == null) {
            imageLoader = RequestManager.getInstance(context).getImageLoader();
        }
    }

    //Copy Assets to Directory
    public static void copyAssetsToDir(Context context, String destinationDir) {
        // Copies each entry at the top level of the app's assets into destinationDir, skipping
        // names that already exist there, so existing files are never overwritten.
        AssetManager assetManager = context.getAssets();

        String[] files = null;
        try {
            // When the asset list cannot be read, nothing is copied.
            files = assetManager.list("");
        } catch (IOException e) {
        }

        if (files != null) {
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;

                File file = null;
                try {
                    file = new File(destinationDir, filename);
                } catch (Exception e) {
                }

                if (file != null && !file.exists()) {
                    try {

                        in = assetManager.open(filename);
                        File outFile = new File(destinationDir, filename);
                        out = new FileOutputStream(outFile);
                        copyStream(context, in, out);
                    } catch (IOException e) {
                        // A failed copy deletes the destination file, so a partly written file
                        // does not count as present on the next run.
                        file.delete();
                    } finally {
                        // Both streams are closed whether the copy succeeded or failed.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                }
            }
        }
    }

    //showMessageDialog
    public static void showMessageDialog(final Context context, String title, String message) {
        // The dialog layout is built in code. Any exception while building or showing it is
        // ignored, and then no dialog appears.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            LinearLayout linear = new LinearLayout(context);
            linear.setGravity(Gravity.CENTER);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setPadding(20, 40, 20, 40);
            LinearLayout.LayoutParams llr = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams llr2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView txtTitle = new TextView(context);
            TextView txtMessage = new TextView(context);

            txtTitle.setTextSize(20);
            txtMessage.setTextSize(18);

            txtTitle.setGravity(Gravity.LEFT);
            txtMessage.setGravity(Gravity.LEFT);

            txtTitle.setText(title);
            txtMessage.setText(message);
            // These calls replace the 20 and 18 set above. getDimension returns pixels, and
            // setTextSize(float) reads its argument as sp.
            txtTitle.setTextSize(context.getResources().getDimension(R.dimen.no_internet_title));
            txtMessage.setTextSize(context.getResources().getDimension(R.dimen.no_internet_desc));
            txtTitle.setPadding(10, 10, 10, 10);
            txtMessage.setPadding(10, 5, 5, 5);

            llr.setMargins(5, 0, 5, 0);
            llr2.setMargins(0, 0, 0, 0);

            txtTitle.setTypeface(null, Typeface.BOLD);
            txtTitle.setTextColor(Color.parseColor("#FF515151"));
            txtMessage.setTextColor(Color.parseColor("#FF757575"));

            linear.addView(txtTitle);
            linear.addView(txtMessage);
            alert.setView(linear);
            // Not cancelable, so only the OK button closes the dialog.
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        } catch (Exception exp) {
        }
    }

    //Load Font File
    public static Typeface loadFontFile(Context context, String fileName) {
        // Returns null when the font has not been downloaded or cannot be loaded. Unlike loadFont
        // there is no asset fallback, so callers must handle null.
        Typeface typeface = null;
        File fontFile = new File(context.getFilesDir(), "font/" + fileName);
        if (fontFile.exists() == true) {
            try {
                typeface = Typeface.createFromFile(fontFile);
            } catch (Exception exp) {
            }
        }
        return typeface;
    }

    //Method to check for internet connection
    public static Boolean isOnline(Context context) {
        // The result of NetworkChecker.isConnected is also kept in isOnlineFlag.
        networkChecker = new NetworkChecker(context);
        isOnlineFlag = networkChecker.isConnected();

        return isOnlineFlag;
    }

    //Get Current formatted date
    public static String getCurrentDate(Context context) {
        // Create a DateFormatter object for displaying date in specified format.
        //get the date and time
        Calendar calendar = Calendar.getInstance();


        //format the time
        SimpleDateFormat df;
        // The suffix is worked out from today's day of the month, so it matches the date being
        // formatted.
        String ordinalSuffix = StampUtils.ordinalSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        // Stored patterns use backticks as quote marks. Turning them into apostrophes, expanding
        // "d th" into d plus a quoted suffix, and then removing "''" merges neighbouring quoted
        // runs. For example, "d th`/`MMM" on day 22 becomes "d'nd''/'MMM" and then "d'nd/'MMM",
        // which prints "22nd/" followed by the month abbreviation. The default pattern prints a
        // short weekday, then day-month-year, then 12-hour time.
        String dateFormat = Prefs.getString(context, StampUtils.dateTimeFormatKey, StampUtils.defaultDateTimeFormat).replace("`", "'").replace("d th", "d'" + ordinalSuffix + "'").replace("''", "");
        // SimpleDateFormat uses the default locale for month and weekday names and for am/pm.
        df = new SimpleDateFormat(dateFormat);
        return df.format(calendar.getTime());
    }

    //Show progress dialog
    public static void showProgressDialog(Context context, String message) {
        // Replaces the shared dialog reference. Errors from show are ignored, and then no dialog
        // appears.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    //Show Download Dialog
    public static void showDownloadDialog(Context context) {
        // A horizontal 0-100 bar that matches the per-file percentages the download task
        // publishes.
        fontProgressDialog = new ProgressDialog(context);
        fontProgressDialog.setTitle("Downloading..");
        fontProgressDialog.setMessage(context.getResources().getString(R.string.txt_download_font));
        fontProgressDialog.setIndeterminate(false);
        fontProgressDialog.setMax(100);
        fontProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fontProgressDialog.setCancelable(false);
        // The negative button only hides the dialog; the download keeps running in the background.
        fontProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.txt_do_in_background), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        fontProgressDialog.show();
    }

    //Schedule or cancel job
    public static void scheduleOrCancelJob(Context context) {
        // On Android N and later, any of the three toggles being on keeps the watch job scheduled,
        // and all three off cancels it. A toggle that was never stored counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isDateTimeOn = Prefs.getBooleanOrDefault(context, StampUtils.toggleDateTimeKey, false);
            boolean isSignatureOn = Prefs.getBooleanOrDefault(context, StampUtils.toggleSignatureKey, false);
            boolean isGpsOn = Prefs.getBooleanOrDefault(context, StampUtils.toggleGpsKey, false);

            if (isDateTimeOn || isSignatureOn || isGpsOn) {
                scheduleJob(context);
            } else {
                cancelJob(context);
            }
        }
    }

    //Schedule job AndroidN
    public static void scheduleJob(Context context) {
        // Uses job id 0, so scheduling again replaces the existing job with that id. The job fires
        // for changes anywhere under the external images URI, descendants included, within at most
        // 2000 ms. A content-trigger job runs once per schedule, so watching continues only if it
        // is scheduled again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                if (jobScheduler != null) {
                    JobInfo.Builder builder = new JobInfo.Builder(0,
                            new ComponentName(context, JobSchedulerService.class));
                    builder.setTriggerContentMaxDelay(2000);
                    builder.addTriggerContentUri(
                            new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
                    // Any failure while scheduling is printed and otherwise ignored.
                    jobScheduler.schedule(builder.build());
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    //Cancel scheduled job AndroidN
    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                if (jobScheduler != null) {
                    // cancelAll removes every job this app has scheduled, not just id 0.
                    jobScheduler.cancelAll();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    //General methods like sharing the app,rating and other.

    //Share the app
    public static void shareApp(Context context) {
        // Shows a chooser with the app name as subject and the share text as body. Any failure is
        // ignored.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_txt));
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_intentName)));
        } catch (Exception e) {
        }
    }

    //rate the application in the play store
    public static void rateApp(Context context) {
        // Only when online: it first tries the store's market URI, then the store's web page, and
        // shows a toast if neither opens. When offline it shows the offline message instead.
        final String appPackageName = context.getPackageName();// getPackageName() from Context or Activity object
        if (isOnline(context)) {
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
            rateAppIntent.setData(Uri.parse("market://details?id=" + appPackageName));
            // The web URL is tried only when no app handles the market URI.
            if (!startActivitySafely(context, rateAppIntent)) {
                // We failed to start a Marker intent, try another way
                rateAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                if (!startActivitySafely(context, rateAppIntent)) {
                    // We failed to launch the browser
                    Toast.makeText(context, context.getResources().getString(R.string.rate_app_not_open), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.offline_message), Toast.LENGTH_LONG).show();
        }
    }

}
