/*
 * Screen with five playback slots and a home button that drives a connected CojiRobot. Tapping a
 * slot records its index and asset path, disables every control and shows that slot's play icon,
 * then asks the robot whether the file exists. The robot's answer arrives in
 * cojiDidReceiveCheckFileExistResponse, and a positive answer starts the animation. When
 * cojiDidReceiveAnimationStatus reports it finished, the fragment stops animation and sound and
 * then plays a random idle animation. The isPlayIdle flag tells those two finish reports apart;
 * controls return after the idle animation finishes, on failure, on an empty slot, or when no
 * robot is present.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.R;
import com.cyvetro.coji.emoji.EmojiManager;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.AutoScaleLayout;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;

import java.util.Random;

/**
 * Registers itself as the robot's callback target, so robot replies arrive in the overridden coji
 * methods below.
 */
public class CommandCenterPlayFragment extends CojiRobotBaseFragment implements View.OnClickListener {

	private View view;
	private Handler handler;
	private CojiRobot cojiRobot;
	
	private DimmableButton btnHome;
	private AutoScaleLayout layoutSlot1, layoutSlot2, layoutSlot3, layoutSlot4, layoutSlot5;
	private AutoScaleImageView imgPlay1, imgPlay2, imgPlay3, imgPlay4, imgPlay5;
	
	/**
	 * Index 0 to 4 of the slot last tapped; it selects which play icon is shown while controls are
	 * disabled.
	 */
	private int playIndex = 0;
	/**
	 * Asset path used for both the existence check and playback.
	 */
	private String filePath;
	/**
	 * True while a slot animation plays, so its finish report triggers the idle follow-up; it is
	 * cleared when the idle animation starts.
	 */
	private boolean isPlayIdle = false;
	private String[] idleList;
	
