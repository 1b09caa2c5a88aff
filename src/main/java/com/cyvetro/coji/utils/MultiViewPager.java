/*
 * Both touch entry points check one flag, so while it is false the pager neither takes a swipe
 * from its children nor handles one itself.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. setCurrentItem still moves the pages while it is
 * off.
 */
public class MultiViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public MultiViewPager(Context context) {
		super(context);
	}

	public MultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The && short-circuits, so with paging off the ViewPager never sees the event and its
		// drag state stays as it was.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
}
