// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: what an ad
// view hands its listener, size and unit id to.
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

public interface jx {
    a_2 b();

    d_2 c();

    String e();

    void a(a_2 listener);

    void a(d_2[] sizes);

    void a(String adUnitId);
}
