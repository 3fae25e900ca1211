/*
 * Holds the dx instance given to its constructor after passing it to
 * com.google.android.gms.common.internal.c.a, and declares three empty nested classes.
 */
package com.google.firebase.a;

import com.google.android.gms.internal.dx;

public final class a {
    private final dx a;

    public static class a_2 {
    }

    public static class b {
    }

    public static class c {
    }

    public a(dx instance) {
        com.google.android.gms.common.internal.c.a(instance);
        this.a = instance;
    }
}
