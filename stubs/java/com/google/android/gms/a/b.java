// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: wraps an
// object as an a.
package com.google.android.gms.a;

public final class b implements a {
    private final Object c;

    private b(Object object) {
        this.c = object;
    }

    public static a a(Object object) {
        return new b(object);
    }
}
