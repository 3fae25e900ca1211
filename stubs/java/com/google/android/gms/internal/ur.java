// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: the ads log.
package com.google.android.gms.internal;

import android.util.Log;

public class ur {
    public static void b(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
