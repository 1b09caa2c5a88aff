/*
 * Gives robot screens a common base that implements the robot event callbacks, mostly with empty
 * bodies, so subclasses override only the ones they need. The toy activation status callback is
 * forwarded to an overridable method, which marks activation as uploaded on the UI thread. Two
 * shared helpers build the dimmed result popup and turn a text's characters above Latin-1 into
 * emoji resource names.
 */
package com.cyvetro.coji.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

import github.ankushsachdeva.emojicon.EmojiconHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint flags fragments with argument constructors; the framework recreates fragments through the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CojiRobotBaseFragment extends BaseViewFragment implements CojiRobot.COJIRobotInterface {

    /**
     * The popup height is the screen height divided by this ratio; the two BG sizes only set the
     * popup's width-to-height ratio.
     */
    protected final float POPUP_RESULT_HEIGHT_RATIO = 1.2f;
    protected final float POPUP_RESULT_BG_WIDTH = 970;
    protected final float POPUP_RESULT_BG_HEIGHT = 752;
    protected final float POPUP_DIM_AMOUNT = 0.5f;

    /**
     * Cleared in onDestroyView so the fragment holds no view after its view is destroyed.
     */
    protected View view;

    public CojiRobotBaseFragment() {

    }

    public CojiRobotBaseFragment(int layoutId) {
        super(layoutId);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        view = null;
    }

    @Override
    public void cojiDeviceReady(CojiRobot coji) {

    }

    @Override
    public void cojiDeviceDisconnected(CojiRobot coji) {

    }

    @Override
    public void cojiDidReceiveBatteryInfo(CojiRobot coji, float batteryLevel) {

    }

    @Override
    public void cojiDidReceiveToyActivationStatus(CojiRobot coji, boolean activated, boolean uploadedActivation) {
        didReceiveToyActivationStatus(coji, activated, uploadedActivation);
    }

    /**
     * Acts only when the robot is neither activated nor has uploaded its activation. Any other
     * combination does nothing. Subclasses can override this method instead of the callback.
     */
    public void didReceiveToyActivationStatus(final CojiRobot coji, boolean activated, boolean uploadedActivation) {

        if(!activated && !uploadedActivation) {
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // queues it.
            getFragmentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    coji.setProductActivationUploaded();
                }
            });

            if(coji != null) {
                // An entry is added only when it is known. Type is set only for COJI or RAMP, and
                // the version entries only when they are non-null.
                HashMap<String, String> params = new HashMap<String, String>();
                if(coji.getCojiType() == CojiRobot.COJIType.COJI) {
                    params.put("Type", "COJI");
                }
                else if(coji.getCojiType() == CojiRobot.COJIType.RAMP) {
                    params.put("Type", "Ramp");
                }
                if(coji.bleModuleSoftwareVersion != null) {
                    params.put("Module software firmware", coji.bleModuleSoftwareVersion);
                }
                if(coji.getSoftwareVersion() != null) {
                    params.put("Current firmware", coji.getSoftwareVersion());
                }
            }
        }
    }

    @Override
    public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status, byte arbitraryAnimationId) {

    }

    @Override
    public void cojiDidReceiveImageStatus(CojiRobot coji, byte status, byte arbitraryAnimationId) {

    }

    @Override
    public void cojiDidReceiveSoundStatus(CojiRobot coji, byte status) {

    }

    @Override
    public void cojiDidReceiveButtonPressed(CojiRobot coji, byte headLeftSW, byte headCenterSW, byte headRightSW) {

    }

    @Override
    public void cojiDidReceiveAccelerometerStatus(CojiRobot coji, byte tiltLeft, byte tiltRight, byte tiltForward,
            byte tiltBackward, byte lieDownForward, byte lieDownBackward, byte shake, byte pickUp) {

    }

    @Override
    public void cojiDidReceiveChestLEDStatus(CojiRobot coji, int red, int green, int blue) {

    }

    @Override
    public void cojiDidReceiveFirmwareVersion(CojiRobot coji, String firmwareVersion) {

    }

    @Override
    public void cojiDidReceiveUserStatus(CojiRobot coji, int address, int data){

    }

    @Override
    public void cojiDidReceiveSetTimeBetweenIdleAnimationResponse(CojiRobot coji, int time) {

    }

    @Override
    public void cojiDidReceiveVolumeLevel(CojiRobot coji, int volume) {

    }

    @Override
    public void cojiDidReceiveSetVolumeLevelResponse(CojiRobot coji, int volume) {

    }

    @Override
    public void cojiDidReceiveLCDDisplayBackLight(CojiRobot coji, boolean isEnable) {

    }

    @Override
    public void cojiDidReceiveSetLCDDisplayBackLightResponse(CojiRobot coji, boolean isEnable) {

    }

    @Override
    public void cojiDidReceiveSaveResourceResponse(CojiRobot coji, int status) {

    }

    @Override
    public void cojiDidReceiveDeleteFileResponse(CojiRobot coji, boolean isSuccess) {

    }

    @Override
    public void cojiDidReceiveCreateFileResponse(CojiRobot coji, boolean isSuccess) {

    }

    @Override
    public void cojiDidReceiveChangeFileResponse(CojiRobot coji, boolean isSuccess) {

    }

    @Override
    public void cojiDidReceiveCheckFileExistResponse(CojiRobot coji, boolean isSuccess, int fileSize) {

    }

    @Override
    public void cojiDidReceiveUpdateChecksumResponse(CojiRobot coji, boolean isSuccess, int errorCode) {

    }

    @Override
    public void cojiDidReceiveCurrentDirectory(CojiRobot coji, int pathLength, String path) {

    }

    @Override
    public void cojiDidReceiveRawData(CojiRobot coji, ArrayList<Byte> data) {

    }

    @Override
    public boolean cojiBluetoothDidProcessedReceiveRobotCommand(CojiRobot coji, RobotCommand command) {
        return false;
    }

    /**
     * Builds the result dialog, sized from the screen height while keeping the background's
     * aspect. With SCREEN_HEIGHT 1200 the height is 1000 and the width is 1000 × 970 / 752 ≈
     * 1289.9, which truncates to 1289. The dialog cannot be cancelled by the user, so the caller
     * must dismiss it. It is returned unshown.
     */
    protected Dialog getResultDialog(){
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.popup_sequence_says_result);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        // A fresh LayoutParams replaces all of the window's attributes, so only the fields set
        // here differ from the defaults.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = (int) (CojiApplication.SCREEN_HEIGHT / POPUP_RESULT_HEIGHT_RATIO);
        lp.width = (int)(lp.height * (POPUP_RESULT_BG_WIDTH/POPUP_RESULT_BG_HEIGHT));

        lp.dimAmount = POPUP_DIM_AMOUNT;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        dialogWindow.setAttributes(lp);
        // Colour 0 is fully transparent, so only the layout's own background shows, while
        // FLAG_DIM_BEHIND applies the 0.5 dim to the screen behind.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialog;
    }

    /**
     * Walks the text by code point and returns, in order, the lookup result for each code point
     * above 255. Repeated characters give repeated entries, and empty text gives an empty list.
     * For "a" followed by U+1F600, 97 is skipped and i becomes 1. U+1F600 then spans two chars, is
     * looked up, and i becomes 3.
     */
    protected List<String> getEmojiNameList(String text) {

        List<String> emojiList = new ArrayList<String>();
        int i = 0;

        while (i < text.length()) {
            String icon = "";
            int cp = 0;
            // icon is reset to empty on each pass, so this branch always runs and i always
            // advances, which lets the loop finish.
            if (icon.length() == 0) {
                cp = Character.codePointAt(text, i);
                int charCount = Character.charCount(cp);
                if (cp > 255) {
                    icon = EmojiconHandler.getEmojiResourceName(getActivity(), cp);
                    emojiList.add(icon);
                }

                i += charCount;
            }
        }

        return emojiList;
    }
}
