/*
 * Shows the splash screen: it displays the app version, copies assets into a private font folder,
 * then makes sure the app has the draw-over-other-apps permission before the intro animation runs.
 * When that permission is missing, the system settings screen is opened under request code 112,
 * and onActivityResult starts the animation whatever the user chose. The animation is a timed
 * chain of logo, blink and stamp effects driven by start offsets and delayed Handler posts. It
 * ends by opening MainActivity and finishing this activity.
 */
package com.obnerio.autostamperfull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnerio.autostamperfull.helper.StampUtils;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    int splashDelay = 20;

    /**
     * On API 23 and above this opens the system overlay-permission page for this package, and the
     * result returns to onActivityResult with the given code. On older releases nothing is
     * launched.
     */
    private void requestOverlayPermission(Activity ctx, int mRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String mPackageName = null;
            if (ctx == null) {
                mPackageName = getPackageName();
            } else {
                mPackageName = getPackageName();
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mPackageName));
            startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * Timeline, measured from the startAnimation calls at the end. 0–1500 ms: the logo drops in
     * with a bounce. 1500–1600 ms: the blink image scales up. 1600–2000 ms: the blink layout fades
     * in and then out. After that, the stamps appear and fade in 1500 ms later, and 500 ms after
     * their animation ends MainActivity opens.
     */
    private void startSplashAnimations() {

        /*Animations*/

        final ImageView logoImageViwew = (ImageView) findViewById(R.id.img_logo);

        final ImageView blinkImageViwew = (ImageView) findViewById(R.id.img_blink);

        final LinearLayout blinkLayout = (LinearLayout) findViewById(R.id.lay_blink);

        final RelativeLayout stampsLayout = (RelativeLayout) findViewById(R.id.lay_stamps);

        TextView dateTimeText = (TextView) findViewById(R.id.tv_date_time);

        TextView signatureText = (TextView) findViewById(R.id.tv_signature);

        TextView gpsText = (TextView) findViewById(R.id.tv_gps);

        // Loading Font Face
        Typeface tf = StampUtils.loadFontFile(SplashActivity.this, "DT_roboto_regular_0.TTF");
        dateTimeText.setTypeface(tf);

        tf = StampUtils.loadFontFile(SplashActivity.this, "Sign_bilbo_regular.ttf");
        signatureText.setTypeface(tf);

        tf = StampUtils.loadFontFile(SplashActivity.this, "DT_roboto_regular_0.TTF");
        gpsText.setTypeface(tf);


        // animation for moving ImageView
        AnimationSet logoSet = new AnimationSet(true);
        logoSet.setFillEnabled(true);
        Interpolator bounceInterpolator = new BounceInterpolator();
        logoSet.setInterpolator(bounceInterpolator);


        // The arguments are fromX, toX, fromY and toY in pixels, so the logo starts 300 px above
        // its place and slides down with no sideways movement.
        TranslateAnimation moveAnimation = new TranslateAnimation(0f, 0f, -300f, 0f);
        moveAnimation.setDuration(1500);
        logoSet.addAnimation(moveAnimation);


        // animation for scaling ImageView
        AnimationSet scaleAnimationSet = new AnimationSet(true);
        scaleAnimationSet.setFillEnabled(true);
        Interpolator interpolator = new AccelerateInterpolator();
        scaleAnimationSet.setInterpolator(interpolator);

        // Scales from nothing to full size around a pivot near the top-left corner. The 1500 ms
        // offset starts it right as the logo drop ends.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, 0f, 1.0f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setStartOffset(1500);
        scaleAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // At 1600 ms both the blink image and the logo are hidden, leaving only the blink
                // layout's fade on screen.
                blinkImageViwew.setVisibility(View.GONE);
                logoImageViwew.setVisibility(View.GONE);
            }


        });
        scaleAnimationSet.addAnimation(scaleAnimation);


        // animation for fading the blink layout in and out
        AnimationSet fadeInOutAnimationSet = new AnimationSet(true);
        fadeInOutAnimationSet.setFillEnabled(true);
        Interpolator interpolatorFadeInOut = new AccelerateInterpolator();
        fadeInOutAnimationSet.setInterpolator(interpolatorFadeInOut);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(100);
        // Both fades sit in one set, so their offsets count from the same start: fade-in runs
        // 1600–1700 ms and fade-out runs 1700–2000 ms.
        fadeInAnimation.setStartOffset(1600);

        fadeInAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                blinkLayout.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                blinkLayout.setVisibility(View.GONE);

            }


        });

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setStartOffset(1700);

        fadeOutAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                blinkLayout.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the fade-out, the blink layout gives way to the stamps layout,
                // which starts the second, Handler-timed phase.
                blinkLayout.setVisibility(View.GONE);
                stampsLayout.setVisibility(View.VISIBLE);
                logoImageViwew.setVisibility(View.GONE);

                //Animate Stamps Here
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(SplashActivity.this,
                                R.anim.fade_in);


                        AnimationSet lastAnimationSet = new AnimationSet(true);
                        lastAnimationSet.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {


                            }


                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }


                            @Override
                            public void onAnimationEnd(Animation animation) {

                                stampsLayout.setVisibility(View.GONE);
                                // Waits 500 ms after the stamps have faded before opening
                                // MainActivity. finish() removes the splash, so Back does not
                                // return to it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                        SplashActivity.this.finish();
                                    }
                                }, 500);


                            }


                        });
                        lastAnimationSet.addAnimation(anim);

                        stampsLayout.startAnimation(lastAnimationSet);
                    }
                }, 1500);


                // Runs separately from the 1500 ms stamp post, bringing the logo back 1700 ms
                // after the fade-out ends.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        logoImageViwew.setVisibility(View.VISIBLE);
                    }
                }, 1700);
            }


        });

        fadeInOutAnimationSet.addAnimation(fadeInAnimation);
        fadeInOutAnimationSet.addAnimation(fadeOutAnimation);


        //startAnimation
        logoImageViwew.startAnimation(logoSet);
        blinkImageViwew.startAnimation(scaleAnimationSet);
        blinkLayout.startAnimation(fadeInOutAnimationSet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 112, the overlay request made in onCreate, is handled. A toast reports the
        // outcome, and the splash animation runs whether or not permission was granted.
        switch (requestCode) {
            case 112:
                if (StampUtils.hasOverlayPermission(this)) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                startSplashAnimations();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        AppCompatTextView versionText = (AppCompatTextView) findViewById(R.id.txt_version);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name read from the package manager is shown as the version label.
        String version = pInfo.versionName;

        versionText.setText("Version : " + version);

        // The font folder is created first so the asset copy below has somewhere to write. mkdir
        // makes only this one level, inside the existing files directory.
        File folder = new File(this.getFilesDir(), "font");


        if (!folder.exists()) {
            folder.mkdir();
        }

        // copy fonts to private directory
        StampUtils.copyAssetsToDir(this, folder.toString());
        try {

            // The animation starts only after overlay permission is either already held or has
            // been asked for. Any exception while checking or requesting is printed rather than
            // thrown.
            if (!StampUtils.hasOverlayPermission(SplashActivity.this)) {
                int MY_PERMISSION_REQUEST_CODE = 112;
                requestOverlayPermission(SplashActivity.this, MY_PERMISSION_REQUEST_CODE);
            } else {
                startSplashAnimations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
