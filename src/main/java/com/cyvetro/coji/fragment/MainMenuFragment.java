/*
 * Acts as the main menu hub: starts the menu music, wires seven buttons to this fragment and
 * routes each tap to another screen. onClick plays a send sound on every tap before choosing a
 * destination by view id. Internal Test and Sequence Says first require a connected robot from
 * CojiPlayer and show a toast otherwise. Settings opens into the overlay container, and every
 * other choice goes into the content container through FragmentHelper.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

public class MainMenuFragment extends BaseViewFragment implements View.OnClickListener {

    private DimmableButton btnInternalTest;
    private DimmableButton btnFreeMode;
    private DimmableButton btnSequenceSays;
    private DimmableButton btnMacroMaze;
    private DimmableButton btnCommandCenter;
    private DimmableButton btnSetting;
    private DimmableButton btnDriveMode;

    public MainMenuFragment() {
        super(R.layout.fragment_main_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the menu returns no view and starts no music, since playback comes
        // after this check.
        if (container == null) {
            return null;
        } else {
            // The menu track is started with the flag true whenever this view is built, which
            // includes each return through a Home button on other screens.
            SimpleAudioPlayer.getInstance().playMusic(CojiConfig.music_menu, true);

            View view = super.onCreateView(inflater, container, savedInstanceState);

            btnInternalTest = (DimmableButton) view.findViewById(R.id.btn_internal_test);
            btnFreeMode = (DimmableButton) view.findViewById(R.id.btn_free_mode);
            btnSequenceSays = (DimmableButton) view.findViewById(R.id.btn_sequence_says);
            btnMacroMaze = (DimmableButton) view.findViewById(R.id.btn_macro_maze);
            btnCommandCenter = (DimmableButton) view.findViewById(R.id.btn_command_center);
            btnSetting = (DimmableButton) view.findViewById(R.id.btn_setting);
            btnDriveMode = (DimmableButton) view.findViewById(R.id.btn_drive);

            btnInternalTest.setOnClickListener(this);
            btnDriveMode.setOnClickListener(this);
            btnFreeMode.setOnClickListener(this);
            btnSequenceSays.setOnClickListener(this);
            btnMacroMaze.setOnClickListener(this);
            btnCommandCenter.setOnClickListener(this);
            btnSetting.setOnClickListener(this);

            SimpleAudioPlayer.getInstance().playMusic(CojiConfig.music_menu, true);

            return view;
        }
    }

    @Override
    public void onClick(View v) {
    	// The send sound plays for every click, including ids the switch ignores.
    	SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
        switch (v.getId()) {
        case R.id.btn_internal_test:
            // A null player from CojiPlayer keeps the test screen closed and shows the
            // missing-connection string instead.
            if (CojiPlayer.getInstance().getPlayerCoji() != null) {
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new InternalTestFragment(), R.id.view_id_content, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_missing_connection), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_macro_maze:
			// Macro Maze, Free Mode, Command Center and Drive open without any connection check.
			FragmentHelper.switchFragment(getFragmentActivity()
					.getSupportFragmentManager(),
					new MacroMazeLevelFragment(), R.id.view_id_content, false);
			break;
        case R.id.btn_free_mode:
			FragmentHelper.switchFragment(getFragmentActivity()
					.getSupportFragmentManager(), new FreePlayFragment(),
					R.id.view_id_content, false);
			break;
        case R.id.btn_sequence_says:
            // Same connection guard as Internal Test.
            if (CojiPlayer.getInstance().getPlayerCoji() != null) {
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new SequenceSaysFragment(), R.id.view_id_content, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_missing_connection), Toast.LENGTH_SHORT).show();
            }
			break;
        case R.id.btn_command_center:
			FragmentHelper.switchFragment(getFragmentActivity()
					.getSupportFragmentManager(), new CommandCenterMenuFragment(),
					R.id.view_id_content, false);
			break;
        case R.id.btn_drive:
        	FragmentHelper.switchFragment(getFragmentActivity()
        			.getSupportFragmentManager(), new DriveViewFragment(),
        			R.id.view_id_content, false);
			break;
        case R.id.btn_setting:
            // Only Settings targets view_id_overlay; every other destination goes into
            // view_id_content.
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new SettingFragment(), R.id.view_id_overlay, false);
            break;
        default:
            break;
        }
    }
}
