package com.obnerio.autostamperfull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What several tests share: the server stand-in and waiting for background work. */
final class TestSupport {
    static final Path SERVER_ROOT = Paths.get("stubs/server/www").toAbsolutePath();

    /** Serves root (by default stubs/server/www) on the port the build points the app at. */
    static void serve(Path root) throws Exception {
        StandInServer.stop();
        StandInServer.start(root, StandInServer.PORT);
    }

    /** Runs the main looper until done holds (network replies arrive from other threads). */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The name of the font file view's typeface was loaded from. */
    static String font(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }
}
