/*
 * Sizes a button as a fraction of the screen while keeping a fixed aspect ratio. The attribute
 * constructor reads four floats from the AutoScaleView styleable and copies the screen size from
 * CojiApplication, and onMeasure replaces the normal measurement with them. The one- and
 * three-argument constructors read no attributes, so the ratios stay 0 and the button measures
 * like a plain Button.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class AutoScaleButton extends Button
{
	private float widthRatio = 0;
	private float heightRatio = 0;
    /**
     * Reference size: widthPixel / heightPixel is the aspect ratio kept when one side is scaled
     * from the screen.
     */
    private float widthPixel = 0;
    private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;
	
	public AutoScaleButton(Context context)
	{
		super(context);
		
		if (isInEditMode())
		{
			return;
		}
	}

	public AutoScaleButton(Context context, AttributeSet attrs)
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

	public AutoScaleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		if (isInEditMode())
		{
			return;
		}				
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    if (widthRatio != 0 || heightRatio != 0)
	    {
	    	int width;
	    	int height;
	    	
	    	// A positive width ratio wins over the height ratio. With screen width 1080, ratio 4
	    	// and a reference of 200 by 100, width is 270 and height is 270 / 2 = 135. If neither
	    	// ratio is positive, the else branch uses the spec sizes.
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
}
