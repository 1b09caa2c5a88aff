/*
 * Shows the start screen. It sets the default volumes on first run, applies the stored levels to
 * the audio player, starts the intro music and runs the logo and background animations. The start
 * button swaps the content container to the robot scan fragment.
 */
package com.cyvetro.coji.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.Settings;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

public class SplashFragment extends CojiRobotBaseFragment{ 
	public SplashFragment(){
		super(R.layout.fragment_splash);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}
		// Writes 7 only when the key is absent, so a level the user chose earlier is kept.
		if(!Settings.containKey(this.getActivity(), CojiConfig.SETTING_APP_VOLUME)){
			Settings.setInteger(getActivity(), CojiConfig.SETTING_APP_VOLUME, 7);
		}
		if(!Settings.containKey(this.getActivity(), CojiConfig.SETTING_SFX_VOLUME)){
			Settings.setInteger(getActivity(), CojiConfig.SETTING_SFX_VOLUME, 7);
		}
		// Applies the stored levels before the intro music starts. They are divided by 7, so the
		// default 7 gives full volume, 1.0.
		SimpleAudioPlayer.getInstance().setMusicVolume((Settings.getInteger(this.getActivity(), CojiConfig.SETTING_APP_VOLUME) * 1.0f) / 7f);
		SimpleAudioPlayer.getInstance().setSFXVolume((Settings.getInteger(this.getActivity(), CojiConfig.SETTING_SFX_VOLUME) * 1.0f) / 7f);
		
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		SimpleAudioPlayer.getInstance().playMusic(CojiConfig.music_intro, true);
		View startButton = rootView.findViewById(R.id.btn_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_start);
				// Replaces this fragment in view_id_content with the scan fragment.
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new CojiScanFragment(), R.id.view_id_content, false);
			}
		});
		// The background drawable must implement Animatable, or the cast fails.
		AutoScaleImageView bgView = (AutoScaleImageView)rootView.findViewById(R.id.img_bg);
		((Animatable)bgView.getBackground()).start();
		
		View logoImage = rootView.findViewById(R.id.img_logo);
		logoImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_splash_logo));

		return rootView;
	} 
}
