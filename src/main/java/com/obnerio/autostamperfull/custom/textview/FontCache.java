/*
 * Loads asset typefaces once and keeps them in a static map keyed by asset path, so later requests
 * reuse the loaded object.
 */
package com.obnerio.autostamperfull.custom.textview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

class FontCache {
    private static HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface loadFont(String fontname, Context context) {
        Typeface tf = cache.get(fontname);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so the next call for that name
                // tries the asset again.
                return null;
            }
            cache.put(fontname, tf);
        }
        return tf;
    }
}
