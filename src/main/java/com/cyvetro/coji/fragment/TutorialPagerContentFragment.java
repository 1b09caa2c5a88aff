/*
 * Shows one tutorial page, either a scaled image or a text question. The two factories store their
 * inputs in the argument bundle, and onCreateView reads them back. A missing key reads as 0, so a
 * nonzero drawableId chooses the image page and otherwise a nonzero stringId chooses the text
 * page.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.AutoScaleImageView;

public class TutorialPagerContentFragment extends Fragment{

	/**
	 * Image page: the pixel size of the image is stored as well, for scaling in onCreateView.
	 */
	public static TutorialPagerContentFragment createTutorialPagerContentFragment(int drawableId, int widthPixel, int heightPixel){
		TutorialPagerContentFragment f = new TutorialPagerContentFragment();

        Bundle args = new Bundle();
        args.putInt("drawableId", drawableId);
        args.putInt("widthPixel", widthPixel);
        args.putInt("heightPixel", heightPixel);
        f.setArguments(args);

        return f;
	}
	
	/**
	 * Text page: only the string resource id is stored.
	 */
	public static TutorialPagerContentFragment createTutorialPagerContentFragment(int stringId){
		TutorialPagerContentFragment f = new TutorialPagerContentFragment();

        Bundle args = new Bundle();
        args.putInt("stringId", stringId);
        f.setArguments(args);

        return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_tutorial_pager_content, container, false);
		// Keys that the chosen factory did not store read as 0.
		int drawableId = getArguments().getInt("drawableId");
		int widthPixel = getArguments().getInt("widthPixel");
		int heightPixel = getArguments().getInt("heightPixel");
		int stringId = getArguments().getInt("stringId");
		// The image takes priority. If both ids are 0, neither branch runs and the layout is shown
		// as inflated.
		if(drawableId != 0x0){
			// Ratio of the constant 3900 to the image width; for example, widthPixel 1300 gives
			// 3.0.
			float widthRatio = 3900f / widthPixel;
			AutoScaleImageView view = (AutoScaleImageView) rootView.findViewById(R.id.img_slide);
			view.setupAutoScale(widthRatio, 0, widthPixel, heightPixel);
			view.setImageResource(drawableId);
			view.requestLayout();
			// The image page hides the final-slide area that the text page uses.
			rootView.findViewById(R.id.layout_last_slide).setVisibility(View.GONE);
		}else if(stringId != 0x0){
			rootView.findViewById(R.id.img_slide).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.txt_question)).setText(stringId);
		}
		return rootView;
	}
}
