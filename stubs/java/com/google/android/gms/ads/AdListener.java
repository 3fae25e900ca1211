// Stand-in for the Google Mobile Ads library, which is not served: a bare type for an ad
// listener.
package com.google.android.gms.ads;

public class AdListener {
}
