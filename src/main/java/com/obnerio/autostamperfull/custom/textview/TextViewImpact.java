/*
 * A text view that sets its typeface from an asset through the font cache as soon as it is
 * constructed. The style comes from a constructor argument or from the android textStyle attribute
 * in the layout. Any exception while resolving or setting it falls back to the normal style.
 */
package com.obnerio.autostamperfull.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewImpact extends AppCompatTextView{

    public TextViewImpact(Context context, int textStyle){
        super(context);
        applyTypeface(context, textStyle);
    }

    public TextViewImpact(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypefaceFromAttrs(context, attrs);
    }

    public TextViewImpact(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypefaceFromAttrs(context, attrs);
    }

    private void applyTypeface(Context context, int textStyle){
        try{
            Typeface tf = resolveTypeface(context, textStyle);
            setTypeface(tf);
        }
        catch(Exception e){
            // Fallback path: an exception thrown here is not caught and leaves the constructor.
            Typeface tf = resolveTypeface(context, Typeface.NORMAL);
            setTypeface(tf);
        }
    }

    private void applyTypefaceFromAttrs(Context context, AttributeSet attrs){
        try{
            // Reads textStyle from the android namespace as a raw int, defaulting to NORMAL when
            // absent; a null attrs throws and lands in the fallback below.
            int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
            Typeface tf = resolveTypeface(context, textStyle);
            setTypeface(tf);
        }
        catch(Exception e){
            Typeface tf = resolveTypeface(context, Typeface.NORMAL);
            setTypeface(tf);
        }
    }

    /**
     * Maps a style constant to a typeface; every branch, default included, loads the same asset,
     * and the result is null when the cache could not load it.
     */
    private Typeface resolveTypeface(Context context, int textStyle){
        Typeface tf = null;
        switch (textStyle) {
            case Typeface.NORMAL:
                tf = FontCache.loadFont("impact.ttf", context);
                break;
            case Typeface.ITALIC:
                tf = FontCache.loadFont("impact.ttf", context);
                break;
            case Typeface.BOLD_ITALIC:
                tf = FontCache.loadFont("impact.ttf", context);
                break;
            case Typeface.BOLD:
                tf = FontCache.loadFont("impact.ttf", context);
                break;
            default:
                tf = FontCache.loadFont("impact.ttf", context);
                break;
        }
        return tf;
    }
}
