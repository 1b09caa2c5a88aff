/*
 * Sizes an ImageView from a screen fraction and an aspect ratio, set either from XML attributes in
 * the constructor or later through setupAutoScale. The screen size is copied only in the
 * constructor, after the layout-editor early return. Both routes therefore scale against the
 * CojiApplication values read at construction.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class AutoScaleImageView extends ImageView
{
	private float widthRatio = 0;
	private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;
	
	public AutoScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if (isInEditMode())
		{
			return;
		}
		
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
	    
	    // This runs after super.onMeasure, so the scaled size overrides what the drawable asked
	    // for. With both ratios 0, that measurement stands.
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
	    		
	    		width = MeasureSpec.getSize(widthMeasureSpec);
	    		height = MeasureSpec.getSize(heightMeasureSpec);
	    	}

		    setMeasuredDimension(width, height);
	    }
	}
	
	/**
	 * Replaces all four scale values without requesting a layout, so they take effect at the next
	 * measure pass. Passing 0 for both ratios turns scaling off.
	 */
	public void setupAutoScale(float width_ratio, float height_ratio, float width_pixel, float height_pixel)
	{
		widthRatio = width_ratio;
		heightRatio = height_ratio;
		widthPixel = width_pixel;
		heightPixel = height_pixel;
	}
}
