/*
 * Sizes a RelativeLayout from a screen fraction and an aspect ratio, read from the AutoScaleView
 * styleable together with the CojiApplication screen size. onMeasure first lets RelativeLayout
 * measure its children against the incoming spec. It then overrides only the layout's own measured
 * size, so the children keep the sizes measured against that spec.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class AutoScaleLayout extends RelativeLayout
{
	private float widthRatio = 0;
	private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;
	
	public AutoScaleLayout(Context context, AttributeSet attrs)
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
	    
	    if (widthRatio != 0 || heightRatio != 0)
	    {
	    	int width;
	    	int height;
	    	
	    	if (widthRatio > 0)
	    	{
	    		width = (int) (screenWidth / widthRatio);
	    		height = (int) (width / (widthPixel / heightPixel));
	    	
	    	} else if (heightRatio > 0) {
	    		
	    		// Height branch: with screen height 720, ratio 3 and a reference of 400 by 200,
	    		// height is 240 and width is 240 * 2 = 480.
	    		height = (int) (screenHeight / heightRatio);
	    		width = (int) (height * (widthPixel / heightPixel));
	    		
	    	} else {
	    		
	    		width = MeasureSpec.getSize(widthMeasureSpec);
	    		height = MeasureSpec.getSize(heightMeasureSpec);
	    	}

		    setMeasuredDimension(width, height);
	    }
	}
}
