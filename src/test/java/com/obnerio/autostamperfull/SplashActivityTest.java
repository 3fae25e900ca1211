/*
 * Launches the splash screen twice, first with the overlay permission refused and then with it
 * granted. Each time it checks the version label, the overlay request, the toast for the answer,
 * and that the home screen starts only after the answer and a delay. It also checks that copying
 * fonts leaves a file already in the font folder as it was, while the other bundled fonts are
 * still copied.
 */
package com.obnerio.autostamperfull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsVersionCopiesFontsAndPlaysIntroOnOverlayAnswer() throws Exception {
        File fonts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "font");
        File kept = new File(fonts, "impact.ttf");
        fonts.mkdirs();
        // An existing one-byte impact.ttf must come through the copy unchanged.
        Files.write(kept.toPath(), new byte[] {7});
        for (boolean granted : new boolean[] {false, true}) {
            ShadowSettings.setCanDrawOverlays(false);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowActivity s = shadowOf(splash);
            assertEquals("Version : 1.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
            Intent ask = s.getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
            // Ten seconds pass with no answer and nothing starts, so the move to home waits for
            // the overlay answer.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertNull(s.getNextStartedActivity());
            ShadowSettings.setCanDrawOverlays(granted);
            s.receiveResult(ask, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            assertEquals(granted ? "Permission Granted" : "Permission Denied", ShadowToast.getTextOfLatestToast());
            // Once there is an answer, either way, ten more seconds bring the home screen and the
            // splash finishes.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(MainActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(kept.toPath()));
        // A size over 1000 bytes shows that a real bundled font was copied in.
        assertTrue(new File(fonts, "Sign_bilbo_regular.ttf").length() > 1000);
    }
}
