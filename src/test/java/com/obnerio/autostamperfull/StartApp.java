/*
 * Starts the splash activity against the served test files and answers the overlay-permission
 * screen it opened with RESULT_OK. It then runs delayed main-looper work, checks that the next
 * screen is MainActivity and builds it from the splash's own intent. Finally it reads the points
 * and stamp toggles and draws the window into target/home.png.
 */
package com.obnerio.autostamperfull;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app as its host does (README: mvn test -Dtest=StartApp): the launcher activity, its
 * intro, then the home screen, which it prints and saves as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // serve stops any running server before starting on the app's port, so a second run in the
        // same JVM does not find the port taken.
        TestSupport.serve(TestSupport.SERVER_ROOT);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The host's overlay settings screen: the user grants it and comes back (112).
        ShadowSettings.setCanDrawOverlays(true);
        // getNextStartedActivity removes the first started intent from Robolectric's queue, so the
        // later call returns whatever the splash started after this result.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Advances the paused main looper's clock by ten seconds, running any task posted with a
        // delay up to that.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from next rather than the bare class hands MainActivity any extras the splash
        // put in its intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // Values are printed before the assertions, so they show in the output even when one
        // fails.
        String points = ((TextView) home.findViewById(R.id.tv_points_count)).getText().toString();
        System.out.println("Credit points: " + points);
        System.out.println("Date-time stamp: " + toggle(home, R.id.img_date_time_toggle));
        System.out.println("Signature stamp: " + toggle(home, R.id.img_signature_toggle));
        System.out.println("GPS stamp: " + toggle(home, R.id.img_gps_toggle));
        assertEquals("0 / 100", points);
        assertEquals("on", toggle(home, R.id.img_date_time_toggle));

        View screen = home.getWindow().getDecorView();
        // setup() has already laid the window out, so its size is nonzero; createBitmap throws on
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }

    /**
     * Reads "on" only when the drawable was inflated from home_thumb_stamp_on; a drawable from any
     * other resource reads "off".
     */
    static String toggle(Activity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.home_thumb_stamp_on ? "on" : "off";
    }
}
