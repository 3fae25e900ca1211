// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: a null
// check.
package com.google.android.gms.common.internal;

public final class c {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
