/*
 * A button that adds a custom font and background touch feedback to the auto-scaling button. init
 * loads a typeface file named by the MagicTextView typeface attribute from assets/fonts. onDraw
 * fades the background when the button is disabled, and onTouchEvent darkens it while pressed.
 * Each constructor calls init after the superclass constructor has run.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvetro.coji.R;

public class DimmableButton extends AutoScaleButton {
	private final int ALPHA_FOR_NORMAL = 255;
	private final int ALPHA_FOR_DISABLE = 128;

    public DimmableButton(Context context) {
        super(context);
        // With no attributes, init does nothing, and the one-argument superclass constructor sets
        // no scaling, so this button keeps its normal size and font.
        init(null);
    }

    public DimmableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DimmableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads a font file name from the MagicTextView typeface attribute and loads it from
     * assets/fonts. Skipped with no attributes or in the layout editor.
     */
    public void init(AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);
            String typefaceAssetPath = a.getString(R.styleable.MagicTextView_typeface);

            if (typefaceAssetPath != null && !isInEditMode()) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", typefaceAssetPath));
                setTypeface(typeface);
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
    	// Alpha is reset on every draw, so a change to enabled shows at the next redraw: 255 when
    	// enabled, 128 when disabled. A background drawable is required, since getBackground() is
    	// dereferenced here.
    	getBackground().setAlpha(isEnabled() ? ALPHA_FOR_NORMAL : ALPHA_FOR_DISABLE);
        super.onDraw(c);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// The superclass handles the event first so that clicks still fire, and its result is
    	// returned unchanged.
    	boolean handled = super.onTouchEvent(e);
    	if (isEnabled() && isClickable()) {
	    	if (e.getAction() == MotionEvent.ACTION_DOWN) {
	    		// Multiplying by gray darkens the background while the finger is down. Multiplying
	    		// by white on release or cancel leaves every color unchanged, which undoes the
	    		// darkening.
	    		getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	    		invalidate();
	    		
	    	} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
	    		getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	    		invalidate();
	    	}
    	}
    	
    	return handled;
    }
}
