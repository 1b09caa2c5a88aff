/*
 * Runs a memory game: the robot shows a sequence of images that grows by one step each round, and
 * the player repeats it by tapping four coloured icons. onCreateView registers the fragment for
 * robot callbacks and opens a tutorial dialog, whose start button calls loadSequence; loadSequence
 * adds one random step and schedules playSequenceAnimation. The robot's image and animation status
 * callbacks count finished steps and put a blank gap image between steps. Once every step has
 * played, they call afterLoadedSequence, which shows the sequence in the grid and unlocks input.
 * Each tap is added to matchList and relocks input; finishSequence, correctSequence and
 * wrongSequence then score, unlock or end the game.
 */
package com.cyvetro.coji.fragment;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SequenceAdapter;
import com.cyvetro.coji.utils.SimpleAudioPlayer;
import com.cyvetro.coji.utils.ToastDialog;

import java.util.ArrayList;
import java.util.Random;

public class SequenceSaysFragment extends CojiRobotBaseFragment implements View.OnClickListener, SequenceAdapter.OnSequenceIconClickedListener {
	// view
	private View view;
	private DimmableButton btnQuestion;
	private DimmableButton btnHome;
	private DimmableButton btnEmojiPage1;
	
	private ImageView imgCaterpillar;
	
	private AutoScaleImageView imgTabIcon1;
	private LinearLayout layoutIconRow1;
	private LinearLayout layoutIconRow2;
	
	private ImageView imgIconRed;
	private ImageView imgIconGreen;
	private ImageView imgIconBlue;
	private ImageView imgIconYellow;
	
	private GridView gridViewSequence;
	private TextView tvSequence;
	private TextView tvScore;
	
	/**
	 * Index of the icon tab shown. Page 1 is the only tab handled, showing both icon rows.
	 */
	private int currentPage;
	
	private CojiRobot cojiRobot;
	
	// properties
	private boolean isLocked = true;
	/**
	 * Equals the sequence length for the round. loadSequence sizes sequenceList from it, and
	 * finishSequence adds it to the score.
	 */
	private int currentRound = 1;
	private int currentScore = 0;
	/**
	 * Icons the player has tapped this round, as values 0-3. loadSequence replaces it with an
	 * empty list, and clickIcon appends to it.
	 */
	private ArrayList<Integer> matchList;
	/**
	 * The robot's sequence, each entry 0-3 in the same colour order as clickIcon. Each round keeps
	 * the earlier entries and adds one at the end.
	 */
	private Integer[] sequenceList;
	/**
	 * Created in onCreateView, so delayed robot steps and adapter updates run on the thread that
	 * created the view.
	 */
	private Handler handler;
	private SequenceAdapter sequenceAdapter;
	
	/**
	 * Milliseconds waited before playback starts, between a finished step and the gap image, and
	 * before unlocking after the last step.
	 */
	private final int DELAY_LOAD_SEQUENCE = 1000;
	
	private final float POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO = (float) 1.1;
	private final float POPUP_TUTORIAL_ANIMATION_HEIGHT_RATIO = (float) 3.0;
	private final float POPUP_TUTORIAL_BUTTON_HEIGHT_RATIO = (float) 10.0;
	
	private final float POPUP_TUTORIAL_BG_WIDTH = (float) 1012;
	private final float POPUP_TUTORIAL_BG_HEIGHT = (float) 852;
	private final float POPUP_TUTORIAL_ANIMATION_WIDTH = (float) 1402;
	private final float POPUP_TUTORIAL_ANIMATION_HEIGHT = (float) 674;
	private final float POPUP_TUTORIAL_BUTTON_WIDTH = (float) 830;
	private final float POPUP_TUTORIAL_BUTTON_HEIGHT = (float) 205;
	
	/**
	 * Milliseconds between polls in checkIfAnimationDone.
	 */
	private final int TIME_BETWEEN_CHECK = 300;
	
	public SequenceSaysFragment() {
		super(R.layout.fragment_sequence_says);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}
		
