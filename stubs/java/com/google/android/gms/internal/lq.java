// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: a bare type
// with the interface ll implements.
package com.google.android.gms.internal;

public class lq {
    public interface b {
        void a(lq parent);
    }
}
