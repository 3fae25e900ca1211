// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: a bare
// type for a wrapped object.
package com.google.android.gms.a;

public interface a {
}
