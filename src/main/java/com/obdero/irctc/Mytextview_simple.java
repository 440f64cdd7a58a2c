/*
 * Text view that, from each of its constructors, loads the LatoLatin-Semibold font from the app's
 * assets and applies it in bold, so the same styling holds whether it is built from XML or code.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class Mytextview_simple extends TextView{

    public Mytextview_simple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public Mytextview_simple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Mytextview_simple(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the font file again each time a view is constructed.
     */
    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "LatoLatin-Semibold.ttf");
        setTypeface(tf, Typeface.BOLD);
    }
}
