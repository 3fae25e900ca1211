// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: the marker
// annotation the first commit's com.google.* files carry.
package com.google.android.gms.internal;

public @interface qv {
}
