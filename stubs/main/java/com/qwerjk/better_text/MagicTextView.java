/*
 * Stand-in for the MagicTextView library (com.qwerjk.better_text), which no package registry here
 * serves. A TextView whose MagicTextView "typeface" attribute names a font file in assets/fonts.
 */
package com.qwerjk.better_text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvetro.coji.R;

public class MagicTextView extends TextView {

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);
        String typefaceAssetPath = a.getString(R.styleable.MagicTextView_typeface);
        a.recycle();

        if (typefaceAssetPath != null && !isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath));
        }
    }
}
