/*
 * Runs a free-play chat screen for the robot. The user taps emojis from five tabbed pages into an
 * edit text and presses send. The message is added to a chat list, and each emoji in it is played
 * as a robot animation in turn. A Handler drives the sequence through three runnables, and the
 * robot's finished status moves it to the next emoji. When the list runs out, a random idle
 * animation plays, and a canned reply may be added to the chat from the page and position of the
 * emoji last picked. The flags and currentPosition are shared between the click handler, the
 * runnables and the robot callback.
 */
package com.cyvetro.coji.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.emoji.EmojiManager;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.ChatAdapter;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

import github.ankushsachdeva.emojicon.EmojiAdapter;
import github.ankushsachdeva.emojicon.Emojicon;
import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class FreePlayFragment extends CojiRobotBaseFragment implements View.OnClickListener{

	
	private View view;
	private DimmableButton btnQuestion;
	private DimmableButton btnHome;
	private DimmableButton btnSend;
	private DimmableButton btnEmojiPage1;
	private DimmableButton btnEmojiPage2;
	private DimmableButton btnEmojiPage3;
	private DimmableButton btnEmojiPage4;
	private DimmableButton btnEmojiPage5;
	private DimmableButton btnBackspace;
	private ImageView imgCaterpillar;
	
	private AutoScaleImageView imgTabIcon1;
	private AutoScaleImageView imgTabIcon2;
	private AutoScaleImageView imgTabIcon3;
	private AutoScaleImageView imgTabIcon4;
	private AutoScaleImageView imgTabIcon5;
	
	private EmojiconEditText edtEmoji;
	
	private GridView gridViewEmoji;
	private ListView listViewEmoji;
	
	private EmojiAdapter emojiAdapter;
	/**
	 * The tab now shown, from 1 to 5. Tab clicks compare against it to skip re-selecting the same
	 * tab, and the emoji listener copies it into lastSentEmojiPage.
	 */
	private int currentPage;
	private CojiRobot cojiRobot;
	
	private List<String> emojiList;
	
	private ChatAdapter chatAdapter;
	
	private Handler handler;
	
	private Map<String, Map<String,String>> emojiAnimMap;
	
	/**
	 * One emoji array per tab, fetched once in onCreateView and swapped into the single grid
	 * adapter when a tab is chosen.
	 */
	private Emojicon[] mDataPage1;
	private Emojicon[] mDataPage2;
	private Emojicon[] mDataPage3;
	private Emojicon[] mDataPage4;
	private Emojicon[] mDataPage5;
    
    /**
     * Animation names; one is picked at random and played after the last emoji of a message.
     */
    private String [] idleList;
	
	/**
	 * Divides the screen height to size emoji in the edit text; for example, a 1080 px height
	 * gives 1080 / 9.62 = 112.27, truncated to 112.
	 */
	private final float EMOJI_EDITTEXT_RATIO = 9.62f;
	
	/**
	 * Index in emojiList of the emoji to play next. It is reset to 0 on send and advanced by a
	 * finished status or by skipping an emoji that has no animation.
	 */
	private int currentPosition = 0;
	
	/**
	 * Set true by a finished status and false when an animation is started. It starts false, so
	 * the first send after creation takes the stop-then-delay path.
	 */
	private boolean isFinishAnimation = false;
	
	/**
	 * Becomes true once the idle animation is sent, so later rAction runs do nothing; a new send
	 * clears it.
	 */
	private boolean isStopAllAnimation = false;
	
	/**
	 * Page and position reported by the adapter's lastEmojiPosition callback, read on send to find
	 * the reply key; both stay 0 until that callback fires.
	 */
	private int lastSentEmojiPage;
	private int lastSentEmojiPosition;
	
	public FreePlayFragment() {
		// The layout id goes to the base class, whose onCreateView supplies the root view used
		// here.
		super(R.layout.fragment_free_play);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no container the fragment builds no view, and none of the fields below are set.
		if (container == null) {
			return null;
		}
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		handler = new Handler();
		
		btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question);
		btnHome = (DimmableButton) view.findViewById(R.id.btn_home);
		btnSend = (DimmableButton) view.findViewById(R.id.btn_send);
		btnEmojiPage1 = (DimmableButton) view.findViewById(R.id.btn_emoji_page1);
		btnEmojiPage2 = (DimmableButton) view.findViewById(R.id.btn_emoji_page2);
		btnEmojiPage3 = (DimmableButton) view.findViewById(R.id.btn_emoji_page3);
		btnEmojiPage4 = (DimmableButton) view.findViewById(R.id.btn_emoji_page4);
		btnEmojiPage5 = (DimmableButton) view.findViewById(R.id.btn_emoji_page5);
		btnBackspace = (DimmableButton) view.findViewById(R.id.btn_backspace);
		imgCaterpillar = (ImageView) view.findViewById(R.id.img_caterpillar);
		imgTabIcon1 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon1);
		imgTabIcon2 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon2);
		imgTabIcon3 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon3);
		imgTabIcon4 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon4);
		imgTabIcon5 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon5);
		edtEmoji = (EmojiconEditText) view.findViewById(R.id.edt_emoji);
		edtEmoji.setEmojiconSize(getFitIconSize());
		gridViewEmoji = (GridView) view.findViewById(R.id.grid_view_emoji);
		listViewEmoji = (ListView) view.findViewById(R.id.list_view_emoji);
		
		imgCaterpillar.setBackgroundResource(R.drawable.anim_caterpillar);
		
		// The background was just set to an animation list, so it can be cast and started to loop
		// the caterpillar frames.
		AnimationDrawable anim = (AnimationDrawable) imgCaterpillar.getBackground();
		anim.start();
		
		btnQuestion.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnEmojiPage1.setOnClickListener(this);
		btnEmojiPage2.setOnClickListener(this);
		btnEmojiPage3.setOnClickListener(this);
		btnEmojiPage4.setOnClickListener(this);
		btnEmojiPage5.setOnClickListener(this);
		btnBackspace.setOnClickListener(this);
		
		mDataPage1 = EmojiManager.getInstance().getDataPage1();
		mDataPage2 = EmojiManager.getInstance().getDataPage2();
		mDataPage3 = EmojiManager.getInstance().getDataPage3();
		mDataPage4 = EmojiManager.getInstance().getDataPage4();
		mDataPage5 = EmojiManager.getInstance().getDataPage5();
		emojiAnimMap = EmojiManager.getInstance().getEmojiAnimMap();
		idleList = EmojiManager.getInstance().getIdleList();
		
		// Matches the page 1 data given to the adapter just below, so tab 1 starts as the current
		// tab.
		currentPage = 1;

		// If page 1 data is missing, the grid gets no adapter and no emoji click listener is
		// attached.
		if (mDataPage1 != null) {
			emojiAdapter = new EmojiAdapter(getActivity(), mDataPage1);
			gridViewEmoji.setAdapter(emojiAdapter);
			setEmojiClickListener();
		}
		
		
		
        
		chatAdapter = new ChatAdapter(getActivity(), R.layout.listview_row_layout);
		listViewEmoji.setAdapter(chatAdapter);
		
		
		cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
		
		// Registers this fragment so the robot's animation statuses reach
		// cojiDidReceiveAnimationStatus, which drives the play sequence.
		if (cojiRobot != null) {
			cojiRobot.setCallbackInterface(this);
		}
		
		return view;
	}
	
	
	/**
	 * Inserts a clicked emoji at the cursor and replaces any selected text. For example, with "ab"
	 * and a selection from 1 to 2, the result is "a" followed by the emoji.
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
	            // A negative selection start means the field has no cursor, so the emoji is added
	            // at the end.
	            if (start < 0) {
	                edtEmoji.append(emojicon.getEmoji());
	            } else {
	                // Start can be greater than end when text is selected backwards, so min and
	                // max order the range before it is replaced.
	                edtEmoji.getText().replace(Math.min(start, end),
	                        Math.max(start, end),
	                        emojicon.getEmoji(),
	                        0,
	                        emojicon.getEmoji().length());
	            }
				
			}

			@Override
			public void lastEmojiPosition(int position) {
				lastSentEmojiPage = currentPage;
				lastSentEmojiPosition = position;
			}
		});
	}	
	
	private int getFitIconSize() {
		// The integer cast truncates the quotient; see the worked value on EMOJI_EDITTEXT_RATIO.
		return (int) (CojiApplication.SCREEN_HEIGHT / EMOJI_EDITTEXT_RATIO);
	}
	
	@Override
	public void onClick(View view) {
		// Handles every button: help popup, home, send, the five tab buttons and backspace. Each
		// plays a sound effect first, except a tab click on the tab already shown.
		switch (view.getId()) {
		case R.id.btn_question:
			// The tutorial opens as a popup in the overlay container, while home replaces the
			// whole content container with the main menu.
			SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), 
					TutorialPopupFragment.createTutorialPopupFragment(TutorialPopupFragment.TYPE.FREE_PLAY, 0), R.id.view_id_overlay, false);
			break;
		case R.id.btn_home:
			SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
					new MainMenuFragment(), R.id.view_id_content, false);
			break;
		case R.id.btn_send:
			SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
			String msg = edtEmoji.getText().toString();
			
			if (msg == null) {
				return;
			}
			// An empty message returns after the send sound but before any robot or chat change.
			if (msg.length() <= 0) {
				return;
			}
			
			// Cleared so that playAnimation works again after an earlier message ended with the
			// idle animation.
			isStopAllAnimation = false;
			
			if (emojiList != null) {
				emojiList.clear();
			}
			
			// The sequence restarts from the first emoji of the new list.
			currentPosition = 0;
			emojiList = getEmojiNameList(msg);
			
			// When the robot has reported a finished animation, the sequence starts at once.
			// Otherwise, including the first send after the view is created, the running animation
			// is stopped, sound is stopped 500 ms later, and the new sequence starts at 1000 ms.
			// A start still pending from an earlier send or status is dropped first.
			handler.removeCallbacks(rAction);
			if (isFinishAnimation) {
				handler.post(rAction);
			} else {
				handler.post(rStopAnimation);
				handler.postDelayed(rStopSound, DELAY_HALF_SECOND);
				handler.postDelayed(rAction, DELAY_ONE_SECOND);
			}
			
			// The text was already copied into msg, so the field can be cleared before the chat
			// row is added.
			edtEmoji.getText().clear();
			
			chatAdapter.add(msg);
			chatAdapter.addChatSide(ChatAdapter.CHAT_SIDE.USER);
			chatAdapter.notifyDataSetChanged();
			
			// Posted so that the selection runs after the list has taken in the new row, which
			// scrolls to the newest message.
			listViewEmoji.post(new Runnable() {
				
				@Override
				public void run() {
					listViewEmoji.setSelection(listViewEmoji.getCount() - 1);
				}
			});	
			
			
			//show response from Coji
			String key = EmojiManager.getInstance().getEmojiKeyForResponse(lastSentEmojiPage, lastSentEmojiPosition);
			// The reply depends only on the page and position the adapter last reported, not on
			// the message text. It is shown only when the key, the response and the formatted
			// emojicon are all present and non-empty.
			if (key != null && key.length() > 0) {
				
				// Response String
				String response = EmojiManager.getInstance().getEmojiResponse(key);
				if (response != null && response.length() > 0) {
					Emojicon emojicon = EmojiManager.getInstance().getFormattedEmojicon(response);
					if (emojicon != null) {
						String strResponse = emojicon.getEmoji();
						chatAdapter.add(strResponse);
						chatAdapter.addChatSide(ChatAdapter.CHAT_SIDE.COJI);
						chatAdapter.notifyDataSetChanged();
						
						listViewEmoji.post(new Runnable() {
							
							@Override
							public void run() {
								listViewEmoji.setSelection(listViewEmoji.getCount() - 1);
							}
						});	
					}
				}
				
			}
			

			break;
			
		case R.id.btn_emoji_page1:
			// Tab clicks follow one pattern. A new page plays the tab sound, swaps the adapter
			// data when that page's array is not null, and turns on only the chosen tab's
			// background and icon. A click on the current tab does nothing.
			if (currentPage != 1) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_tabbtn);
				
				currentPage = 1;
				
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
			}
			
			
			break;
			
		case R.id.btn_emoji_page2:
			if (currentPage != 2) {
				
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_tabbtn);
				
				currentPage = 2;
				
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
			}
			
			
			break;
			
		case R.id.btn_emoji_page3:
			if (currentPage != 3) {
				
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_tabbtn);
				currentPage = 3;
				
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
			}
			
			
			break;
			
		case R.id.btn_emoji_page4:
			if (currentPage != 4) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_tabbtn);
				
				currentPage = 4;
				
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
			}
			
			
			break;
			
		case R.id.btn_emoji_page5:
			if (currentPage != 5) {
				SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_tabbtn);
				currentPage = 5;
				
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
			}
			
			
			break;
			
		case R.id.btn_backspace:
            SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
			// The edit text deletes one character or emoji before the cursor, as a keyboard
			// backspace would.
			edtEmoji.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			
			break;
		}
	}
	
	/**
	 * The stop argument differs from rStopSound, which passes STOP_SOUND instead of STOP_ANIMATION.
	 */
	private final Runnable rStopAnimation = new Runnable() {
		
		@Override
		public void run() {
			stopAnimationd();
		}
	};
	
	/**
	 * Does nothing when no robot is connected; stopSound follows the same rule.
	 */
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
	
	/**
	 * A single shared instance, so that handler.removeCallbacks(rAction) in send can cancel a
	 * start that is still pending.
	 */
	private final Runnable rAction = new Runnable() {
		
		@Override
		public void run() {

			playAnimation();
		}
	};

	/**
	 * Plays the emoji at currentPosition, or the idle animation once the list is used up. Each
	 * call starts at most one robot animation; the next call comes from the finished status or
	 * from the skip below.
	 */
	private void playAnimation() {
		
		if (isStopAllAnimation) {
			return;
		}

		if (emojiList != null && emojiList.size() > currentPosition) {
			String key = emojiList.get(currentPosition);
			// Names without ".png" get it added, because animation paths are looked up by file
			// name.
			if (!key.contains(".png")) {
				key = key + ".png";
			}
			
			// A key of 4 characters or fewer is just ".png" with an empty name, so it skips the
			// lookup and counts as having no animation.
			String animationPath = key.length() > 4 ? EmojiManager.getInstance().getEmojiAnimationPath(key) : "";
			
			if (animationPath.length() == 0) {
				// Nothing to play, so no status will come: move on to the next emoji at once.
				currentPosition++;
				handler.post(rAction);
			} else if (cojiRobot != null) {
				isFinishAnimation = false;
				cojiRobot.cojiPlayAnimation(true, 0, animationPath);
			}
			

		} else {
			
			// isStopAllAnimation is set only if the idle animation was actually sent to a robot,
			// so any later rAction run returns at once.
			if (idleList != null && idleList.length > 0) {
				
				// nextInt(length) gives an index from 0 to length minus 1; for example, 3 idle
				// names give 0, 1 or 2.
				Random rand = new Random();
				int randomNumber = rand.nextInt(idleList.length);
				
				if (cojiRobot != null) {
					cojiRobot.cojiPlayAnimation(true, 0, idleList[randomNumber]);
					isStopAllAnimation = true;
				}
			}

		}
	}

	/**
	 * Moves the sequence forward on each finished status; all other statuses are ignored.
	 */
	@Override
	public void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status,
			byte arbitraryAnimationId) {
		
		switch (status) {
		// This also fires when the idle animation finishes, but the rAction it posts returns at
		// once because isStopAllAnimation is set.
		case CojiCommandValues.STATUS_FINISHED: // stop and go to next position
			isFinishAnimation = true;
			currentPosition++;
			
			// Sound is stopped at once and the next emoji starts after DELAY_HALF_SECOND. A new
			// send in the meantime cancels that pending start through removeCallbacks.
			handler.post(rStopSound);
			handler.postDelayed(rAction, DELAY_HALF_SECOND);
			
			
			break;

		}
		
	}
}
