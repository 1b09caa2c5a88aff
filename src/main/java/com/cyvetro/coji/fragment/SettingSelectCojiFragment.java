/*
 * Builds the robot tab, where the connected robot's name can be edited and the robot can be
 * disconnected. When the view is built, each connected robot's name is copied into the text field
 * and the speech button. An editor action copies the typed text to the button, and only the send
 * action writes the name to every connected robot. Disconnect clears each robot's callback, closes
 * its link and clears the player robot in CojiPlayer.
 */
package com.cyvetro.coji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

public class SettingSelectCojiFragment extends CojiRobotBaseFragment implements View.OnClickListener{
	
	public SettingSelectCojiFragment(){
		super(R.layout.fragment_setting_select_coji);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create  view.
			return null;
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Gets the keyboard service once, so the edit button's listener can open the soft keyboard
		// later.
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		final Button btnInfoSpeech = (Button)rootView.findViewById(R.id.btn_info_speech);
		final EditText inputName = (EditText) rootView.findViewById(R.id.input_name);
		inputName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The button mirrors the text on every editor action, but only the send action
				// renames the robots.
				btnInfoSpeech.setText(v.getText());
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					updateCojiName(v.getText().toString());	
				}
				// Returning false leaves the action unconsumed, so the default handling for it
				// still runs.
				return false;
			}
		});
		rootView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				inputName.requestFocus();
				// Focus is requested first so that the forced keyboard types into the name field.
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		rootView.findViewById(R.id.btn_disconnect).setOnClickListener(this);
		rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
		
		
		// With more than one robot connected, the last robot's name is the one left showing.
		for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
			coji.setCallbackInterface(this);
			String name = coji.getName();
			inputName.setText(name);
			btnInfoSpeech.setText(name);
		}
		return rootView;
	}

	private void updateCojiName(String name){
		// Gives the same name to every connected robot.
		for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
			coji.setName(name);
		}
	}
	
	@Override
	public void onClick(View v) {
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
		switch(v.getId()){
		case R.id.btn_disconnect:
			for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
				// The callback is cleared before disconnecting, so this fragment receives no
				// further robot events.
				coji.setCallbackInterface(null);
				coji.disconnect();
			}
			CojiPlayer.getInstance().setPlayerCoji(null);
			break;
		}
	}
}
