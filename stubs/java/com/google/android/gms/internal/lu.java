// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: a bare
// type the first commit's com.google.* files name.
package com.google.android.gms.internal;

public interface lu {
}
