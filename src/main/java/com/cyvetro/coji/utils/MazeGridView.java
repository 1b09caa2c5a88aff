/*
 * A GridView that can size itself from the screen dimensions instead of its layout. The
 * two-argument constructor reads width and height ratios and a reference image size from layout
 * attributes. onMeasure then derives one side from the screen and the other from the reference
 * aspect, and tells a registered listener the resulting size once.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class MazeGridView extends GridView {

	private boolean isMeasured = false;
	private float widthRatio = 0;
	private float heightRatio = 0;
	private float widthPixel = 0;
	private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;

	private MazeGridViewListener mazeGridViewListener;
	
	public MazeGridView(Context context) {
		super(context);
		if (isInEditMode())
			return;
	}

	public MazeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.AutoScaleView, 0, 0);
			// Only this constructor reads the attributes; the others leave both ratios at 0, so
			// onMeasure keeps the size GridView computed.
			widthRatio = a.getFloat(0, 0);
			heightRatio = a.getFloat(1, 0);
			widthPixel = a.getFloat(2, 0);
			heightPixel = a.getFloat(3, 0);

			screenWidth = CojiApplication.SCREEN_WIDTH;
			screenHeight = CojiApplication.SCREEN_HEIGHT;

			a.recycle();
		}
	}

	public MazeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode())
			return;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (widthRatio != 0 || heightRatio != 0) {
			int width = -1;
			int height = -1;
			// Example: screenWidth 1920, widthRatio 2 and a reference of 800x600 give width 960
			// and height 960 / (800/600) = 720. Both reference sizes must be nonzero for these
			// branches.
			if (widthRatio > 0) {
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
			
			// notify the listener once, after the first measure
			if (!isMeasured && mazeGridViewListener != null) {
				isMeasured = true;
				mazeGridViewListener.onMeasured(width,height);
			}
		}
	}
	
	public interface MazeGridViewListener {
		void onMeasured(int width, int height);
	}
	
	public void setMazeGridViewListener(MazeGridViewListener mazeGridViewListener){
		this.mazeGridViewListener=mazeGridViewListener;
	}
}