		// The true flag loops the background music for as long as it plays.
		SimpleAudioPlayer.getInstance().playMusic(CojiConfig.music_ss, true);
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		handler = new Handler();
		btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question);
		btnHome = (DimmableButton) view.findViewById(R.id.btn_home);
		btnEmojiPage1 = (DimmableButton) view.findViewById(R.id.btn_emoji_page1);
		
		imgCaterpillar = (ImageView) view.findViewById(R.id.img_caterpillar);
		
		imgTabIcon1 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon1);
		layoutIconRow1 = (LinearLayout) view.findViewById(R.id.layout_icon_row1);
		layoutIconRow2 = (LinearLayout) view.findViewById(R.id.layout_icon_row2);
		
		imgIconRed = (ImageView) view.findViewById(R.id.img_icon_red);
		imgIconGreen = (ImageView) view.findViewById(R.id.img_icon_green);
		imgIconBlue = (ImageView) view.findViewById(R.id.img_icon_blue);
		imgIconYellow = (ImageView) view.findViewById(R.id.img_icon_yellow);
		
		gridViewSequence = (GridView) view.findViewById(R.id.grid_view_sequence);
		tvSequence = (TextView) view.findViewById(R.id.tv_sequence);
		tvScore= (TextView) view.findViewById(R.id.tv_score);
		
		imgCaterpillar.setBackgroundResource(R.drawable.anim_caterpillar_yellow);
		((AnimationDrawable) imgCaterpillar.getBackground()).start();
		
		// init listener
		btnQuestion.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnEmojiPage1.setOnClickListener(this);
		
		imgIconRed.setOnClickListener(this);
		imgIconGreen.setOnClickListener(this);
		imgIconBlue.setOnClickListener(this);
		imgIconYellow.setOnClickListener(this);
		
		currentPage = 1;
		
		// May be null when no robot is connected; every robot command below is then skipped or
		// guarded.
		cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
		if (cojiRobot != null) {
			// Routes the robot's image and animation status reports to the overrides at the end of
			// this class.
			cojiRobot.setCallbackInterface(this);
		}
		
		// The game only starts when the tutorial's start button calls loadSequence.
		showTutorial();
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content,false);
				break;
			case R.id.btn_question:
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				FragmentHelper.switchFragment(
						getFragmentActivity().getSupportFragmentManager(),
						TutorialPopupFragment.createTutorialPopupFragment(
									TutorialPopupFragment.TYPE.SEQUENCER,
									0),
						R.id.view_id_overlay,false);
				break;
			// Restores the tab's "on" look and both icon rows, but only when another page is
			// showing.
			case R.id.btn_emoji_page1:
				if (currentPage != 1) {
					currentPage = 1;
					
					btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
					imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_on);
					
					layoutIconRow1.setVisibility(View.VISIBLE);
					layoutIconRow2.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.img_icon_red:
				// isLocked stays true while the sequence plays and after each tap until
				// correctSequence clears it, so extra taps in between are ignored.
				if (!isLocked) {
					clickIcon(0);
				}
				break;
			case R.id.img_icon_green:
				if (!isLocked) {
					clickIcon(1);
				}
				break;
			case R.id.img_icon_blue:
				if (!isLocked) {
					clickIcon(2);				
				}
				break;
			case R.id.img_icon_yellow:
				if (!isLocked) {
					clickIcon(3);				
				}
				break;
			default:
				break;
		}
	}
	
	private void clickIcon(int id) {
		// isTouchable is false from the start of playback until afterLoadedSequence, which gives a
		// second guard against taps during playback.
		if (isTouchable) {
			SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_enterintobox);
			// Locks after each tap until correctSequence unlocks, so one entry is judged at a
			// time.
			isLocked = true;
			matchList.add(id);
			// Hands the full list of taps to the adapter to compare against the sequence; the
			// outcome comes back through finishSequence, correctSequence or wrongSequence.
			sequenceAdapter.matchData(matchList);
			sequenceAdapter.notifyDataSetChanged();
			scrollToCurrentRow();
		}
	}
    
	/**
	 * Extends the sequence by one step, resets the board and starts playing the sequence on the robot.
	 */
	private void loadSequence() {
		// Builds a new array one longer than before and copies the earlier steps into it. In round
		// 3 with a previous [2, 0], this gives [2, 0, x], where x is the new random step. In round
		// 1 nothing is copied, which also discards an old sequence after a retry.
		Integer[] tempSequenceList = new Integer[currentRound];
		for (int i = 0; i < currentRound - 1; i++) {
			tempSequenceList[i] = sequenceList[i];
		}
		sequenceList = tempSequenceList;
		
		// Random from 0-3: 0 is Red Button, 1 is Green Button, 2 is Blue Button, 3 is Yellow Button
		Random randomGenerator = new Random();
		sequenceList[currentRound - 1] = randomGenerator.nextInt(4);
		
		matchList = new ArrayList<Integer>();
		
		beforeLoadSequence();
		
		// Waits DELAY_LOAD_SEQUENCE before showing the first step on the robot.
		handler.postDelayed(new Runnable() {
			public void run() {
				playSequenceAnimation();
			}
		}, currentRound > 1 ? DELAY_LOAD_SEQUENCE : DELAY_LOAD_SEQUENCE);
	}
	
	/**
	 * Turns values 0-3 into 1-4, joined with ", ". For example, [2, 0, 3] is shown as "3, 1, 4".
	 */
	private void showSequenceText() {
		if (sequenceList != null && sequenceList.length > 0) {
			String sequence = "";
			for (int i = 0; i < sequenceList.length; i++) {
				if (sequenceList[i] != null) {
					sequence += "" + (sequenceList[i] + 1);
					sequence += "" + (i < (sequenceList.length - 1) ? ", " : "");
				}
			}
			
			tvSequence.setText(sequence);
		}
	}
	
	private void showTutorial() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.popup_sequence_says_tutorial);
		dialog.setCancelable(false);
		
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
		
		// The dialog height is a fraction of the screen height, and its width keeps the background
		// image's 1012:852 aspect. At a height of 1000, the width comes to about 1187.
		params.height = (int) (CojiApplication.SCREEN_HEIGHT / POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO);
		params.width = (int) (params.height * (POPUP_TUTORIAL_BG_WIDTH / POPUP_TUTORIAL_BG_HEIGHT));
		params.dimAmount = 0.5f;
		params.gravity = Gravity.TOP | Gravity.CENTER;
		
		dialogWindow.setAttributes(params);		
		dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ImageView imgTutorialTitle = (ImageView) dialog.findViewById(R.id.img_tutorial_title);
		imgTutorialTitle.setBackground(new BitmapDrawable(
				getResources(),
				com.cyvetro.coji.utils.CojiConfig.getInstance().flipImage(
						BitmapFactory.decodeResource(getResources(), R.drawable.ui_short_speech_big),
						com.cyvetro.coji.utils.CojiConfig.Direction.BOTH)));
		
		
		ImageView imgTutorialFrame = (ImageView) dialog.findViewById(R.id.img_tutorial_frame);
		imgTutorialFrame.setBackgroundResource(R.drawable.anim_sequence_says_tutorial);
		
		RelativeLayout.LayoutParams anim_params = (RelativeLayout.LayoutParams)imgTutorialFrame.getLayoutParams();
		// The animation and button are sized from the dialog height and keep their own image
		// aspects. At a dialog height of 1000, the animation is 333 high and 692 wide, and the
		// button is 100 high and 404 wide.
		anim_params.height = (int) (params.height / POPUP_TUTORIAL_ANIMATION_HEIGHT_RATIO);
		anim_params.width = (int) (anim_params.height * (POPUP_TUTORIAL_ANIMATION_WIDTH / POPUP_TUTORIAL_ANIMATION_HEIGHT));
		imgTutorialFrame.setLayoutParams(anim_params);
		
		AnimationDrawable anim = (AnimationDrawable) imgTutorialFrame.getBackground();
		anim.start();
		
		DimmableButton btnStart = (DimmableButton) dialog.findViewById(R.id.btn_start);
		RelativeLayout.LayoutParams btn_params = (RelativeLayout.LayoutParams)btnStart.getLayoutParams();
		btn_params.height = (int) (params.height / POPUP_TUTORIAL_BUTTON_HEIGHT_RATIO);
		btn_params.width = (int) (btn_params.height * (POPUP_TUTORIAL_BUTTON_WIDTH / POPUP_TUTORIAL_BUTTON_HEIGHT));
		btnStart.setLayoutParams(btn_params);
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				dialog.dismiss();
				// Starts round currentRound; a retry has already reset that to 1 before the
				// tutorial is shown again.
				loadSequence();
			}
		});
		
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
		
		// Keeps the start button hidden until the tutorial animation reaches its last frame.
		checkIfAnimationDone(anim, btnStart, tvMessage);
		
		dialog.show();
	}
    
    private void showResult() {
    	final Dialog dialog = getResultDialog();
    	
		TextView tvScore = (TextView) dialog.findViewById(R.id.tv_score);
		tvScore.setText(String.valueOf(currentScore));
		
		DimmableButton btnQuit = (DimmableButton) dialog.findViewById(R.id.btn_quit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				dialog.dismiss();
				FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content,false);
			}
		});
		
		DimmableButton btnRetry = (DimmableButton) dialog.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
				dialog.dismiss();
				// Returning to round 1 makes the next loadSequence build a fresh one-step
				// sequence.
				currentRound = 1;
				resetScore();
				if (cojiRobot != null) {
					// Returns the robot's display to image id 101, the idle eyes image that
					// afterLoadedSequence also shows.
					cojiRobot.cojiShowImage((byte) 0, (byte)10, 101, "img/e/Eyes_1.jpg");
				}
				// init exist sequence.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Clears the grid. The update is posted to the handler, as in
						// beforeLoadSequence.
						sequenceAdapter.initData(null);
						sequenceAdapter.notifyDataSetChanged();
					}
				});
				showTutorial();
			}
		});
		
		dialog.show();
    }
    
    private void checkIfAnimationDone(final AnimationDrawable anim, final DimmableButton btnStart, final TextView tvMessage) {
    	new Handler().postDelayed(new Runnable() {
    		
			@Override
			public void run() {
				// Compares the drawable's current frame with its last frame. Until they match, the
				// check reschedules itself every TIME_BETWEEN_CHECK ms; then it hides the message
				// and shows and enables the start button.
				if (anim.getCurrent() != anim.getFrame(anim.getNumberOfFrames() - 1)) {
					checkIfAnimationDone(anim, btnStart, tvMessage);
				} else {
					tvMessage.setVisibility(View.GONE);
					btnStart.setVisibility(View.VISIBLE);
					btnStart.setEnabled(true);
				}
			}
		}, TIME_BETWEEN_CHECK);
    }
    
    private void increaseScore() {
    	
    }
    
    private void resetScore() {
    	currentScore = 0;
    	tvScore.setText(String.valueOf(currentScore));
    }
    
    private void scrollToCurrentRow() {
		int position = 0;
		if (matchList != null && matchList.size() > 0) {
			// Scrolls to the next slot to fill, which has the index of the tap count. With 3 taps
			// in a grid of 3 items, the target 3 is clamped to 2.
			position = matchList.size();
		}
		
		final int maxPosition = gridViewSequence.getCount() - 1;
		final int scrollPosition = position > maxPosition ? maxPosition : position;
		gridViewSequence.clearFocus();
		// The scroll is posted so that it runs after the adapter change has been laid out.
		gridViewSequence.post(new Runnable() {
		    @Override
		    public void run() {
		    	gridViewSequence.smoothScrollToPosition(scrollPosition);
		    }
		});
	}
    
    /**
     * Cleared when playback starts and set in afterLoadedSequence; clickIcon ignores taps while it
     * is false.
     */
    boolean isTouchable;
    /**
     * Shows the step at playedAnimationCount on the robot as image id 104-107, one id per colour.
     * Clearing isDefaultImage marks the next finished image as a real step, not the gap image.
     */
    private void playSequenceAnimation() {
    	isTouchable = false;
		if (cojiRobot != null) {
			// The callers only get here while playedAnimationCount is below sequenceList.length:
			// loadSequence resets it to 0 first, and the gap path checks isFinishAllAnimation.
			int randomNumber = sequenceList[playedAnimationCount];
			Log.d("123123123", ""+playedAnimationCount);
			isDefaultImage = false;
			switch (randomNumber) {
				case 0:
					cojiRobot.cojiShowImage((byte)0, (byte)10, 104, "img/c/1F437.jpg");
					break;
				case 1:
					cojiRobot.cojiShowImage((byte)0, (byte)10, 105, "img/c/1f40c.jpg");
					break;
				case 2:
					cojiRobot.cojiShowImage((byte)0, (byte)10, 106, "img/c/1F433.jpg");
					break;
				case 3:
					cojiRobot.cojiShowImage((byte)0, (byte)10, 107, "img/c/1F981.jpg");
					break;
				default:
					break;
			}
		}
	}
    
    private boolean isFinishAllAnimation() {
		// The sequence is done when the number of finished steps equals its length. Gap images do
		// not count, because they return before the counter is incremented.
		return playedAnimationCount == sequenceList.length ? true : false;
	}
	
	private void beforeLoadSequence() {
		// The first round creates the adapter and registers this fragment as its listener. Later
		// rounds post a reset through the handler and show a toast from round 2 on.
		if (sequenceAdapter == null) {
			sequenceAdapter = new SequenceAdapter(getActivity(), sequenceList);
			sequenceAdapter.setSequenceIconClickedListener(this);
			gridViewSequence.setAdapter(sequenceAdapter);
		} else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					sequenceAdapter.initData(sequenceList);
					sequenceAdapter.notifyDataSetChanged();
					if (currentRound > 1) new ToastDialog(getActivity()).show();
				}
			});
		}
		
		tvSequence.setText("Loading...");
		
		// Must be reset before the delayed playSequenceAnimation reads sequenceList at this index.
		playedAnimationCount = 0;
		// Input stays locked until afterLoadedSequence.
		isLocked = true;
	}
	
	private void afterLoadedSequence() {
		// Only reached once the robot has reported every step finished, so the robot is present
		// here.
		cojiRobot.cojiShowImage((byte) 0, (byte)10, 101, "img/e/Eyes_1.jpg");
		sequenceAdapter.setData(sequenceList);
		sequenceAdapter.notifyDataSetChanged();
		showSequenceText();
		isLocked = false;
		isTouchable = true;
	}
	
	private int playedAnimationCount = 0;

	@Override
	public void finishSequence() {
		increaseScore();
		// Completing round n adds n, so clearing rounds 1 to 3 gives a score of 1 + 2 + 3 = 6.
		currentScore = currentScore + currentRound;
		tvScore.setText(String.valueOf(currentScore));
		
		currentRound++;
		// currentRound has just been incremented, so loadSequence builds a sequence one step
		// longer.
		loadSequence();
	}
	
	@Override
	public void correctSequence() {
		increaseScore();
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_sequence_correct);
		// Reopens input for the next tap of the same round.
		isLocked = false;
	}

	@Override
	public void wrongSequence() {
		showResult();
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_sequence_wrong);
	}
	
	
	@Override
	public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status,
			byte arbitraryAnimationId) {
		switch (status) {
		case CojiCommandValues.STATUS_STARTED:
			break;
		case CojiCommandValues.STATUS_FINISHED:
			// A finished animation counts as a played step and leads straight to the next one,
			// with no gap image or delay. This differs from the image path below.
			playedAnimationCount++;
			if (isFinishAllAnimation()) {
				if (getFragmentActivity() != null) {
					// afterLoadedSequence updates views, so it is routed through the activity's UI
					// thread. If the fragment is detached it is skipped.
					getFragmentActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							afterLoadedSequence();
						}
					});
				}
			} else {
				playSequenceAnimation();
			}
			break;
		case CojiCommandValues.STATUS_STOPPED:
			break;
		case CojiCommandValues.STATUS_FAILED:
			break;
		}
	}
	
	private boolean isDefaultImage;
	@Override
	public void cojiDidReceiveImageStatus(CojiRobot coji, byte status,
			byte arbitraryAnimationId) {
		switch (status) {
			case CojiCommandValues.STATUS_STARTED:
				break;
			case CojiCommandValues.STATUS_FINISHED:
				// The gap image is also sent as id 104. isDefaultImage, not the id, tells a
				// finished gap from a finished step.
				switch (arbitraryAnimationId) {
					case 104:
					case 105:
					case 106:
					case 107:
						// the blank image between two steps has finished, show the next step
						if(isDefaultImage){
							// A finished gap triggers the next step after DELAY_HALF_SECOND.
							// Returning here keeps playedAnimationCount unchanged for the gap.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									playSequenceAnimation();
								}
							}, DELAY_HALF_SECOND);
							return;
						}

						playedAnimationCount++;
						// For a two-step sequence the order is: step 0 finishes (count 1), wait 1
						// s, gap; the gap finishes, wait half a second, step 1; step 1 finishes
						// (count 2), wait 1 s, afterLoadedSequence.
						if (isFinishAllAnimation()) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									afterLoadedSequence();
								}
							}, currentRound > 1? DELAY_LOAD_SEQUENCE: DELAY_LOAD_SEQUENCE);
						} else {
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// The flag is set just before the gap image is sent, so its
									// finished report takes the gap branch above.
									isDefaultImage = true;
									cojiRobot.cojiShowImage((byte)0, (byte)10, 104, "img/d/Blank_Gery.jpg");	
								}
							}, currentRound > 1? DELAY_LOAD_SEQUENCE: DELAY_LOAD_SEQUENCE);
						}
						break;
					default:
						break;
				}
				break;
			case CojiCommandValues.STATUS_STOPPED:
				break;
			case CojiCommandValues.STATUS_FAILED:
				break;
			}
	}
	
	
}
