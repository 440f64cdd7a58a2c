/*
 * Text view that, from each of its constructors, loads the LatoLatin-Regular font from the app's
 * assets and applies it in bold, so the same styling holds whether it is built from XML or code.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class Mytextview_header extends TextView{

    public Mytextview_header(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public Mytextview_header(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Mytextview_header(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the font file again each time a view is constructed.
     */
    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "LatoLatin-Regular.ttf");
        setTypeface(tf, Typeface.BOLD);
    }
}
