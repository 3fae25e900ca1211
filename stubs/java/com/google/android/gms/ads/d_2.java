// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: an ad size,
// giving its height (a) and width (b) in pixels.
package com.google.android.gms.ads;

import android.content.Context;

public interface d_2 {
    int a(Context context);

    int b(Context context);
}
