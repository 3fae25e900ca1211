// Stand-in for the Google Mobile Ads library, which is not served: an ad size, giving its height
// and width in pixels.
package com.google.android.gms.ads;

import android.content.Context;

public interface AdSize {
    int getHeightInPixels(Context context);

    int getWidthInPixels(Context context);
}
