/*
 * Gives a plain View a size derived from the screen and an aspect ratio. The constructor loads the
 * AutoScaleView attributes by index: 0 is the width ratio, 1 the height ratio, and 2 and 3 the
 * reference width and height. It also copies the CojiApplication screen size, and onMeasure
 * applies these values after the default measurement.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class AutoScaleView extends View
{

	private float widthRatio = 0;
	private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    
	private int screenWidth;
	private int screenHeight;
		
	public AutoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode())
		{
			return;
		}
        
        // The values are copied into fields before recycle returns the TypedArray, so nothing
        // needs the array afterwards.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoScaleView, 0, 0);
        widthRatio = a.getFloat(0, 0);
        heightRatio = a.getFloat(1, 0);
        widthPixel = a.getFloat(2, 0);
        heightPixel = a.getFloat(3, 0);
        
        screenWidth = CojiApplication.SCREEN_WIDTH;
        screenHeight = CojiApplication.SCREEN_HEIGHT;
        
        a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    if (widthRatio != 0 || heightRatio != 0)
	    {
	    	int width;
	    	int height;
	    	
	    	if (widthRatio > 0)
	    	{
	    		width = (int) (screenWidth / widthRatio);
	    		height = (int) (width / (widthPixel / heightPixel));
	    	
	    	} else if (heightRatio > 0) {
	    		
	    		height = (int) (screenHeight / heightRatio);
	    		width = (int) (height * (widthPixel / heightPixel));
	    		
	    	} else {
	    		
	    		// Reached only when a ratio is nonzero but neither is positive, for example
	    		// widthRatio -1. The size then becomes the raw spec sizes, whatever the spec mode.
	    		width = MeasureSpec.getSize(widthMeasureSpec);
	    		height = MeasureSpec.getSize(heightMeasureSpec);
	    	}
	
		    setMeasuredDimension(width, height);		    
	    }
	}
}
