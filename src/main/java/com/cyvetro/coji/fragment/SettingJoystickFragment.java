/*
 * Builds the sound tab: one seek bar sets the speaker volume of the connected robots and two set
 * the app's music and effects volumes. The app and effects levels are read from Settings. The
 * robot level is requested from each connected robot and arrives later through
 * cojiDidReceiveVolumeLevel. onProgressChanged sends the robot value to the robots, or stores and
 * applies the app or effects value through SimpleAudioPlayer.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.Settings;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

public class SettingJoystickFragment extends CojiRobotBaseFragment implements SeekBar.OnSeekBarChangeListener{
	private Button joystickButton;
	private SeekBar cojiVolumeSeekBar, appVolumeSeekBar, sfxVolumeSeekBar;
		
	public SettingJoystickFragment(){
		super(R.layout.fragment_setting_joystick);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// This tab's own button is disabled while the tab is open.
		joystickButton = (Button)rootView.findViewById(R.id.btn_joystick);
		joystickButton.setEnabled(false);
		cojiVolumeSeekBar = (SeekBar)rootView.findViewById(R.id.seek_coji_volume);
		appVolumeSeekBar = (SeekBar)rootView.findViewById(R.id.seek_app_volume);
		sfxVolumeSeekBar = (SeekBar)rootView.findViewById(R.id.seek_sfx_volume);
		// Progress is restored before the listeners are attached, so restoring the saved values
		// does not run onProgressChanged and write them back.
		appVolumeSeekBar.setProgress(Settings.getInteger(getActivity(), CojiConfig.SETTING_APP_VOLUME));
		sfxVolumeSeekBar.setProgress(Settings.getInteger(getActivity(), CojiConfig.SETTING_SFX_VOLUME));
		cojiVolumeSeekBar.setOnSeekBarChangeListener(this);
		appVolumeSeekBar.setOnSeekBarChangeListener(this);
		sfxVolumeSeekBar.setOnSeekBarChangeListener(this);
		
		// Registers this fragment for robot callbacks and asks each connected robot for its
		// volume. The reply moves the first seek bar.
		for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
			coji.setCallbackInterface(this);
			coji.cojiGetVolume();
		}
		return rootView;
	}
	
	@Override
	public void cojiDidReceiveVolumeLevel(CojiRobot coji, final int volume) {
		// The sending robot is not checked; with multiple robots, compare against the intended one here.
		// A reply that comes after the user left this tab finds no activity and is dropped.
		if (getActivity() == null) {
			return;
		}
		// Posts to the UI thread, since a seek bar must be changed on the main thread whatever
		// thread delivers the reply.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cojiVolumeSeekBar.setProgress(volume);
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not checked, so a change made in code runs the same branch as a drag.
		if(seekBar == cojiVolumeSeekBar){
			// The same level goes to every connected robot.
			for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
				coji.cojiSetVolume(progress);
			}
		}else if(seekBar == appVolumeSeekBar){
			Settings.setInteger(this.getActivity(), CojiConfig.SETTING_APP_VOLUME, progress);
			// Scales progress by 7 to a player volume: 7 gives 1.0 and 3 gives about 0.43.
			SimpleAudioPlayer.getInstance().setMusicVolume((progress * 1.0f) / 7f);
		}else if(seekBar == sfxVolumeSeekBar){
			Settings.setInteger(this.getActivity(), CojiConfig.SETTING_SFX_VOLUME, progress);
			SimpleAudioPlayer.getInstance().setSFXVolume((progress * 1.0f) / 7f);
			// Plays a sample effect so the user hears the new effects level at once.
			SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_receive);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