	public CommandCenterPlayFragment() {
		super(R.layout.fragment_command_center_play);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach the layout to, so no view is built.
		if (container == null) return null;
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		// The no-argument Handler binds to this thread's looper, so the stop and idle runnables
		// posted later run here.
		handler = new Handler();
		
		btnHome = (DimmableButton) view.findViewById(R.id.btn_home);	
		layoutSlot1 = (AutoScaleLayout) view.findViewById(R.id.layout_slot1);
		layoutSlot2 = (AutoScaleLayout) view.findViewById(R.id.layout_slot2);
		layoutSlot3 = (AutoScaleLayout) view.findViewById(R.id.layout_slot3);
		layoutSlot4 = (AutoScaleLayout) view.findViewById(R.id.layout_slot4);
		layoutSlot5 = (AutoScaleLayout) view.findViewById(R.id.layout_slot5);
		
		imgPlay1 = (AutoScaleImageView) view.findViewById(R.id.img_play_1);
		imgPlay2 = (AutoScaleImageView) view.findViewById(R.id.img_play_2);
		imgPlay3 = (AutoScaleImageView) view.findViewById(R.id.img_play_3);
		imgPlay4 = (AutoScaleImageView) view.findViewById(R.id.img_play_4);
		imgPlay5 = (AutoScaleImageView) view.findViewById(R.id.img_play_5);
		
		btnHome.setOnClickListener(this);
		layoutSlot1.setOnClickListener(this);
		layoutSlot2.setOnClickListener(this);
		layoutSlot3.setOnClickListener(this);
		layoutSlot4.setOnClickListener(this);
		layoutSlot5.setOnClickListener(this);
		
		cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
		// Without a robot no callbacks arrive, and slot taps only re-enable the controls in
		// checkFileExist.
		if (cojiRobot != null) cojiRobot.setCallbackInterface(this);
		
		idleList = EmojiManager.getInstance().getIdleList();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			break;
		case R.id.layout_slot1:
			// Slot numbering is shifted by one from the layout ids: layout_slot1 maps to index 0
			// and "ani/slot0.txt".
			playIndex = 0;
			filePath = "ani/slot0.txt";
			checkFileExist();
			break;
		case R.id.layout_slot2:
			playIndex = 1;
			filePath = "ani/slot1.txt";
			checkFileExist();
			break;
		case R.id.layout_slot3:
			playIndex = 2;
			filePath = "ani/slot2.txt";
			checkFileExist();
			break;
		case R.id.layout_slot4:
			playIndex = 3;
			filePath = "ani/slot3.txt";
			checkFileExist();
			break;
		case R.id.layout_slot5:
			playIndex = 4;
			filePath = "ani/slot4.txt";
			checkFileExist();
			break;
		}
	}
	
	private void checkFileExist() {
		// Controls stay disabled until a robot callback re-enables them, so no second request
		// starts while one is pending.
		setButtonEnable(false);
		if (cojiRobot != null) {
			cojiRobot.cojiCheckFileExist(filePath);
		} else {
			setButtonEnable(true);
		}
	}
	
	private void setButtonEnable(final boolean isEnable) {
		// Views must be changed on the UI thread, so the update is posted there for callers on any
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnHome.setEnabled(isEnable);
				layoutSlot1.setEnabled(isEnable);
				layoutSlot2.setEnabled(isEnable);
				layoutSlot3.setEnabled(isEnable);
				layoutSlot4.setEnabled(isEnable);
				layoutSlot5.setEnabled(isEnable);
				
				if (isEnable) {
					imgPlay1.setVisibility(View.GONE);
					imgPlay2.setVisibility(View.GONE);
					imgPlay3.setVisibility(View.GONE);
					imgPlay4.setVisibility(View.GONE);
					imgPlay5.setVisibility(View.GONE);
				} else {
					// Only the tapped slot's icon is shown; an index outside 0 to 4 leaves the
					// icons as they were.
					switch(playIndex) {
					case 0:
						imgPlay1.setVisibility(View.VISIBLE);
						imgPlay2.setVisibility(View.GONE);
						imgPlay3.setVisibility(View.GONE);
						imgPlay4.setVisibility(View.GONE);
						imgPlay5.setVisibility(View.GONE);
						break;
					case 1:
						imgPlay1.setVisibility(View.GONE);
						imgPlay2.setVisibility(View.VISIBLE);
						imgPlay3.setVisibility(View.GONE);
						imgPlay4.setVisibility(View.GONE);
						imgPlay5.setVisibility(View.GONE);
						break;
					case 2:
						imgPlay1.setVisibility(View.GONE);
						imgPlay2.setVisibility(View.GONE);
						imgPlay3.setVisibility(View.VISIBLE);
						imgPlay4.setVisibility(View.GONE);
						imgPlay5.setVisibility(View.GONE);
						break;
					case 3:
						imgPlay1.setVisibility(View.GONE);
						imgPlay2.setVisibility(View.GONE);
						imgPlay3.setVisibility(View.GONE);
						imgPlay4.setVisibility(View.VISIBLE);
						imgPlay5.setVisibility(View.GONE);
						break;
					case 4:
						imgPlay1.setVisibility(View.GONE);
						imgPlay2.setVisibility(View.GONE);
						imgPlay3.setVisibility(View.GONE);
						imgPlay4.setVisibility(View.GONE);
						imgPlay5.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		});
	}
	
	private void toastMessage(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void playMacro() {
		if (cojiRobot != null) {
			// Set before playback so this animation's finish report is handled as a slot finish,
			// not an idle finish.
			isPlayIdle = true;
			cojiRobot.cojiPlayAnimation(true, 0, filePath);
		}
	}
	
	public void finishedAnimation() {
		// Animation stops at once, sound after DELAY_HALF_SECOND, and the idle animation starts
		// last after DELAY_ONE_POINT_HALF_SECOND.
		handler.post(rStopAnimation);
		handler.postDelayed(rStopSound, DELAY_HALF_SECOND);
		handler.postDelayed(rPlayIdle, DELAY_ONE_POINT_HALF_SECOND);
	}
	
	private final Runnable rStopAnimation = new Runnable() {
		@Override
		public void run() {
			stopAnimationd();				
		}
	};

	private void stopAnimationd() {
		if (cojiRobot != null) {
			cojiRobot.cojiStop(CojiCommandValues.STOP_ANIMATION);
		}
	}
	
	private final Runnable rStopSound = new Runnable() {
		@Override
		public void run() {
			stopSound();
		}
	};
	
	private void stopSound() {
		if (cojiRobot != null) {
			cojiRobot.cojiStop(CojiCommandValues.STOP_SOUND);
		}
	}

	private final Runnable rPlayIdle = new Runnable() {
		@Override
		public void run() {
			playIdleAnimation();			
		}
	};
	
	private void playIdleAnimation() {
		// Cleared first, so this idle animation's finish report re-enables the controls instead of
		// queueing another idle.
		isPlayIdle = false;
		// With a null or empty list nothing is played.
		if (idleList != null && idleList.length > 0) {
			Random rand = new Random();
			// nextInt returns 0 to length minus 1, e.g. 0, 1 or 2 for three entries.
			int randomNumber = rand.nextInt(idleList.length);
	        if (cojiRobot != null) cojiRobot.cojiPlayAnimation(true, 0, idleList[randomNumber]);
		}
	}
	
	@Override
	public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status, byte arbitraryAnimationId) {
		switch(status){
		// animation finished
		case CojiCommandValues.STATUS_FINISHED:
			// A slot animation finishing leads to the idle sequence; an idle animation finishing
			// ends the cycle.
			if (isPlayIdle) {
				finishedAnimation();
			} else {
				setButtonEnable(true);
			}
			break;
		// animation failed
		case CojiCommandValues.STATUS_FAILED:
			toastMessage("Play animation fail");
			setButtonEnable(true);
			break;
		}
	}
	
	@Override
	public void cojiDidReceiveCheckFileExistResponse(CojiRobot coji, boolean isSuccess, int fileSize) {
		 String fileSizeStr = String.valueOf(fileSize);
		 // Sizes above 1048576 are shown in units of 1048576, and above 1024 in units of 1024, to
		 // two decimals: 2097152 gives "2.00", 1536 gives "1.50", 500 stays "500".
		 if(fileSize > 1048576f){
			 float calculatedSize = fileSize / 1048576f;
			 fileSizeStr = String.format("%.02f", calculatedSize);
		 }
		 else if(fileSize > 1024f){
			 float calculatedSize = fileSize / 1024f;
			 fileSizeStr = String.format("%.02f", calculatedSize);
		 }
		
		// Only a successful check starts playback; otherwise the slot is reported empty and the
		// controls return.
		if (isSuccess) {
			playMacro();
		} else {
			toastMessage("This slot is empty");
			setButtonEnable(true);
		}
	}

}
