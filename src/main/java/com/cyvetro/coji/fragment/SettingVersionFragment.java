/*
 * Shows the app version from the package manager and the firmware version from the connected
 * robots. The app version is set at once. The firmware version is requested from each connected
 * robot, and cojiDidReceiveFirmwareVersion writes the reply into the text view.
 */
package com.cyvetro.coji.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.R;

public class SettingVersionFragment extends CojiRobotBaseFragment{
	private TextView firmwareVersionTxt, appVersionTxt;
	
	public SettingVersionFragment(){
		super(R.layout.fragment_setting_version);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		appVersionTxt = (TextView) rootView.findViewById(R.id.txt_app_version);
		try {
			String appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			appVersionTxt.setText(appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		firmwareVersionTxt = (TextView) rootView.findViewById(R.id.txt_firmware_version);
		// The text view is found before the request goes out, so the reply handler has a view to
		// write into.
		for(CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
			coji.setCallbackInterface(this);
			coji.cojiGetSoftwareVersion();
		}
		
		return rootView;
	}
	
	@Override
	public void cojiDidReceiveFirmwareVersion(CojiRobot coji, final String firmwareVersion){
		// A reply that comes after the user left this tab finds no activity and is dropped.
		if (getActivity() == null) {
			return;
		}
		// Posts the update to the main thread, since views must be changed there whatever thread
		// delivers the reply.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				firmwareVersionTxt.setText(firmwareVersion);
			}
		});
	} 
}
