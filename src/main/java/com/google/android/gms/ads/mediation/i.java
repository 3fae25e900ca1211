/*
 * Abstract base that stores two boolean flags, a Bundle and a view, and offers empty view hooks
 * and e() for subclasses to override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.qv;

@qv
public abstract class i {
    protected boolean a;
    protected boolean b;
    /**
     * Created with the object, so c() returns a usable Bundle unless a subclass replaces it.
     */
    protected Bundle c = new Bundle();
    protected View d;

    public void a(View view) {
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public void b(View view) {
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public void c(View view) {
    }

    public View d() {
        return this.d;
    }

    public void e() {
    }
}
