// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: what an ad
// view hands its listener, size and unit id to. It keeps them and loads no ad.
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

public class jx {
    private a_2 listener;
    private d_2[] sizes;
    private String adUnitId;

    public a_2 b() {
        return listener;
    }

    public d_2 c() {
        return sizes == null ? null : sizes[0];
    }

    public String e() {
        return adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(d_2[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
