/*
 * Keeps the values passed to its constructor and returns each one unchanged from its accessor, for
 * the ma.a and lq.b contracts it implements. The only value set later is l, through a(lq), under
 * the lock k. h() wraps l for the caller. j() sets every field, the lock included, to null, so it
 * belongs after all other use; afterwards the accessors return null.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.view.View;

import java.util.List;

@qv
public class ll extends ma.a implements lq.b {
    private String a;
    private List<lj> b;
    private String c;
    private lu d;
    private String e;
    private String f;
    private lh g;
    private Bundle h;
    private jt i;
    private View j;
    /**
     * Lock taken only by the setter a(lq); h() reads l without it.
     */
    private Object k = new Object();
    private lq l;

    /**
     * Stores each reference as given; the list and the Bundle are kept as the same objects the
     * caller passed in.
     */
    public ll(String str, List list, String str2, lu entry, String str3, String str4, lh info, Bundle bundle, jt handle, View view) {
        this.a = str;
        this.b = list;
        this.c = str2;
        this.d = entry;
        this.e = str3;
        this.f = str4;
        this.g = info;
        this.h = bundle;
        this.i = handle;
        this.j = view;
    }

    @Override
    public String a() {
        return this.a;
    }

    @Override
    public void a(lq parent) {
        synchronized (this.k) {
            this.l = parent;
        }
    }

    @Override
    public List b() {
        return this.b;
    }

    @Override
    public String c() {
        return this.c;
    }

    @Override
    public lu d() {
        return this.d;
    }

    @Override
    public String e() {
        return this.e;
    }

    @Override
    public String f() {
        return this.f;
    }

    @Override
    public jt g() {
        return this.i;
    }

    /**
     * Wraps the current l through com.google.android.gms.a.b.a; l is null before a(lq) is called
     * and again after j().
     */
    @Override
    public com.google.android.gms.a.a h() {
        return com.google.android.gms.a.b.a(this.l);
    }

    @Override
    public Bundle i() {
        return this.h;
    }

    /**
     * Clears every reference, including the lock k and l, so the values held here are no longer
     * reachable through this object.
     */
    @Override
    public void j() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
        this.e = null;
        this.f = null;
        this.g = null;
        this.h = null;
        this.k = null;
        this.l = null;
        this.i = null;
        this.j = null;
    }

    @Override
    public String k() {
        return "1";
    }

    @Override
    public String l() {
        return "";
    }

    @Override
    public lh m() {
        return this.g;
    }

    @Override
    public View o() {
        return this.j;
    }
}
