/*
 * Builds the settings screen, with a row of tab buttons and a close button, and shows one
 * sub-settings fragment at a time inside it. The position of each id in BUTTONS decides the
 * default tab, and the button views are gathered into buttonViews when the view is created.
 * onClick keeps only the pressed tab selected and calls setSubSetting, which swaps a new
 * sub-fragment into view_id_sub_setting. Close removes this screen from the overlay container.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends CojiRobotBaseFragment implements View.OnClickListener{
	/**
	 * Tab button ids; index 0 is the tab selected and shown when the view is created.
	 */
	private final int BUTTONS[] = {
		//setting screen button list
		R.id.btn_selectcoji, 
		R.id.btn_joystick, 
		R.id.btn_appvision,
		R.id.btn_language,
		R.id.btn_credit,
	};
	
	/**
	 * Holds the tab views in BUTTONS order; onClick walks it to move the selection highlight.
	 */
	private List<View> buttonViews;
	
	public SettingFragment(){
		super(R.layout.fragment_setting);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		// A recreated view gets a fresh list, so views from the earlier layout are not kept.
		if(buttonViews != null) buttonViews.clear();
		buttonViews = new ArrayList<View>();
		for(int buttonId : BUTTONS){
			View buttonView = rootView.findViewById(buttonId);
			buttonView.setOnClickListener(this);
			buttonViews.add(buttonView);
		}
		// Opens on the first tab, so a sub-fragment is shown before any tap.
		buttonViews.get(0).setSelected(true);
		setSubSetting(BUTTONS[0]);
		
		MagicTextView txtView = (MagicTextView) rootView.findViewById(R.id.tv_credit);
		txtView.setMovementMethod(LinkMovementMethod.getInstance());
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The click sound plays for every handled click, close included, before the switch.
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
		switch(id){
		case R.id.btn_selectcoji:
		case R.id.btn_joystick:
		case R.id.btn_appvision:
		case R.id.btn_language:
		case R.id.btn_credit:
			// Clears every other tab's selected state so exactly one tab looks active.
			for(View buttonView : buttonViews){
				buttonView.setSelected(buttonView.getId() == id);
			}
			setSubSetting(id);
			break;
		case R.id.btn_close:
			FragmentHelper.removeFragment(this.getFragmentManager(), R.id.view_id_overlay);
			break;
		}
	}
	
	/**
	 * Creates a new fragment on each call and puts it in view_id_sub_setting in place of the
	 * current one; an id not matched here leaves the sub-setting area unchanged.
	 */
	private void setSubSetting(int buttonId){
		if(buttonId == R.id.btn_credit){
			FragmentHelper.switchFragment(getFragmentManager(), new SettingCreditFragment(), R.id.view_id_sub_setting, false);
		}else if(buttonId == R.id.btn_appvision){
			FragmentHelper.switchFragment(getFragmentManager(), new SettingVersionFragment(), R.id.view_id_sub_setting, false);
		}else if(buttonId == R.id.btn_language){
			FragmentHelper.switchFragment(getFragmentManager(), new SettingLanguageFragment(), R.id.view_id_sub_setting, false);
		}else if(buttonId == R.id.btn_selectcoji){
			FragmentHelper.switchFragment(getFragmentManager(), new SettingSelectCojiFragment(), R.id.view_id_sub_setting, false);
		}else if(buttonId == R.id.btn_joystick){
			FragmentHelper.switchFragment(getFragmentManager(), new SettingJoystickFragment(), R.id.view_id_sub_setting, false);
		}
	}
}
