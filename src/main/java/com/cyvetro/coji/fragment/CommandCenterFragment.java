/*
 * Drives the robot's command center screen, where a user builds a sequence of emojis from five
 * pickable pages and keeps it in one of nine locally saved slots. From there the user can play the
 * sequence on the robot or upload it to the robot as a file. Playback walks a parsed list of emoji
 * names one at a time, chaining each step through a main-thread Handler and the robot's
 * animation-finished callback, and ends with a random idle animation. Upload writes the animation
 * paths of the sequence into a text file, then runs a callback-driven exchange with the robot:
 * check the destination, delete it if present, ask for space, then send the bytes in 500-byte
 * windows until the robot reports a result. The edit text, current slot, playback position and
 * transfer indices are fields shared by click handlers, runnables and robot callbacks, so each
 * step relies on the values the previous one left behind.
 */
package com.cyvetro.coji.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;
import com.cyvetro.coji.emoji.EmojiManager;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.CommandCenterDialog;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FileAccessHelper;
import com.cyvetro.coji.utils.FileUtils;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SaveResourceProgressDialog;
import com.cyvetro.coji.utils.Settings;
import com.cyvetro.coji.utils.UploadDialog;

import github.ankushsachdeva.emojicon.EmojiAdapter;
import github.ankushsachdeva.emojicon.Emojicon;
import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Command center
 */
