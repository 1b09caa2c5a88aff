/*
 * Menu screen whose three buttons each replace the current content fragment: home opens the main
 * menu, play opens the command center play screen and upload opens the command center screen.
 * onCreateView inflates the layout through the base class and wires all three buttons to this
 * fragment's onClick.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;

public class CommandCenterMenuFragment extends CojiRobotBaseFragment implements View.OnClickListener {
	private View view;
	private DimmableButton btnHome, btnUpload, btnPlay;
	
	public CommandCenterMenuFragment() {
		super(R.layout.fragment_command_center_menu);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Without a container, no view is inflated and no listeners are attached.
    	if(container == null) {
        	return null;
        }

    	view = super.onCreateView(inflater, container, savedInstanceState);
		btnHome = (DimmableButton)view.findViewById(R.id.btn_home);
		btnUpload = (DimmableButton)view.findViewById(R.id.btn_upload);
		btnPlay = (DimmableButton)view.findViewById(R.id.btn_play);
		
		btnHome.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		
        return view;
    }
    
    @Override
	public void onClick(View v) {
		// Every branch swaps into the same container id with the same flag, so the three buttons
		// differ only in which fragment they show.
		switch(v.getId()) {
		case R.id.btn_home:
			// Go to main menu
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			break;
		case R.id.btn_play:
			// Load command center play fragment
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new CommandCenterPlayFragment(), R.id.view_id_content, false);
			break;
		case R.id.btn_upload:
			// Load command center fragment
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new CommandCenterFragment(), R.id.view_id_content, false);
			break;
		}
    }
}
