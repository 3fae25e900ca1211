/*
 * Runs the settings screen: four tappable rows for granting external SD card access, rating the
 * app, sharing it and opening the privacy policy. The SD card row shows a hint dialog with a
 * remote picture, and its OK button opens the system folder-tree picker. onActivityResult checks
 * that the picked tree is the root of a non-primary volume, then takes a persistable read/write
 * grant and saves the tree URI in Prefs. If no app can handle the picker, showRootWarning records
 * that fact in Prefs and explains that writing needs root.
 */
package com.obnerio.autostamperfull;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout sdcardPermissionLayout, rateAppLayout, shareAppLayout,privacyPolicyLayout;
    ContentResolver contentResolver;
    public final int storageRequestCode = 101;
    public final int overlayRequestCode = 102;
    /**
     * Kept in a field so the OK listener, which is created before the dialog is built, can dismiss
     * it. It is assigned before show(), so it is set by the time OK can be tapped.
     */
    AlertDialog hintDialog = null;

    /**
     * The ids only resolve after setContentView, which is why onCreate calls this after inflating
     * the layout.
     */
    private void bindViews() {
        sdcardPermissionLayout = (LinearLayout) findViewById(R.id.lay_sdcard_permission);
        rateAppLayout = (LinearLayout) findViewById(R.id.lay_rate_app);
        shareAppLayout = (LinearLayout) findViewById(R.id.lay_share_app);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.lay_privacy_policy);
    }

    private void onViewsReady() {

    }

    /**
     * All four rows share this activity as their listener, and onClick(View) tells them apart by
     * view id.
     */
    private void setClickListeners() {
        sdcardPermissionLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user leaves it only through OK. OK either
     * opens the tree picker or falls back to the root warning. The picture shows a spinner until
     * it loads, and a bundled image plus an internet notice if it fails.
     */
    public void showHintDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle("Hint");
        builder.setCancelable(false);

        View dialogView = inflater.inflate(R.layout.hint_dialog, null);

        builder.setView(dialogView);
        // The image loader must exist before the image request and setImageUrl below read
        // StampUtils.imageLoader.
        StampUtils.initImageLoader(this);

        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.prog_bar);
        final TextView internetCheckText = (TextView) dialogView.findViewById(R.id.tv_check_internet);
        internetCheckText.setVisibility(View.GONE);

        final NetworkImageView hintImageView = (NetworkImageView) dialogView.findViewById(R.id.imageView1);

        ImageLoader.ImageListener imgImageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                // Volley's ImageLoader first calls onResponse with a null bitmap when the image is
                // not cached, then calls it again once loaded. The placeholder fills the gap, and
                // the progress bar stays until a real bitmap arrives.
                if (response.getBitmap() != null) {
                    hintImageView.setImageBitmap(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                } else {
                    hintImageView.setImageResource(R.drawable.hint_demo);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a failed load the bundled image replaces the remote one, the spinner stops,
                // and the notice asks the user to check their connection.
                hintImageView.setImageResource(R.drawable.hint_demo);

                progressBar.setVisibility(View.GONE);
                internetCheckText.setVisibility(View.VISIBLE);


            }
        };

        // Retrieves an image specified by the URL, displays it in the
        // UI.
        StampUtils.imageLoader.get(StampUtils.sdcardPermissionHintUrl, imgImageListener);
        // The NetworkImageView also loads the same URL through the shared loader, so the view is
        // driven both by this call and by the listener above.
        hintImageView.setImageUrl(StampUtils.sdcardPermissionHintUrl, StampUtils.imageLoader);

        LinearLayout btnOK = (LinearLayout) dialogView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask user to give write access to external SDcard

                try {
                    // The dialog is dismissed before the picker starts, and the picker's result
                    // comes back to onActivityResult under request code 10.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);

                    if (intent != null) {
                        hintDialog.dismiss();
                        startActivityForResult(intent, 10);
                    }
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed activity handles ACTION_OPEN_DOCUMENT_TREE. The
                    // warning is shown and the hint dialog is closed.
                    showRootWarning();
                    hintDialog.dismiss();
                }
            }
        });


        hintDialog = builder.create();
        // Any exception from show() is swallowed, so a failed show leaves the activity running
        // with no dialog.
        try{
        hintDialog.show();
        }catch (Exception e){

        }
    }


    /**
     * Stores a flag saying the tree picker was unavailable, together with the Android release
     * string it happened on. It then shows a message whose HTML link is made clickable.
     */
    public void showRootWarning() {
        String release = Build.VERSION.RELEASE;

        Prefs.putBoolean(SettingsActivity.this, StampUtils.noIntentAvailableKey, true);
        Prefs.putString(SettingsActivity.this,StampUtils.previousVersionKey, "" + release);


        // Html.fromHtml ignores the plain newline, so the visible line break comes from the br
        // tag.
        String message = "Your system forbids us from writing on external SD card(check https://code.google.com/p/android/issues/detail?id=67570), so We can only write on it after rooted.\n"
                + "<br><a href=\"http://www.androidcentral.com/root\">What is Root? and How to Root?</a>";
        final SpannableString s = new SpannableString(Html.fromHtml(message));

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle(getString(R.string.noIntentAvailable));
        builder.setMessage(s).setCancelable(false)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
        AlertDialog alert = builder.create();

        // The message TextView can only be found once the dialog has been shown, so setting
        // LinkMovementMethod has to come after show() for the link to respond to taps.
        try{
            alert.show();
        }catch (Exception e){

        }

        ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Handles only request code 10, the tree picker. A cancelled pick shows a toast. An accepted
     * pick is checked and then either saved or the picker is opened again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                // Tree document ids and persistable grants need API 21 (Lollipop) or higher, so on
                // older releases an accepted pick is ignored.
                if (Build.VERSION.SDK_INT > 20) {
                    // Application specific code to run on Lollipop (5.0) or above.

                    String docId = DocumentsContract.getTreeDocumentId(treeUri);
                    // A tree id has the form volume:path, and the limit of 2 keeps any further
                    // colons inside the path part.
                    String[] split = docId.split(":", 2);

                    // Only the root of a non-primary volume is accepted. For example, "ABCD-1234:"
                    // splits to ["ABCD-1234", ""] and passes, while "primary:" fails on the volume
                    // and "ABCD-1234:DCIM" fails on the non-empty path.
                    if (split.length == 2 && split[0].equals("primary") == false && split[1].length() == 0) {

                        // save the URI
                        contentResolver = getContentResolver();
                        // Gives write and read permission
                        contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);


                        // Saves both a granted flag and the tree URI string, so the grant taken
                        // above can be found by URI later.
                        Prefs.putBoolean(SettingsActivity.this, StampUtils.secondaryStoragePermissionKey, true);
                        Prefs.putString(SettingsActivity.this,StampUtils.storagePermissionKey,""+treeUri.toString());

                        Toast.makeText(SettingsActivity.this, "Permission Granted Successfully", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // A wrong folder reopens the picker under the same request code. The user
                        // keeps being asked until they pick a volume root or cancel.
                        Toast.makeText(
                                SettingsActivity.this,
                                "You should Choose External SDCard",
                                Toast.LENGTH_LONG).show();

                        try {
                            Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent2.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent2.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                            if (intent2 != null) {
                                startActivityForResult(intent2, 10);
                            }
                        } catch (ActivityNotFoundException e) {
                            showRootWarning();

                        }
                    }

                }
            } else {
                Toast.makeText(
                        SettingsActivity.this,
                        getResources().getString(R.string.txtPermissionNotGrantYet),
                        Toast.LENGTH_LONG).show();
            }
        }


    }


    /**
     * Dispatches taps from the four rows registered in setClickListeners. Any other id falls
     * through to default and is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // The SD card row does not open the picker itself. It shows the hint dialog, and that
            // dialog's OK button opens the picker.
            case R.id.lay_sdcard_permission:
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);


                    if (intent != null) {
                        showHintDialog();
                    }
                } catch (ActivityNotFoundException e) {
                    showRootWarning();
                }

                break;

            case R.id.lay_rate_app:

                StampUtils.rateApp(this);

                break;

            case R.id.lay_share_app:

                StampUtils.shareApp(this);

                break;

            case R.id.lay_privacy_policy:

                startActivity(new Intent(this,PrivacyPolicyActivity.class));

                break;


            default:
                break;
        }

    }

    /**
     * The layout has to be set before the toolbar and the rows are looked up. Click listeners are
     * attached last, after every row field is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.txt_title_settings));
        setSupportActionBar(toolbar);


        // Shows the up arrow, which onOptionsItemSelected maps to back navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindViews();
        onViewsReady();
        setClickListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true for every item, so any menu selection counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
