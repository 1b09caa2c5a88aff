/*
 * Test screen that sends single commands to a connected robot and shows each reply it reports back
 * as a short toast. Buttons and seek bars route through onClick and onStopTrackingTouch to small
 * helpers, and each helper calls one robot method only when a robot is attached; text dialogs
 * collect names, paths and numbers first and clamp the numbers. Uploading a resource is a
 * handshake: saveResourceStep1 loads an asset into fileData, then robot replies to
 * cojiDidReceiveSaveResourceResponse trigger step 2 and then one data chunk per ready reply, using
 * the shared chunk indexes, progress dialog and second counter. isUpdateChecksum picks the asset
 * and destination pair for all three steps, so it must be set before step 1 and stay fixed until
 * the upload ends.
 */
package com.cyvetro.coji.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FileAccessHelper;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SaveResourceProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click and seek-bar listener and, once registered with the robot, as the receiver
 * of the robot's reply callbacks; those callbacks post any UI work through runOnUiThread.
 */
public class InternalTestFragment extends CojiRobotBaseFragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private DimmableButton btnHome;
	private DimmableButton btnSetLedRed;
	private DimmableButton btnSetLedGreen;
	private DimmableButton btnSetLedBlue;
	private DimmableButton btnFlashLed;
	private DimmableButton btnPlayDefaultAnimation;
	private DimmableButton btnPlayTargetAnimation;
	private DimmableButton btnPlayDefaultSound;
	private DimmableButton btnPlayTargetSound;
	private DimmableButton btnShowDefaultImage;
	private DimmableButton btnShowTargetImage;
	private DimmableButton btnStopAnimation;
	private DimmableButton btnStopSound;
	private DimmableButton btnStopAll;
	private DimmableButton btnBatteryStatus;
	private DimmableButton btnRequestChestLED;
	private DimmableButton btnReboot;
	private DimmableButton btnPowerOff;
	private DimmableButton btnGetUserData;
	private DimmableButton btnSetUserData;
	private DimmableButton btnSetTimeBetweenIdleAnimation;
	private DimmableButton btnFirmwareVersion;
	private DimmableButton btnGetVolumeLevel;
	private DimmableButton btnSetVolumeLevel;
	private DimmableButton btnLCDDisplayBackLightStatus;
	private DimmableButton btnSaveResource;
	private DimmableButton btnDeleteFile;
	private DimmableButton btnFileExist;
	private DimmableButton btnCreateDirectory;
	private DimmableButton btnChangeDirectory;
	private DimmableButton btnCurrentDirectory;
	private DimmableButton btnUploadChecksumFile;
	private DimmableButton btnChecksumAndRename;
	private ToggleButton tbLCDDisplayBackLight;
	/**
	 * Stays true until the first backlight report arrives; that first report sets the toggle
	 * instead of showing a toast.
	 */
	private boolean isInitLCDDisplayBackLightToggleButton = true;
	private SeekBar seekBarRed;
	private SeekBar seekBarGreen;
	private SeekBar seekBarBlue;
	private CojiRobot cojiRobot;
	/**
	 * The two asset names are read from local storage, and the two destination paths are where the
	 * robot stores them; isUpdateChecksum picks the second of each pair.
	 */
	private final String DEFAULT_ASSETS_UPDATE_PATCH = "CojiUpdate.tmp";
	private final String DEFAULT_ASSETS_FILE_NAME = "ic_launcher.png";
	private final String DEFAULT_DESTINATION_FILE_PATH = "resource/ic_launcher.png";
	private final String DEFAULT_DESTINATION_UPDATE_PATCH_FILE_PATH = "UPDATE/CojiUpdate.tmp";
	/**
	 * Holds the entire asset read in step 1; step 3 cuts chunks out of it and the progress
	 * percentage uses its length.
	 */
	private byte[] fileData;
	/**
	 * startIndex and endIndex bound the chunk being sent; endIndex equal to 0 marks an upload that
	 * has not sent its first chunk yet.
	 */
	private int startIndex=0;
	private int endIndex=0;
	/**
	 * Both chunk indexes move forward by this many bytes on each ready-for-data reply.
	 */
	private final int OFFSET = 1000;
	private SaveResourceProgressDialog saveResourceProgressDialog;
	/**
	 * Whole seconds since the first chunk was sent, counted up on the timer thread and read by the
	 * success toast.
	 */
	private int progressSecondCount=0;
	private final int ONE_SECOND=1000;
	private Timer timer;
	/**
	 * False for the resource upload, true for the update-patch upload; the two upload buttons set
	 * it before starting.
	 */
	private boolean isUpdateChecksum=false;

	private enum FILE_ACTION_TYPE {
		DELETE,
		CREATE,
		CHANGE,
		CHECK
	}

	/**
	 * Hands the layout id to the base fragment.
	 */
	public InternalTestFragment() {
		super(R.layout.fragment_internal_test);
	}

    /**
     * Returns null when there is no container; otherwise binds every control, registers the
     * listeners, attaches to the robot held by the CojiPlayer singleton, gives FileAccessHelper
     * the activity, then asks the robot for its backlight state so the toggle can be initialised.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		if(container==null){
			//do nothing
			return null;
		} else {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			btnHome = (DimmableButton)view.findViewById(R.id.btn_home);
			btnSetLedRed= (DimmableButton)view.findViewById(R.id.btn_set_led_red);
			btnSetLedGreen= (DimmableButton)view.findViewById(R.id.btn_set_led_green);
			btnSetLedBlue= (DimmableButton)view.findViewById(R.id.btn_set_led_blue);
			btnFlashLed= (DimmableButton)view.findViewById(R.id.btn_flash_led);
			btnPlayDefaultAnimation= (DimmableButton)view.findViewById(R.id.btn_play_default_animation);
			btnPlayTargetAnimation= (DimmableButton)view.findViewById(R.id.btn_play_target_animation);
			btnPlayDefaultSound= (DimmableButton)view.findViewById(R.id.btn_play_default_sound);
			btnPlayTargetSound= (DimmableButton)view.findViewById(R.id.btn_play_target_sound);
			btnShowDefaultImage= (DimmableButton)view.findViewById(R.id.btn_show_default_image);
			btnShowTargetImage= (DimmableButton)view.findViewById(R.id.btn_show_target_image);
			btnStopAnimation= (DimmableButton)view.findViewById(R.id.btn_stop_animation);
			btnStopSound= (DimmableButton)view.findViewById(R.id.btn_stop_sound);
			btnStopAll= (DimmableButton)view.findViewById(R.id.btn_stop_all);
			btnBatteryStatus= (DimmableButton)view.findViewById(R.id.btn_battery_status);
			btnRequestChestLED= (DimmableButton)view.findViewById(R.id.btn_request_chest_led);
			btnReboot= (DimmableButton)view.findViewById(R.id.btn_reboot);
			btnPowerOff= (DimmableButton)view.findViewById(R.id.btn_power_off);
			btnGetUserData= (DimmableButton)view.findViewById(R.id.btn_get_user_data);
			btnSetUserData= (DimmableButton)view.findViewById(R.id.btn_set_user_data);
			btnSetTimeBetweenIdleAnimation= (DimmableButton)view.findViewById(R.id.btn_set_time_between_idle_animation);
			btnFirmwareVersion= (DimmableButton)view.findViewById(R.id.btn_firmware_version);
			btnGetVolumeLevel= (DimmableButton)view.findViewById(R.id.btn_get_volume_level);
			btnSetVolumeLevel= (DimmableButton)view.findViewById(R.id.btn_set_volume_level);
			btnLCDDisplayBackLightStatus= (DimmableButton)view.findViewById(R.id.btn_lcd_display_back_light_status);
			btnSaveResource= (DimmableButton)view.findViewById(R.id.btn_save_resource);
			btnDeleteFile= (DimmableButton)view.findViewById(R.id.btn_delete_file);
			btnFileExist= (DimmableButton)view.findViewById(R.id.btn_file_exist);
			btnCreateDirectory= (DimmableButton)view.findViewById(R.id.btn_create_directory);
			btnChangeDirectory= (DimmableButton)view.findViewById(R.id.btn_change_directory);
			btnCurrentDirectory= (DimmableButton)view.findViewById(R.id.btn_current_directory);
			btnUploadChecksumFile= (DimmableButton)view.findViewById(R.id.btn_upload_checksum_file);
			btnChecksumAndRename= (DimmableButton)view.findViewById(R.id.btn_checksum_and_rename);
			tbLCDDisplayBackLight = (ToggleButton)view.findViewById(R.id.tb_lcd_display_back_light);

			seekBarRed = (SeekBar)view.findViewById(R.id.seekbar_led_red);
			seekBarGreen  = (SeekBar)view.findViewById(R.id.seekbar_led_green);
			seekBarBlue = (SeekBar)view.findViewById(R.id.seekbar_led_blue);


			btnHome.setOnClickListener(this);
			btnSetLedRed.setOnClickListener(this);
			btnSetLedGreen.setOnClickListener(this);
			btnSetLedBlue.setOnClickListener(this);
			btnFlashLed.setOnClickListener(this);
			btnPlayDefaultAnimation.setOnClickListener(this);
			btnPlayTargetAnimation.setOnClickListener(this);
			btnPlayDefaultSound.setOnClickListener(this);
			btnPlayTargetSound.setOnClickListener(this);
			btnShowDefaultImage.setOnClickListener(this);
			btnShowTargetImage.setOnClickListener(this);
			btnStopAnimation.setOnClickListener(this);
			btnStopSound.setOnClickListener(this);
			btnStopAll.setOnClickListener(this);
			btnBatteryStatus.setOnClickListener(this);
			btnRequestChestLED.setOnClickListener(this);
			btnReboot.setOnClickListener(this);
			btnPowerOff.setOnClickListener(this);
			btnGetUserData.setOnClickListener(this);
			btnSetUserData.setOnClickListener(this);
			btnSetTimeBetweenIdleAnimation.setOnClickListener(this);
			btnFirmwareVersion.setOnClickListener(this);
			btnGetVolumeLevel.setOnClickListener(this);
			btnSetVolumeLevel.setOnClickListener(this);
			btnLCDDisplayBackLightStatus.setOnClickListener(this);
			btnSaveResource.setOnClickListener(this);
			btnDeleteFile.setOnClickListener(this);
			btnFileExist.setOnClickListener(this);
			btnCreateDirectory.setOnClickListener(this);
			btnChangeDirectory.setOnClickListener(this);
			btnCurrentDirectory.setOnClickListener(this);
			btnUploadChecksumFile.setOnClickListener(this);
			btnChecksumAndRename.setOnClickListener(this);

			seekBarRed.setOnSeekBarChangeListener(this);
			seekBarGreen.setOnSeekBarChangeListener(this);
			seekBarBlue.setOnSeekBarChangeListener(this);

			// Each change of the toggle sends the new backlight state straight to the robot.
			tbLCDDisplayBackLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					setLCDDisplayBackLight(isChecked);
				}
			});

			// cojiRobot can be null when no robot is connected; every helper then does nothing.
			cojiRobot=CojiPlayer.getInstance().getPlayerCoji();
			if(cojiRobot!=null){
				// Registering here sends later robot replies to this fragment's callback methods.
				cojiRobot.setCallbackInterface(this);
			}
			
			//init FileAccessHelper
			FileAccessHelper.getInstance()
					.setActivityContext(getActivity());

			// Sent after the callback is registered so the reply reaches
			// cojiDidReceiveLCDDisplayBackLight and sets the toggle.
			getLCDDisplayBackLight();

			return view;
		}
    }

	@Override
	public void onClick(View view) {
		// Each control id maps to one helper; the three target-file buttons pass 0, 1 or 2 to
		// openTargetFile to choose animation, sound or image.
		switch (view.getId()) {
			case R.id.btn_home:
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
				break;

			case R.id.btn_set_led_red:
				setLedColor(0);
				break;

			case R.id.btn_set_led_green:
				setLedColor(1);
				break;

			case R.id.btn_set_led_blue:
				setLedColor(2);
				break;

			case R.id.btn_flash_led:
				flashLedColor();
				break;

			case R.id.btn_request_chest_led:
				requestChestLED();
				break;

			case R.id.btn_play_default_animation:
				playDefaultAnimation();
				break;

			case R.id.btn_play_target_animation:
				openTargetFile(0);
				break;

			case R.id.btn_stop_animation:
				stopPlayFile(CojiCommandValues.STOP_ANIMATION);
				break;

			case R.id.btn_play_default_sound:
				playDefaultSound();
				break;

			case R.id.btn_play_target_sound:
				openTargetFile(1);
				break;

			case R.id.btn_stop_sound:
				stopPlayFile(CojiCommandValues.STOP_SOUND);
				break;

			case R.id.btn_show_default_image:
				showDefaultImage();
				break;

			case R.id.btn_show_target_image:
				openTargetFile(2);
				break;

			case R.id.btn_stop_all:
				stopPlayFile(CojiCommandValues.STOP_ALL);
				break;

			case R.id.btn_battery_status:
				requestBatteryStatus();
				break;

			case R.id.btn_reboot:
				reboot();
				break;

			case R.id.btn_power_off:
				powerOff();
				break;

			case R.id.btn_get_user_data:
				getUserData();
				break;

			case R.id.btn_set_user_data:
				setUserData();
				break;

			case R.id.btn_set_time_between_idle_animation:
				setTimeBetweenIdleAnimation();
				break;

			case R.id.btn_firmware_version:
				getFirmwareVersion();
				break;

			case R.id.btn_get_volume_level:
				getVolumeLevel();
				break;

			case R.id.btn_set_volume_level:
				setVolumeLevel();
				break;

			case R.id.btn_lcd_display_back_light_status:
				getLCDDisplayBackLight();
				break;

			case R.id.btn_save_resource:
				// The flag is set before step 1 because steps 1, 2 and 3 all read it to choose
				// their file and destination.
				isUpdateChecksum=false;
				saveResourceStep1();
				break;

			case R.id.btn_delete_file:
				performFileAction(FILE_ACTION_TYPE.DELETE);
				break;

			case R.id.btn_file_exist:
				performFileAction(FILE_ACTION_TYPE.CHECK);
				break;

			case R.id.btn_create_directory:
				performFileAction(FILE_ACTION_TYPE.CREATE);
				break;

			case R.id.btn_change_directory:
				performFileAction(FILE_ACTION_TYPE.CHANGE);
				break;

			case R.id.btn_current_directory:
				getCurrentDirectory();
				break;

			case R.id.btn_upload_checksum_file:
				isUpdateChecksum = true;
				saveResourceStep1();
				break;

			case R.id.btn_checksum_and_rename:
				updateChecksum();
				break;

			default:
				break;
		}
	}
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		//do nothing
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//do nothing

	}

	/**
	 * Runs when a bar is released and sends the current values of all three bars together, so a
	 * drag produces a single LED command rather than one for each progress change.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int redValue = seekBarRed.getProgress();
		int greenValue = seekBarGreen.getProgress();
		int blueValue = seekBarBlue.getProgress();

		if(cojiRobot!=null){
			cojiRobot.cojiSetRGBLed(redValue,greenValue,blueValue);
		}
	}

	/**
	 * 0, 1 and 2 set full red, green or blue; any other value sends nothing.
	 */
	private void setLedColor(int color) {
		if(cojiRobot!=null){
			switch(color){
				case 0:
					cojiRobot.cojiSetRGBLed(255, 0, 0);
					break;
					
				case 1:
					cojiRobot.cojiSetRGBLed(0, 255, 0);
					break;
					
				case 2:
					cojiRobot.cojiSetRGBLed(0, 0, 255);
					break;
					
				default:
					break;
			}

		}
	}

	private void flashLedColor() {
		if(cojiRobot!=null){
			cojiRobot.cojiFlashRGBLed(255, 0, 0, 200, 200);
		}
	}

	private void playDefaultAnimation() {
		if(cojiRobot!=null){
			cojiRobot.cojiPlayAnimation(true, 0, "ani/c/001.txt");
		}
	}

	private void playDefaultSound() {
		if(cojiRobot!=null){
			cojiRobot.cojiPlaySound(0, "s/R_SFX_Attention.wav");
		}
	}

	private void showDefaultImage() {
		if(cojiRobot!=null){
			cojiRobot.cojiShowImage(CojiCommandValues.kCojiShowImageDuration.kCojiDuration30.getValue(), 0, 1, "img/c/1f40c.jpg");
		}
	}

	/**
	 * Asks for a file name and, on OK, plays or shows it according to type; an empty name or a
	 * missing robot sends nothing, and any exception is printed rather than thrown.
	 */
	private void openTargetFile(final int type) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_file_name);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String filename=editText.getText().toString();
					if(filename!=null&&filename.length()>0&&cojiRobot!=null){
						switch(type){
							case 0:
								cojiRobot.cojiPlayAnimation(true, 0, filename);
								break;

							case 1:
								cojiRobot.cojiPlaySound(0, filename);
								break;

							case 2:
								cojiRobot.cojiShowImage(CojiCommandValues.kCojiShowImageDuration.kCojiDuration30.getValue(), 0, 1, filename);
								break;

							default:
								break;
						}

					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	/**
	 * type is one of the CojiCommandValues stop constants chosen by the caller.
	 */
	private void stopPlayFile(int type) {
		if(cojiRobot!=null){
			cojiRobot.cojiStop(type);
		}
	}

	private void requestBatteryStatus() {
		if(cojiRobot!=null){
			cojiRobot.cojiGetBatteryLevel();
		}
	}

	private void requestChestLED() {
		if(cojiRobot!=null){
			cojiRobot.cojiGetChestLEDStatus();
		}
	}

	private void reboot() {
		if(cojiRobot!=null){
			cojiRobot.cojiReboot();
		}
	}

	private void powerOff() {
		if(cojiRobot!=null){
			cojiRobot.cojiPowerOff();
		}
	}

	private void getUserData() {
		accessUserData(true);
	}

	private void setUserData() {
		accessUserData(false);
	}

	/**
	 * First dialog asks for an address and clamps it to 0..255, so "300" becomes 255 and "-5"
	 * becomes 0; a read is sent at once, while a write opens a second dialog for the value.
	 */
	private void accessUserData(final boolean isGetUserData) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		editText.setInputType(8192);
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_address);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String address=editText.getText().toString();
					if(address!=null&&address.length()>0) {
						// Text that is not a number, or that overflows int, throws
						// NumberFormatException, which the catch below prints, and no command is
						// sent.
						int intAddress=Integer.valueOf(address);
						if(intAddress<0) {
							intAddress=0;
						}
						if(intAddress>255) {
							intAddress=255;
						}

						if(isGetUserData) {
							if(cojiRobot!=null){
								cojiRobot.cojiGetUserData(intAddress);
							}

						}else {
							setUserData(intAddress);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	/**
	 * Second step of a write: address was already clamped by the first dialog, and the data value
	 * is clamped the same way, to 0..255.
	 */
	private void setUserData(final int address) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		editText.setInputType(8192);
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_data);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String data=editText.getText().toString();
					if(data!=null&&data.length()>0) {
						int intData=Integer.valueOf(data);
						if(intData<0) {
							intData=0;
						}
						if(intData>255) {
							intData=255;
						}

						if(cojiRobot!=null) {
							cojiRobot.cojiSetUserData(address, intData);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	/**
	 * Time entered is clamped to 0..255 before it is sent, so "1000" sends 255.
	 */
	private void setTimeBetweenIdleAnimation() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		editText.setInputType(8192);
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_time);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String time=editText.getText().toString();
					if(time!=null&&time.length()>0) {
						int intTime=Integer.valueOf(time);
						if(intTime<0) {
							intTime=0;
						}
						if(intTime>255) {
							intTime=255;
						}

						if(cojiRobot!=null) {
							cojiRobot.cojiSetTimeBetweenIdleAnimation(intTime);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	private void getFirmwareVersion() {
		if(cojiRobot!=null){
			cojiRobot.cojiGetSoftwareVersion();
		}
	}

	private void getVolumeLevel() {
		if(cojiRobot!=null){
			cojiRobot.cojiGetVolume();
		}
	}

	/**
	 * Volume is clamped to 0..50, so "80" sends 50 and "-3" sends 0.
	 */
	private void setVolumeLevel() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		editText.setInputType(8192);
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_volume);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String data=editText.getText().toString();
					if(data!=null&&data.length()>0) {
						int intVolume=Integer.valueOf(data);
						if(intVolume<0) {
							intVolume=0;
						}
						if(intVolume>50) {
							intVolume=50;
						}

						if(cojiRobot!=null) {
							cojiRobot.cojiSetVolume(intVolume);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	private void getLCDDisplayBackLight() {
		if(cojiRobot!=null){
			cojiRobot.cojiGetLCDDisplayBackLight();
		}
	}

	private void setLCDDisplayBackLight(boolean isEnable) {
		if(cojiRobot!=null){
			cojiRobot.cojiSetLCDDisplayBackLight(isEnable);
		}
	}

	/**
	 * Resets the chunk window so each upload starts again at the first chunk; if the asset cannot
	 * be read, nothing is sent and no dialog appears.
	 */
	private void saveResourceStep1(){
		//reset the chunk indexes and read the file data
		startIndex=0;
		endIndex=0;
		fileData = FileAccessHelper.getInstance().readByteDataFromFile(isUpdateChecksum ? DEFAULT_ASSETS_UPDATE_PATCH : DEFAULT_ASSETS_FILE_NAME);

		if(fileData!=null&&cojiRobot!=null){
			cojiRobot.cojiSaveResourceStep1(isUpdateChecksum ? DEFAULT_DESTINATION_UPDATE_PATCH_FILE_PATH : DEFAULT_DESTINATION_FILE_PATH, fileData);
		}
	}

	/**
	 * Sent once the robot confirms disk space; it names the same destination as step 1.
	 */
	private void saveResourceStep2(){
		if(cojiRobot!=null){
			cojiRobot.cojiSaveResourceStep2(isUpdateChecksum ? DEFAULT_DESTINATION_UPDATE_PATCH_FILE_PATH : DEFAULT_DESTINATION_FILE_PATH);
		}
	}

	/**
	 * Sends the slice of fileData that startIndex and endIndex bound; a null slice shows a failure
	 * toast and closes the dialog, and since no chunk goes out the robot sends no further ready
	 * reply.
	 */
	private void saveResourceStep3(){
		if(cojiRobot!=null){
			byte[] data = FileAccessHelper.getInstance().getDataByOffset(fileData, startIndex, endIndex);
			if(data!=null) {
				cojiRobot.cojiSaveResourceStep3(data);
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run(){
						Toast.makeText(getActivity(), isUpdateChecksum ? "Save update patch fail." : "Save resource fail.", Toast.LENGTH_SHORT).show();
					}
				});
				dismissDialog();
			}
		}
	}

	/**
	 * Posts to the UI thread so robot callbacks from any thread can use it.
	 */
	private void toastMessage(final String message) {
		// The robot keeps reporting here after the user left this screen; with no activity the
		// message is dropped.
		if(getActivity()==null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Closes the progress dialog and stops the second counter on the UI thread; each final save
	 * status calls it.
	 */
	private void dismissDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(saveResourceProgressDialog!=null&&saveResourceProgressDialog.isShowing()) {
					saveResourceProgressDialog.dismiss();
				}
				if(timer!=null) {
					timer.cancel();
				}
			}
		});
	}

	/**
	 * Percent sent is endIndex over the file size, computed in float to avoid integer division and
	 * then truncated; for a 2500-byte file the first chunk gives 40 and the second 80.
	 */
	private void updateSaveResourceProgress() {
		if(fileData!=null){
			int fileSize = fileData.length;
			final int progress = (int)(((float)endIndex/fileSize)*100);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run(){
					if(saveResourceProgressDialog!=null){
						saveResourceProgressDialog.setProgress(progress);					
					}
				}
			});
		}
	}

	/**
	 * A transfer left unfinished stops counting with the screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// timer is still null if no upload has begun.
		if(timer!=null) {
			timer.cancel();
		}
	}

	/**
	 * Restarts the count at 0; the first tick comes one second after the start and then one per
	 * second, so the value is elapsed whole seconds rounded down.
	 */
	private void startCount() { 
		progressSecondCount=0;
		timer=new Timer();    
		timer.scheduleAtFixedRate(new TimerTask(){ 
			@Override 
			public void run() { 
				progressSecondCount++;   
			} 
		}, ONE_SECOND, ONE_SECOND); 
	} 

	private void getCurrentDirectory() {
		if(cojiRobot!=null){
			cojiRobot.cojiCurrentDirectory();
		}
	}

	/**
	 * Asks for a path and sends the chosen file command; unlike openTargetFile, an empty entry is
	 * still sent.
	 */
	private void performFileAction(final FILE_ACTION_TYPE fileActionType) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final EditText editText=new EditText(getActivity());
		editText.setInputType(8192);
		builder.setView(editText);
		builder.setTitle(R.string.internal_test_enter_data);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					String path=editText.getText().toString();
					if(path!=null&&cojiRobot!=null) {
						if(fileActionType==FILE_ACTION_TYPE.DELETE) {
							cojiRobot.cojiDeleteFile(path);
						} else if(fileActionType==FILE_ACTION_TYPE.CREATE) {
							cojiRobot.cojiCreateFile(path);
						} else if(fileActionType==FILE_ACTION_TYPE.CHANGE) {
							cojiRobot.cojiChangeFile(path);
						} else if(fileActionType==FILE_ACTION_TYPE.CHECK) {
							cojiRobot.cojiCheckFileExist(path);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		builder.show();
	}

	/**
	 * Reads the update patch again and sums its bytes as unsigned values, so bytes 0x01 and 0xFF
	 * give 1 + 255 = 256; without the 0xff mask, 0xFF would add -1.
	 */
	private void updateChecksum() {
		byte[] updatePatch = FileAccessHelper.getInstance().readByteDataFromFile(DEFAULT_ASSETS_UPDATE_PATCH);
		if(updatePatch!=null) {
			int checksum=0;
			int length = updatePatch.length;
			for(int i=0;i<length;i++) {
				checksum = checksum+(updatePatch[i]&0xff);
			}
			
			if(cojiRobot!=null) {
				cojiRobot.cojiUpdateChecksum(checksum);
			}
		}
	}

	/**
	 * Maps the animation status byte to a toast; an unknown status shows nothing.
	 */
	@Override
	public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte nStatus, byte nArbitraryAnimationId) {
		switch(nStatus){
			case CojiCommandValues.STATUS_STARTED:
				toastMessage("Animation started");
				break;

			case CojiCommandValues.STATUS_FINISHED:
				toastMessage("Animation finished");
				break;

			case CojiCommandValues.STATUS_STOPPED:
				toastMessage("Animation stopped to play");
				break;

			case CojiCommandValues.STATUS_FAILED:
				toastMessage("Animation failed to play");
				break;

			default:
				break;
		}
	}

	/**
	 * Maps the sound status byte to a toast; an unknown status shows nothing.
	 */
	@Override
	public void cojiDidReceiveSoundStatus(CojiRobot coji, byte nStatus) {
		switch(nStatus){
			case CojiCommandValues.STATUS_STARTED:
				toastMessage("Sound started to play");
				break;

			case CojiCommandValues.STATUS_FINISHED:
				toastMessage("Sound finished");
				break;

			case CojiCommandValues.STATUS_STOPPED:
				toastMessage("Sound stopped to play");
				break;

			case CojiCommandValues.STATUS_FAILED:
				toastMessage("Sound failed to play");
				break;

			default:
				break;
		}
	}

	/**
	 * Maps the image status byte to a toast; an unknown status shows nothing.
	 */
	@Override
	public void cojiDidReceiveImageStatus(CojiRobot coji, byte nStatus, byte arbitraryImageId) {
		switch(nStatus){
			case CojiCommandValues.STATUS_STARTED:
				toastMessage("Image started to show");
				break;

			case CojiCommandValues.STATUS_FINISHED:
				toastMessage("Image finished to show");
				break;

			case CojiCommandValues.STATUS_STOPPED:
				toastMessage("Image stopped to play");
				break;

			case CojiCommandValues.STATUS_FAILED:
				toastMessage("Image failed to show");
				break;

			default:
				break;
		}
	}

	/**
	 * A switch counts as pressed only when its byte equals 1; several switches in one report give
	 * one toast each.
	 */
	@Override
	public void cojiDidReceiveButtonPressed(CojiRobot coji, byte leftSW, byte centerSW, byte rightSW) {
		boolean isLeftSWOn=leftSW==1 ? true : false;
		boolean isCenterSWOn=centerSW==1 ? true : false;
		boolean isRightSWOn=rightSW==1 ? true : false;

		if(isLeftSWOn){
			toastMessage("Pressed head left SW");
		}

		if(isCenterSWOn){
			toastMessage("Pressed head center SW");
		}

		if(isRightSWOn){
			toastMessage("Pressed head right SW");
		}		
	}

	/**
	 * Each flag counts only when its byte equals 1, and every set flag shows its own toast, so a
	 * shake while tilted left gives two.
	 */
	@Override
	public void cojiDidReceiveAccelerometerStatus(CojiRobot coji, byte eTiltLeft, byte eTiltRight, byte eTiltForward, byte eTiltBackward, byte eLieDownForward, byte eLieDownBackward, byte eShake, byte ePickUp) {
		boolean isTiltLeft=eTiltLeft==1 ? true : false;
		boolean isTiltRight=eTiltRight==1 ? true : false;
		boolean isTiltForward=eTiltForward==1 ? true : false;
		boolean isTiltBackward=eTiltBackward==1 ? true : false;
		boolean isLieDownForward=eLieDownForward==1 ? true : false;
		boolean isLieDownBackward=eLieDownBackward==1 ? true : false;
		boolean isShake=eShake==1 ? true : false;
		boolean isPickUp=ePickUp==1 ? true : false;

		if(isTiltLeft){
			toastMessage("Tilt left");
		}

		if(isTiltRight){
			toastMessage("Tilt right");
		}

		if(isTiltForward){
			toastMessage("Tilt forward");
		}

		if(isTiltBackward){
			toastMessage("Tilt backward");
		}

		if(isLieDownForward){
			toastMessage("Lie down forward");
		}

		if(isLieDownBackward){
			toastMessage("Lie down backward");
		}

		if(isShake){
			toastMessage("Shake");
		}

		if(isPickUp){
			toastMessage("Pick up");
		}
	}

	@Override
	public void cojiDidReceiveBatteryInfo(CojiRobot coji, float batteryVoltage) {
		// The voltage is shown as the robot reports it, with a V suffix.
		toastMessage("Battery level: "+batteryVoltage+"V");
	}

	@Override
	public void cojiDidReceiveChestLEDStatus(CojiRobot coji, int red, int green, int blue) {
		toastMessage("Chest RGB LED: ("+red+","+green+","+blue+")");
	}

	@Override
	public void cojiDidReceiveUserStatus(CojiRobot coji, int nAddress, int nUserData) {
		toastMessage("Address:"+nAddress+" Data:"+nUserData);
	}

	@Override
	public void cojiDidReceiveSetTimeBetweenIdleAnimationResponse(CojiRobot coji, int time) {
		toastMessage("Time between idle animation is saved.Time:"+time);
	}

	@Override
	public void cojiDidReceiveFirmwareVersion(CojiRobot coji, String firmwareVersion) {
		toastMessage("Firmware version:"+firmwareVersion);
	}

	@Override
	public void cojiDidReceiveVolumeLevel(CojiRobot coji, int volume) {
		toastMessage("Current volume level: "+volume);
	}

	@Override
	public void cojiDidReceiveSetVolumeLevelResponse(CojiRobot coji, int volume) {
		toastMessage("Set volume to "+volume);
	}

	/**
	 * The first report sets the toggle to the robot's state and enables it and the status button;
	 * every later report, such as one from the status button, is shown as a toast.
	 */
	@Override
	public void cojiDidReceiveLCDDisplayBackLight(CojiRobot coji, final boolean isEnable) {
		if(isInitLCDDisplayBackLightToggleButton){
			isInitLCDDisplayBackLightToggleButton = false;

			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(tbLCDDisplayBackLight!=null) {
						// setChecked calls the checked-change listener when the state changes,
						// which sends the same backlight value back to the robot.
						tbLCDDisplayBackLight.setChecked(isEnable);
						tbLCDDisplayBackLight.setEnabled(true);
					}

					if(btnLCDDisplayBackLightStatus!=null) {
						btnLCDDisplayBackLightStatus.setEnabled(true);
					}
				}
			});
		} else {
			toastMessage("LCD Display Back Light is "+(isEnable ? "ON" : "OFF"));
		}
	}

	@Override
	public void cojiDidReceiveSetLCDDisplayBackLightResponse(CojiRobot coji, boolean isEnable) {
		//do nothing
	}

	/**
	 * Drives the upload: each failure status and the success status shows a toast and closes the
	 * dialog, the space check moves on to step 2, and each ready reply sends the next chunk.
	 */
	@Override
	public void cojiDidReceiveSaveResourceResponse(CojiRobot coji, int status) {
		switch(status){
			case CojiCommandValues.SAVE_FAIL:
				toastMessage("Fail");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_NAME_USED:
				toastMessage("Fail because resource name is used");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_CARD_FULL:
				toastMessage("Fail because SD Card is Full");
				dismissDialog();
				break;
			
			case CojiCommandValues.SAVE_SUCCESS:
				// progressSecondCount counts from the first chunk, so the time spent on steps 1
				// and 2 is not included.
				toastMessage("Success! It takes "+progressSecondCount+" seconds.");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_DATA_MORE_THAN_LENGTH:
				toastMessage("Fail because data more than file length");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_WRITE_ERROR:
				toastMessage("Fail because file write error");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_TIMEOUT:
				toastMessage("Fail because timeout");
				dismissDialog();
				break;

			case CojiCommandValues.SAVE_SPACE_CHECKED:
				toastMessage("Success Disk Space Check");
				saveResourceStep2();
				break;

			// robot is ready for the next data chunk
			case CojiCommandValues.SAVE_READY_FOR_DATA:
				// endIndex of 0 means this is the first chunk, so the window becomes 0..1000 and
				// the dialog and counter are started on the UI thread; later replies shift both
				// ends, giving 1000..2000, then 2000..3000.
				if(endIndex==0){
					endIndex=OFFSET;
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							saveResourceProgressDialog=new SaveResourceProgressDialog(getActivity());
							saveResourceProgressDialog.show();
							startCount();
						}
					});
				} else {
					startIndex=startIndex+OFFSET;
					endIndex=endIndex+OFFSET;
				}
				// The chunk is sent right after the dialog is posted, without waiting for it to
				// show, and progress then uses the new endIndex.
				saveResourceStep3();
				updateSaveResourceProgress();
				break;

			default:
				break;
		}
	}

	@Override
	public void cojiDidReceiveDeleteFileResponse(CojiRobot coji, boolean isSuccess) {
		toastMessage("Delete directory "+(isSuccess ? "success" : "fail"));
	}

	@Override
	public void cojiDidReceiveCreateFileResponse(CojiRobot coji, boolean isSuccess) {
		toastMessage("Create directory "+(isSuccess ? "success" : "fail"));
	}

	@Override
	public void cojiDidReceiveChangeFileResponse(CojiRobot coji, boolean isSuccess) {
		toastMessage("Change directory "+(isSuccess ? "success" : "fail"));
	}

	@Override
	public void cojiDidReceiveCheckFileExistResponse(CojiRobot coji, boolean isSuccess, int fileSize) {
		// Sizes above 1024*1024 are shown in mb and sizes above 1024 in kb with two decimals, so
		// 1536 shows "1.50kb", 2097152 shows "2.00mb", and exactly 1024 stays "1024byte".
		String formattedSize=String.valueOf(fileSize);
		String unit="byte";
		
		if(fileSize>1024*1024) {
			// String.format uses the default locale, so the decimal mark can be a comma.
			formattedSize=String.format("%.02f", (float)fileSize/(1024*1024));
			unit="mb";
			
		} else if(fileSize>1024) {
			formattedSize=String.format("%.02f", (float)fileSize/1024);
			unit="kb";
		}
		
		// The size part is added only when the robot reports that the file exists.
		toastMessage("File or directory "+(isSuccess ? "exist" : "is not exist")+(isSuccess ? " File size: "+formattedSize+unit : ""));
	}

	@Override
	public void cojiDidReceiveCurrentDirectory(CojiRobot coji, int pathLength, String path) {
		// Shows the path and the length reported by the robot, each on its own line.
		toastMessage("Current directory: "+path+"\nPath length: "+pathLength);
	}

	@Override
	public void cojiDidReceiveUpdateChecksumResponse(CojiRobot coji, boolean isSuccess, int errorCode) {
		// The error code is shown only when the robot reports a failed update.
		toastMessage("Update "+(isSuccess ? "success" : "fail")+(isSuccess ? "" : " Error code is "+errorCode));
	}
}
