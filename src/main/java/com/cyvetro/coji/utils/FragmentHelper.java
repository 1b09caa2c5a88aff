package com.cyvetro.coji.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment transactions on a container view. State loss is allowed, because calls also arrive
 * from delayed handlers.
 */
public class FragmentHelper {

	/**
	 * Replaces whatever the container holds with the fragment, adding the change to the back stack
	 * when asked.
	 */
	public static void switchFragment(FragmentManager fm, Fragment fragment, int containerViewId, boolean addToBackStack) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(containerViewId, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Removes the fragment that the container holds; an empty container is left as it is.
	 */
	public static void removeFragment(FragmentManager fm, int containerViewId) {
		Fragment fragment = fm.findFragmentById(containerViewId);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	public static void clearAllBackStackFragments(FragmentManager fm) {
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
