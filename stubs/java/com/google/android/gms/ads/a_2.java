// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: a bare
// type for an ad listener.
package com.google.android.gms.ads;

public class a_2 {
}