public class CommandCenterFragment extends CojiRobotBaseFragment implements View.OnClickListener, CommandCenterDialog.CommandCenterDialogListener,
        UploadDialog.UploadDialogListener {

    private View view;
    /**
     * Created in onCreateView on the main thread; every playback and dialog runnable below is
     * posted to it.
     */
    private Handler handler;
    /**
     * Kept so that a second Upload tap can see whether a dialog is already open.
     */
    private UploadDialog uploadDialog;
    /**
     * Shared by the play and save pop-ups; rPlaying and rSaveSuccessful create a new one only when
     * none is showing, and playAnimation dismisses it only if it is the play type.
     */
    private CommandCenterDialog commandCenterDialog;
    /**
     * May be null; every robot call in this class checks for null and otherwise does nothing.
     */
    private CojiRobot cojiRobot;
    private AutoScaleImageView imgTabIcon1, imgTabIcon2, imgTabIcon3, imgTabIcon4, imgTabIcon5;
    private DimmableButton btnQuestion, btnHome, btnArrowUp, btnArrowDown, btnPlay, btnSave, btnUpload, btnEmojiPage1, btnEmojiPage2,
            btnEmojiPage3, btnEmojiPage4, btnEmojiPage5, btnBackspace;
    private ImageView imgCaterpillar, imgInputNum;
    private EmojiconEditText edtEmoji;
    private GridView gridViewEmoji;

    private Emojicon[] mDataPage1, mDataPage2, mDataPage3, mDataPage4, mDataPage5;
    private EmojiAdapter emojiAdapter;

    private Map<String, Map<String, String>> emojiAnimMap;
    /**
     * 1-based index of the emoji page shown in the grid; page buttons compare against it to ignore
     * a tap on the page already shown.
     */
    private int currentPage;
    /**
     * Divisor of the screen height that gives the emoji size in the edit text; see getFitIconSize.
     */
    private final float EMOJI_EDITTEXT_RATIO = 9.62f;

    /**
     * currentSavePosition is slot 0 to 8, used as the Settings key suffix and as the index into
     * RESOURCE_INPUT_ARR, and the arrow buttons wrap it so it stays in that range;
     * currentEmojiPosition is the index in emojiList of the emoji to play next.
     */
    private int currentSavePosition = 0, currentEmojiPosition = 0;
    /**
     * Animation names picked at random when a sequence ends or is stopped.
     */
    private String[] idleList;
    /**
     * Names parsed from the edit text when Play is pressed; playAnimation reads it by
     * currentEmojiPosition.
     */
    private List<String> emojiList;
    /**
     * isFinishAnimation is set false when a sequence animation starts and true when the robot
     * reports it finished, and Play uses it to decide whether to stop the robot first. Once
     * isStopAllAnimation is true, playAnimation returns at once, which ends the chain;
     * playIdleAnimation sets it and Play clears it.
     */
    private boolean isFinishAnimation = false, isStopAllAnimation = false;

    /**
     * Bytes of the file being uploaded; saveResourceStep3 reads them in windows and progress uses
     * their length as the total.
     */
    byte[] fileData;
    private SaveResourceProgressDialog saveResourceProgressDialog;
    /**
     * Set by uploadNow; together with endIndex == 0 it marks the first ready-for-data response of
     * a transfer, which opens the progress dialog.
     */
    private boolean isProgressDialogReady = false;
    /**
     * The timer counts whole seconds from the first data window into progressSecondCount for the
     * success log message.
     */
    private Timer timer;
    /**
     * startIndex and endIndex bound the window of fileData sent next; saveResourceStep1 resets
     * both to 0, and each later ready-for-data response moves them forward by OFFSET.
     */
    private int startIndex = 0, endIndex = 0, progressSecondCount = 0;
    private final int OFFSET = 500; // 500 bytes per package
    /**
     * Nine images, one per slot, indexed by currentSavePosition in updateInputNumber; the length
     * matches the 0 to 8 wrap of the arrow buttons.
     */
    private final int[] RESOURCE_INPUT_ARR = {R.drawable.emoji_0031, R.drawable.emoji_0032, R.drawable.emoji_0033, R.drawable.emoji_0034,
            R.drawable.emoji_0035, R.drawable.emoji_0036, R.drawable.emoji_0037, R.drawable.emoji_0038, R.drawable.emoji_0039};
    /**
     * Robot-side path the upload targets, chosen from the file name in saveResourceStep1 and used
     * by the check, delete and save steps.
     */
    private String destinationFilePath;

    /**
     * Hands the layout to the base class, whose onCreateView inflates it.
     */
    public CommandCenterFragment() {
        super(R.layout.fragment_command_center);
    }

    /**
     * Inflates the layout through the base class, binds views and click listeners, starts the
     * caterpillar frame animation, loads the five emoji pages and the idle list, shows page 1 and
     * fills the edit text from slot 0. It also registers this fragment to receive the player
     * robot's callbacks, so the robot responses below only arrive once this has run with a robot
     * present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // No container, so there is no view hierarchy to create
            return null;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);

        // declare all views
        handler = new Handler();

        btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question);
        btnHome = (DimmableButton) view.findViewById(R.id.btn_home);
        btnArrowUp = (DimmableButton) view.findViewById(R.id.btn_arrow_up);
        btnArrowDown = (DimmableButton) view.findViewById(R.id.btn_arrow_down);
        btnPlay = (DimmableButton) view.findViewById(R.id.btn_play);
        btnSave = (DimmableButton) view.findViewById(R.id.btn_save);
        btnUpload = (DimmableButton) view.findViewById(R.id.btn_upload);
        btnEmojiPage1 = (DimmableButton) view.findViewById(R.id.btn_emoji_page1);
        btnEmojiPage2 = (DimmableButton) view.findViewById(R.id.btn_emoji_page2);
        btnEmojiPage3 = (DimmableButton) view.findViewById(R.id.btn_emoji_page3);
        btnEmojiPage4 = (DimmableButton) view.findViewById(R.id.btn_emoji_page4);
        btnEmojiPage5 = (DimmableButton) view.findViewById(R.id.btn_emoji_page5);
        btnBackspace = (DimmableButton) view.findViewById(R.id.btn_backspace);
        imgCaterpillar = (ImageView) view.findViewById(R.id.img_caterpillar);
        imgInputNum = (ImageView) view.findViewById(R.id.img_input_num);
        imgTabIcon1 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon1);
        imgTabIcon2 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon2);
        imgTabIcon3 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon3);
        imgTabIcon4 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon4);
        imgTabIcon5 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon5);

        edtEmoji = (EmojiconEditText) view.findViewById(R.id.edt_emoji);
        // The icon size scales with screen height; see getFitIconSize.
        edtEmoji.setEmojiconSize(getFitIconSize());
        gridViewEmoji = (GridView) view.findViewById(R.id.grid_view_emoji);

        // Caterpillar animation
        imgCaterpillar.setBackgroundResource(R.drawable.anim_caterpillar);
        // The background must be set first so that getBackground returns the animation drawable to
        // start.
        AnimationDrawable anim = (AnimationDrawable) imgCaterpillar.getBackground();

        anim.start();

        // Register view events
        btnQuestion.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnArrowUp.setOnClickListener(this);
        btnArrowDown.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnEmojiPage1.setOnClickListener(this);
        btnEmojiPage2.setOnClickListener(this);
        btnEmojiPage3.setOnClickListener(this);
        btnEmojiPage4.setOnClickListener(this);
        btnEmojiPage5.setOnClickListener(this);
        btnBackspace.setOnClickListener(this);

        // Load emoji pages, animation map and idle animations
        mDataPage1 = EmojiManager.getInstance().getDataPage1();
        mDataPage2 = EmojiManager.getInstance().getDataPage2();
        mDataPage3 = EmojiManager.getInstance().getDataPage3();
        mDataPage4 = EmojiManager.getInstance().getDataPage4();
        mDataPage5 = EmojiManager.getInstance().getDataPage5();
        emojiAnimMap = EmojiManager.getInstance().getEmojiAnimMap();
        idleList = EmojiManager.getInstance().getIdleList();

        currentPage = 1;

        // Without page 1 data no adapter is created and no emoji click listener is set.
        if (mDataPage1 != null) {
            emojiAdapter = new EmojiAdapter(getActivity(), mDataPage1);
            gridViewEmoji.setAdapter(emojiAdapter);

            setEmojiClickListener();
        }

        cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
        if (cojiRobot != null) {
            cojiRobot.setCallbackInterface(this);
        }

        // currentSavePosition is still 0 here, so the text saved for slot 0 is shown.
        updateEditTextBySlot();

        return view;
    }

    /**
     * Inserts a tapped emoji at the cursor. With no cursor (start < 0) it appends; otherwise it
     * replaces the selected range whichever end comes first. For a selection dragged from 5 back
     * to 2, Math.min and Math.max give 2 and 5, so characters 2 to 4 become the emoji; with start
     * == end it is a plain insert.
     */
    private void setEmojiClickListener() {
        emojiAdapter.setEmojiClickListener(new EmojiAdapter.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (edtEmoji == null || emojicon == null) {
                    return;
                }

                int start = edtEmoji.getSelectionStart();
                int end = edtEmoji.getSelectionEnd();
                if (start < 0) {
                    edtEmoji.append(emojicon.getEmoji());
                } else {
                    edtEmoji.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }

            // Required by the listener interface; nothing is done with the position here.
            @Override
            public void lastEmojiPosition(int position) {
            }
        });
    }

    /**
     * Truncates the screen height divided by 9.62; for example a height of 1080 gives 112.27, so
     * the size is 112.
     */
    private int getFitIconSize() {
        return (int) (CojiApplication.SCREEN_HEIGHT / EMOJI_EDITTEXT_RATIO);
    }

    /**
     * Handles every button: home and help switch fragments, page tabs swap the grid data and tab
     * images, arrows change slot, backspace deletes, play starts the sequence, save stores the
     * text and upload opens the slot dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(),
                        R.id.view_id_content, false);
                break;
            case R.id.btn_question:
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                        TutorialPopupFragment
                                .createTutorialPopupFragment(TutorialPopupFragment.TYPE.COMMAND_CENTER, 0), R.id.view_id_overlay,
                        false);
                break;
            case R.id.btn_emoji_page1:
                // A tap on the page already shown returns before the adapter or images are
                // touched; the other four page cases follow the same pattern with their own
                // number, data and highlighted tab.
                if (currentPage == 1) {
                    return;
                } else {
                    currentPage = 1;
                }

                // If this page's data is null the tabs still switch, but the grid keeps its
                // previous emojis.
                if (mDataPage1 != null) {
                    emojiAdapter.setData(mDataPage1);
                    emojiAdapter.notifyDataSetChanged();
                }

                btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
                btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage4.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage5.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);

                imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_on);
                imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
                imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
                imgTabIcon4.setImageResource(R.drawable.ui_tabicon_transport_off);
                imgTabIcon5.setImageResource(R.drawable.ui_tabicon_reward_off);

                break;
            case R.id.btn_emoji_page2:
                if (currentPage == 2) {
                    return;
                } else {
                    currentPage = 2;
                }

                if (mDataPage2 != null) {
                    emojiAdapter.setData(mDataPage2);
                    emojiAdapter.notifyDataSetChanged();
                }

                btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
                btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage4.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage5.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);

                imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
                imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_on);
                imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
                imgTabIcon4.setImageResource(R.drawable.ui_tabicon_transport_off);
                imgTabIcon5.setImageResource(R.drawable.ui_tabicon_reward_off);

                break;
            case R.id.btn_emoji_page3:
                if (currentPage == 3) {
                    return;
                } else {
                    currentPage = 3;
                }

                if (mDataPage3 != null) {
                    emojiAdapter.setData(mDataPage3);
                    emojiAdapter.notifyDataSetChanged();
                }

                btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
                btnEmojiPage4.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage5.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);

                imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
                imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
                imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_on);
                imgTabIcon4.setImageResource(R.drawable.ui_tabicon_transport_off);
                imgTabIcon5.setImageResource(R.drawable.ui_tabicon_reward_off);

                break;
            case R.id.btn_emoji_page4:
                if (currentPage == 4) {
                    return;
                } else {
                    currentPage = 4;
                }

                if (mDataPage4 != null) {
                    emojiAdapter.setData(mDataPage4);
                    emojiAdapter.notifyDataSetChanged();
                }

                btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage4.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
                btnEmojiPage5.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);

                imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
                imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
                imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
                imgTabIcon4.setImageResource(R.drawable.ui_tabicon_transport_on);
                imgTabIcon5.setImageResource(R.drawable.ui_tabicon_reward_off);

                break;
            case R.id.btn_emoji_page5:
                if (currentPage == 5) {
                    return;
                } else {
                    currentPage = 5;
                }

                if (mDataPage5 != null) {
                    emojiAdapter.setData(mDataPage5);
                    emojiAdapter.notifyDataSetChanged();
                }

                btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage4.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
                btnEmojiPage5.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);

                imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
                imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
                imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
                imgTabIcon4.setImageResource(R.drawable.ui_tabicon_transport_off);
                imgTabIcon5.setImageResource(R.drawable.ui_tabicon_reward_on);

                break;
            case R.id.btn_arrow_up:
                // Moves up one slot, wrapping from 0 to 8; the number image and the edit text then
                // show that slot, and unsaved text in the edit text is replaced.
                if (currentSavePosition > 0) {
                    currentSavePosition--;
                } else {
                    currentSavePosition = 8;
                }

                updateInputNumber();
                updateEditTextBySlot();
                break;
            case R.id.btn_arrow_down:
                // Moves down one slot, wrapping from 8 back to 0.
                if (currentSavePosition < 8) {
                    currentSavePosition++;
                } else {
                    currentSavePosition = 0;
                }

                updateInputNumber();
                updateEditTextBySlot();
                break;
            case R.id.btn_backspace:
                // Sends a delete key press so the edit text removes text before the cursor as a
                // keyboard would.
                edtEmoji.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            case R.id.btn_play:
                String emojiString = edtEmoji.getText().toString();

                // An empty edit text starts nothing and leaves any running playback as it is.
                if (emojiString == null || emojiString.length() <= 0) {
                    return;
                }

                // Clearing the stop flag lets playAnimation run again after an earlier sequence
                // ended in an idle animation.
                isStopAllAnimation = false;

                // Play sequence from edit text, stopping the current animation and sound first
                if (emojiList != null) {
                    emojiList.clear();
                }

                // Playback restarts from the first emoji of the newly parsed list on each Play.
                currentEmojiPosition = 0;
                emojiList = getEmojiNameList(emojiString);
                handler.post(rPlaying);

                // If the last sequence animation reported finished, the first emoji plays at once.
                // Otherwise the robot is told to stop the animation, then the sound after
                // DELAY_HALF_SECOND, and the sequence starts after DELAY_ONE_SECOND, so the stop
                // commands go out first. isFinishAnimation starts false, so the first Play after
                // the fragment opens takes the stop path.
                if (isFinishAnimation) {
                    handler.post(rAction);
                } else {
                    handler.post(rStopAnimation);
                    handler.postDelayed(rStopSound, DELAY_HALF_SECOND);
                    handler.postDelayed(rAction, DELAY_ONE_SECOND);
                }
                break;
            case R.id.btn_save:
                String saveEmoji = edtEmoji.getText().toString();
                // The text is stored under one key per slot, for example COMMAND_CENTER_SLOT_3 for
                // slot 3; saving overwrites that slot, and updateEditTextBySlot reads the same key
                // back.
                Settings.setString(getFragmentActivity(), "COMMAND_CENTER_SLOT_" + currentSavePosition, saveEmoji);

                // Show saved pop up
                handler.post(rSaveSuccessful);
                break;
            case R.id.btn_upload:
                // A tap while the upload dialog is open is ignored, so only one dialog and
                // listener exist at a time.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    return;
                }

                uploadDialog = new UploadDialog(getActivity());
                uploadDialog.setUploadDialogListener(this);
                uploadDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * Replaces the edit text with the text saved for the current slot.
     */
    private void updateEditTextBySlot() {
        String savedEmoji = Settings.getString(getActivity(), "COMMAND_CENTER_SLOT_" + currentSavePosition);
        if (edtEmoji != null) {
            edtEmoji.setText(savedEmoji);
        }
    }

    /**
     * Relies on currentSavePosition being 0 to 8, the valid indices of RESOURCE_INPUT_ARR.
     */
    private void updateInputNumber() {
        imgInputNum.setImageResource(RESOURCE_INPUT_ARR[currentSavePosition]);
    }

    /**
     * Runnables for handler to play or stop animation
     */
    private final Runnable rPlaying = new Runnable() {
        // Opens the play dialog with this fragment as its listener, so the dialog can call
        // stopAnimation; if any command center dialog is already showing, no new one is opened.
        public void run() {
            if (commandCenterDialog == null || !commandCenterDialog.isShowing()) {
                commandCenterDialog = new CommandCenterDialog(getActivity(), CommandCenterDialog.DIALOG_TYPE.PLAY);
                commandCenterDialog.setCommandCenterDialogListener(CommandCenterFragment.this);
                commandCenterDialog.show();
            }
        }
    };

    /**
     * Posted only by stopAnimation, after the stop commands.
     */
    private final Runnable rPlayIdle = new Runnable() {
        public void run() {
            playIdleAnimation();
        }
    };

    private final Runnable rSaveSuccessful = new Runnable() {
        public void run() {
            // The save confirmation gets no listener; if a dialog is already showing, none is
            // opened.
            if (commandCenterDialog == null || !commandCenterDialog.isShowing()) {
                commandCenterDialog = new CommandCenterDialog(getActivity(), CommandCenterDialog.DIALOG_TYPE.SAVE);
                commandCenterDialog.show();
            }
        }
    };

    private final Runnable rStopAnimation = new Runnable() {
        public void run() {
            stopAnimationd();
        }
    };

    private final Runnable rStopSound = new Runnable() {
        public void run() {
            stopSound();
        }
    };

    /**
     * One step of the playback chain, posted by Play, by playAnimation for skipped emojis and by
     * the finished-status callback.
     */
    private final Runnable rAction = new Runnable() {
        public void run() {
            playAnimation();
        }
    };

    private void stopAnimationd() {
        if (cojiRobot != null) {
            // Stop animation
            cojiRobot.cojiStop(CojiCommandValues.STOP_ANIMATION);
        }
    }

    private void stopSound() {
        if (cojiRobot != null) {
            // Stop sound
            cojiRobot.cojiStop(CojiCommandValues.STOP_SOUND);
        }
    }

    /**
     * Plays the emoji at currentEmojiPosition, or, when the list is used up, closes the play
     * dialog and starts an idle animation. The position moves forward in
     * cojiDidReceiveAnimationStatus after a finish, or here for an emoji without an animation
     * path.
     */
    private void playAnimation() {
        // Skip if playback was stopped
        if (isStopAllAnimation) {
            return;
        }

        // Check to play animation from emoji path
        if (emojiList != null && emojiList.size() > currentEmojiPosition) {
            String key = emojiList.get(currentEmojiPosition);
            // Names without ".png" get it appended, so "abc" becomes "abc.png", the form used as
            // the lookup key.
            if (!key.contains(".png")) {
                key += ".png";
            }

            // A key that is only ".png" (length 4) is not looked up and counts as having no path.
            String animationPath = key.length() > 4 ? EmojiManager.getInstance().getEmojiAnimationPath(key) : "";
            if (animationPath.length() == 0) {
                // Nothing to play, so no status will come: move on to the next emoji at once.
                currentEmojiPosition++;
                handler.post(rAction);
            } else if (cojiRobot != null) {
                // Cleared before the command, so a Play pressed during this animation takes the
                // stop-then-play path.
                isFinishAnimation = false;
                cojiRobot.cojiPlayAnimation(true, 0, animationPath);
            }

        } else {
            // Dismiss command center popup after finish
            if (commandCenterDialog != null && commandCenterDialog.getDialogType() == CommandCenterDialog.DIALOG_TYPE.PLAY && commandCenterDialog.isShowing()) {
                commandCenterDialog.dismiss();
            }

            // Play random idle animation from list
            playIdleAnimation();
        }
    }

    /**
     * Picks a uniformly random index, 0 to 2 for three entries, and plays that idle animation.
     * Setting isStopAllAnimation afterwards makes the rAction posted when the idle animation
     * finishes return at once, so the idle animation ends the chain. With an empty list or no
     * robot, the flag is left as it was.
     */
    private void playIdleAnimation() {
        if (idleList != null && idleList.length > 0) {
            Random rand = new Random();
            int randomNumber = rand.nextInt(idleList.length);

            if (cojiRobot != null) {
                cojiRobot.cojiPlayAnimation(true, 0, idleList[randomNumber]);

                isStopAllAnimation = true;
            }
        }
    }

    /**
     * Builds the upload file for slotPosition from the current edit text and starts the transfer.
     * Empty text, an empty name list or no paths each return without contacting the robot. An
     * IOException from writing or reading the file passes to the caller before any robot call.
     */
    private void uploadFile(int slotPosition) throws IOException {
        // Convert emoji text to a list of animation file paths
        String text = edtEmoji.getText().toString();
        if (text == null || text.length() == 0) {
            return;
        }

        List<String> keyList = getEmojiNameList(text);
        if (keyList == null || keyList.size() == 0) {
            return;
        }

        List<String> filePathList = new ArrayList<String>();

        // Get file path from file name
        for (String tempKey : keyList) {
            String key = tempKey;
            if (!key.contains(".png")) {
                key += ".png";
            }

            // Keys that are only ".png" are skipped; every other lookup result is added as
            // returned.
            if (key.length() > 4) {
                filePathList.add(EmojiManager.getInstance().getEmojiAnimationPath(key));
            }
        }

        if (filePathList.size() == 0) {
            return;
        }

        // Put content into new file
        String newFileName = "slot" + slotPosition + ".txt";
        // Writes the animation paths to slotN.txt, for example slot2.txt for slotPosition 2, then
        // reads the file back as the bytes to send.
        File uploadFile = FileUtils.writeFile(getActivity(), newFileName, filePathList);
        if (uploadFile != null) {
            // Get byte of file
            fileData = FileUtils.convertFileToByteArray(uploadFile);
            if (fileData != null) {
                // Save resource step 1
                saveResourceStep1(newFileName);
            }
        }
    }

    /**
     * First step of the robot exchange; the answer arrives in
     * cojiDidReceiveCheckFileExistResponse.
     */
    private void checkFileExist() {
        // Check file exist
        if (cojiRobot != null) {
            cojiRobot.cojiCheckFileExist(destinationFilePath);
        }
    }

    /**
     * The answer arrives in cojiDidReceiveDeleteFileResponse.
     */
    private void deleteExistingFilesInCoji() {
        // Delete existing files
        if (cojiRobot != null) {
            cojiRobot.cojiDeleteFile(destinationFilePath);
        }
    }

    /**
     * Sends the destination path along with fileData. The answers come through
     * cojiDidReceiveSaveResourceResponse, where SAVE_SPACE_CHECKED leads to step 2.
     */
    private void uploadNow() {
        toastMessage("Upload file now: " + destinationFilePath);

        // Marks that a transfer has begun, which lets the first ready-for-data response open the
        // progress dialog.
        if (!isProgressDialogReady) {
            isProgressDialogReady = true;
        }

        // Save resource step 1
        if (cojiRobot != null) {
            cojiRobot.cojiSaveResourceStep1(destinationFilePath, fileData);
        }
    }

    /**
     * Resets the send window to 0..0 so that the next ready-for-data response starts a fresh
     * transfer, picks the robot path from the file name, and begins the check, delete and upload
     * chain. Only slot0.txt to slot4.txt set a path; any other name keeps whatever
     * destinationFilePath held before, which is null if nothing was ever set.
     */
    private void saveResourceStep1(String newFileName) {
        startIndex = 0;
        endIndex = 0;

        if (newFileName.equals("slot0.txt")) {
            destinationFilePath = "ani/sys/playbackmode/16/data.txt";
        } else if (newFileName.equals("slot1.txt")) {
            destinationFilePath = "ani/sys/playbackmode/17/data.txt";
        } else if (newFileName.equals("slot2.txt")) {
            destinationFilePath = "ani/sys/playbackmode/18/data.txt";
        } else if (newFileName.equals("slot3.txt")) {
            destinationFilePath = "ani/sys/playbackmode/19/data.txt";
        } else if (newFileName.equals("slot4.txt")) {
            destinationFilePath = "ani/sys/playbackmode/20/data.txt";
        }

        checkFileExist();
    }

    /**
     * Sent after the robot reports SAVE_SPACE_CHECKED.
     */
    private void saveResourceStep2() {
        // Save resource step 2
        if (cojiRobot != null) {
            cojiRobot.cojiSaveResourceStep2(destinationFilePath);
        }
    }

    /**
     * Sends the window of fileData from startIndex to endIndex as returned by getDataByOffset.
     * When no data comes back the transfer ends: the toast says success if startIndex equals
     * endIndex and failure otherwise, and the progress dialog and timer are closed either way.
     */
    private void saveResourceStep3() {
        // Save resource step 3
        if (cojiRobot != null) {
            byte[] data = FileAccessHelper.getInstance().getDataByOffset(fileData, startIndex, endIndex);
            if (data != null) {
                cojiRobot.cojiSaveResourceStep3(data);
            } else {
                if (startIndex == endIndex) {
                    // runOnUiThread shows the toast on the main thread whichever thread calls
                    // this.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "Save resource success.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dismissDialog();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "Save resource fail.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dismissDialog();
                }
            }
        }
    }

    /**
     * Writes the message to the debug log under the class name; nothing appears on screen.
     */
    private void toastMessage(String message) {
        Log.d(getClass().getName(), message);
    }

    /**
     * Closes the progress dialog and stops the seconds timer on the main thread. Both are
     * null-checked, so this can run before either exists, as the failure responses may.
     */
    private void dismissDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (saveResourceProgressDialog != null && saveResourceProgressDialog.isShowing()) {
                    saveResourceProgressDialog.dismiss();
                }

                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    /**
     * Resets the count, then adds one each second, starting one second after the call, on the
     * Timer's own thread; dismissDialog cancels it. A transfer lasting 3.4 seconds logs 3.
     */
    private void startCount() {
        progressSecondCount = 0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                progressSecondCount++;
            }
        }, 1000, 1000);
    }

    /**
     * Computes the percentage of bytes up to endIndex. For a 1200-byte file after the second
     * window, endIndex is 1000, and 1000 / 1200 * 100 truncates to 83.
     */
    private void updateSaveResourceProgress() {
        if (fileData != null) {
            int fileSize = fileData.length;
            // Progress as a percentage
            final int progress = (int) ((endIndex / (float) fileSize) * 100);

            // The dialog is created on the main thread by the first ready-for-data response, so an
            // update that runs before it exists is skipped by the null check.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Update progress bar
                    if (saveResourceProgressDialog != null) {
                        saveResourceProgressDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Only STATUS_FINISHED is acted on: it marks the animation done, moves to the next emoji,
     * stops the sound and runs the next playback step after DELAY_HALF_SECOND. That step returns
     * at once if playback was stopped, which is how the finish of the idle animation is ignored.
     */
    @Override
    public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status, byte arbitraryAnimationId) {
        switch (status) {
            case CojiCommandValues.STATUS_FINISHED:
                isFinishAnimation = true;
                // Play next animation
                currentEmojiPosition++;
                handler.post(rStopSound);
                handler.postDelayed(rAction, DELAY_HALF_SECOND);
                break;
            default:
                break;

        }
    }

    @Override
    public void cojiDidReceiveCheckFileExistResponse(CojiRobot coji, boolean isSuccess, int fileSize) {
        String size;
        if (fileSize > 1024 * 1024) {
            size = String.format("%.02f", ((float) fileSize / (1024 * 1024)));
        } else if (fileSize > 1024) {
            size = String.format("%.02f", ((float) fileSize / 1024));
        } else {
            size = String.valueOf(fileSize);
        }

        // An existing destination is deleted before the upload; otherwise the upload starts at
        // once.
        if (isSuccess) {
            toastMessage("File is exist. Delete file now.");
            // Delete existing files
            deleteExistingFilesInCoji();
        } else {
            toastMessage("File is not exist. Check next file.");
            uploadNow();
        }
    }

    @Override
    public void cojiDidReceiveDeleteFileResponse(CojiRobot coji, boolean isSuccess) {
        toastMessage("Delete directory " + (isSuccess ? "success" : "fail"));

        // A failed delete ends the chain here, with no upload and no progress dialog opened.
        if (isSuccess) {
            uploadNow();
        }
    }

    /**
     * Drives the transfer from robot status codes. SAVE_SPACE_CHECKED sends step 2 and
     * SAVE_READY_FOR_DATA sends the next window; each other handled code logs and closes the
     * progress dialog and timer.
     */
    @Override
    public void cojiDidReceiveSaveResourceResponse(CojiRobot coji, int status) {
        switch (status) {
            case CojiCommandValues.SAVE_READY_FOR_DATA:
                // With OFFSET 500 and a 1200-byte file, the windows go 0..500, then 500..1000,
                // then 1000..1500, one per ready-for-data response. The first window also opens
                // the progress dialog and starts the seconds count on the main thread.
                if (isProgressDialogReady && endIndex == 0) {
                    endIndex = OFFSET;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            saveResourceProgressDialog = new SaveResourceProgressDialog(getActivity());
                            saveResourceProgressDialog.show();

                            startCount();
                        }
                    });
                } else {
                    startIndex += OFFSET;
                    endIndex += OFFSET;
                }

                // The window is sent before progress is computed, and both use the indices just
                // set.
                saveResourceStep3();
                updateSaveResourceProgress();
                break;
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
                toastMessage("Success! It takes " + progressSecondCount + " seconds.");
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

                // Save resource step 2
                saveResourceStep2();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the play dialog. It stops the robot's animation, then its sound after
     * DELAY_HALF_SECOND, then plays an idle animation after DELAY_ONE_POINT_HALF_SECOND, which
     * sets isStopAllAnimation and ends the chain.
     */
    @Override
    public void stopAnimation() {
        handler.post(rStopAnimation);
        handler.postDelayed(rStopSound, DELAY_HALF_SECOND);
        handler.postDelayed(rPlayIdle, DELAY_ONE_POINT_HALF_SECOND);
    }

    /**
     * Called by the upload dialog with the chosen slot; slotPosition picks the file name and
     * destination, while the logged number is currentSavePosition. An IOException from building
     * the file is logged, and no transfer starts.
     */
    @Override
    public void upload(int slotPosition) {
        toastMessage("Upload emoji set " + currentSavePosition + " to slot ");

        try {
            uploadFile(slotPosition);
        } catch (IOException e) {
            e.printStackTrace();
            toastMessage("Upload fail: " + e.getMessage());
        }
    }
}
