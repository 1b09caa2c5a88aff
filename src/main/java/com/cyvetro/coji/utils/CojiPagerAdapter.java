package com.cyvetro.coji.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page per element.
 */
public class CojiPagerAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> fragments;

	public CojiPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * The scan screen builds a new adapter with new fragments on every change, so no page is kept.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
