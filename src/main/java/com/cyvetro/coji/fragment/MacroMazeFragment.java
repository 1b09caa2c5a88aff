/*
 * Runs one maze level: the player types a row of emoji into an edit text, and Send turns them into
 * action names that are fed one at a time to the board view, which animates the runner and calls
 * back when each move ends, when a roadblock stops it, or at the goal. While moving, the board
 * view asks the isAllow*, canRemoveRoadblock* and canCrossRoadblock* methods whether a step is
 * legal. These methods map the runner's pixel position to a cell of an 8 by 6 grid and check the
 * tile's name and the overlays on the next cell. The shared toolList records the cells that have
 * been cleared. onMeasured must run before the runner is placed, and setBoardSize before any step
 * check gives a meaningful answer.
 */
package com.cyvetro.coji.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;
import com.cyvetro.coji.maze.MazeAdapter;
import com.cyvetro.coji.maze.MazeData;
import com.cyvetro.coji.maze.MazeData.Map.Overlay;
import com.cyvetro.coji.maze.MazeEditor;
import com.cyvetro.coji.maze.MazeManager;
import com.cyvetro.coji.maze.MazeRunnerBoardView;
import com.cyvetro.coji.maze.MazeRunnerBoardView.MazeRunnerBoardViewListener;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.MazeGridView;
import com.cyvetro.coji.utils.MazeGridView.MazeGridViewListener;
import com.cyvetro.coji.utils.Settings;

import github.ankushsachdeva.emojicon.EmojiAdapter;
import github.ankushsachdeva.emojicon.Emojicon;
import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint check for fragments without a no-argument constructor is silenced because the only
 * constructor here takes the level string.
 */
@SuppressLint("ValidFragment")
public class MacroMazeFragment extends CojiRobotBaseFragment implements OnClickListener, MazeGridViewListener, MazeRunnerBoardViewListener {

	/**
	 * Screen height divided by this gives the emoji size in the edit text, e.g. 1080 / 9.62 gives
	 * 112 px.
	 */
	private final float EMOJI_EDITTEXT_RATIO = 9.62f;
	
	/**
	 * Kept whole so that Retry can hand it back to MazeManager.loadMazeData to reload the same
	 * level.
	 */
	private String levelData;
	
	private View view;
	private Handler handler;	
	private RelativeLayout layoutBg;
	
	private DimmableButton btnQuestion, btnHome, btnSend, btnEmojiPage1, btnEmojiPage2, btnEmojiPage3, btnBackspace;
	private ImageView imgCaterpillar;
	private AutoScaleImageView imgTabIcon1, imgTabIcon2, imgTabIcon3;	
	
	private EmojiconEditText edtEmoji;	
	private GridView gridViewEmoji;
	
	private MazeGridView gridViewMaze;
	private MazeRunnerBoardView mazeRunnerBoardView;
	
	private EmojiAdapter emojiAdapter;
	/**
	 * The emoji page on show, 1 to 3; the tab clicks and rReset read it.
	 */
	private int currentPage;
	/**
	 * Both are recorded from the adapter's lastEmojiPosition callback, together with the page that
	 * was on show at that moment.
	 */
	private int lastSentEmojiPage;
	private int lastSentEmojiPosition;
	private Emojicon[] mDataPage1;
	private Emojicon[] mDataPage2;	
	
	private MazeAdapter mazeAdapter;
	private MazeData mazeData;
	private MazeEditor mazeEditor;
	/**
	 * Action names from the last Send, consumed in order by sendAction through currentActionIndex.
	 */
	private List<String> actionList;
	/**
	 * Action names listed here make a tool move as STATIC_OBJECT; any other tool name moves as
	 * REMOVE_OBJECT.
	 */
	private List<String> autoMoveList;
	/**
	 * Theme for the zero-based location, fetched once in the constructor and handed to the maze
	 * adapter.
	 */
	private HashMap<String, String> themeMap;
		
	/**
	 * Size of one grid cell in pixels, set in onMeasured and passed to the runner when it is
	 * placed.
	 */
	private int gridItemWidth;
	private int gridItemHeight;
	
	/**
	 * Index of the next entry of actionList; Send resets it to 0, and every sendAction call raises
	 * it, including the last call, which finds the list used up.
	 */
	private int currentActionIndex;
	
	/**
	 * Cell indexes (column + row * 8) whose roadblock a correct tool has cleared; such a cell
	 * passes the isAllow* checks even though an overlay sits on it. It can also hold -1 when no
	 * LastDoorGate overlay exists.
	 */
	private List<Integer> toolList;
	
	/**
	 * Board size in pixels, reported by the board view, used to turn the runner's x and y into a
	 * cell.
	 */
	private int boardWidth;
	private int boardHeight;
	
	/**
	 * The grid has 8 columns and 6 rows, so cell indexes run from 0 to 47 as column + row * 8.
	 */
	private final int COLUMN_MAX = 8;
	private final int ROW_MAX = 6;
		
	/**
	 * Overlay positions in the map data use this fixed 600 by 450 space, whatever the screen size,
	 * which gives 75 by 75 cells.
	 */
	private final int OVERLAY_BOARD_WIDTH = 600;
	private final int OVERLAY_BOARD_HEIGHT = 450;
	
	private int currentLevel;
	private int currentLocation;
	
	private CojiRobot cojiRobot;
		
	/**
	 * Reads location and level from the dash-separated level string, both made zero-based; e.g.
	 * "maze-2-3.json" gives location 1 and level 2. A part that is not a number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public MacroMazeFragment(String levelData) {
		super(R.layout.fragment_macro_maze);
		
		this.levelData = levelData;
		
		String[] levelParts = levelData.split("-");
		currentLocation = levelParts != null && levelParts.length > 1 ? Integer.valueOf(levelParts[1]) - 1 : 0;
		currentLevel = levelParts != null && levelParts.length > 2 ? Integer.valueOf(levelParts[2].replace(".json", "")) - 1 : 0;
		
		// The theme is looked up by the zero-based location.
		themeMap = MazeManager.getInstance().getThemeMap(currentLocation);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Without a container no view is built, and none of the fields below are set.
		if (container == null) {
			return null;
		}
		
		// Every lookup below reads from the view the base class returns.
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A Handler made with no arguments binds to the looper of the current thread, so rAction
		// and rReset run on the UI thread that builds this view.
		handler = new Handler();
		
		layoutBg = (RelativeLayout) view.findViewById(R.id.layout_bg); 		
		
		btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question); 
		btnHome = (DimmableButton) view.findViewById(R.id.btn_home); 
		btnSend = (DimmableButton) view.findViewById(R.id.btn_send);
		btnEmojiPage1 = (DimmableButton) view.findViewById(R.id.btn_emoji_page1); 
		btnEmojiPage2 = (DimmableButton) view.findViewById(R.id.btn_emoji_page2); 
		btnEmojiPage3 = (DimmableButton) view.findViewById(R.id.btn_emoji_page3); 
		btnBackspace = (DimmableButton) view.findViewById(R.id.btn_backspace); 
		
		imgCaterpillar = (ImageView) view.findViewById(R.id.img_caterpillar); 	
		
		imgTabIcon1 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon1); 
		imgTabIcon2 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon2); 
		imgTabIcon3 = (AutoScaleImageView) view.findViewById(R.id.img_tab_icon3); 
				
		edtEmoji = (EmojiconEditText) view.findViewById(R.id.edt_emoji); 
		// The size is scaled to the screen height by getFitIconSize.
		edtEmoji.setEmojiconSize(getFitIconSize());
		
		gridViewEmoji = (GridView) view.findViewById(R.id.grid_view_emoji); 
		
		gridViewMaze = (MazeGridView) view.findViewById(R.id.grid_view_maze); 
		mazeRunnerBoardView = (MazeRunnerBoardView) view.findViewById(R.id.maze_runner_board_view); 
		
		// The background must be set before it is started; the cast needs anim_caterpillar to be
		// an animation list.
		imgCaterpillar.setBackgroundResource(R.drawable.anim_caterpillar);
		
		((AnimationDrawable) imgCaterpillar.getBackground()).start();
		
		btnQuestion.setOnClickListener(this);
		btnHome.setOnClickListener(this);		
		btnSend.setOnClickListener(this);
		btnEmojiPage1.setOnClickListener(this);
		btnEmojiPage2.setOnClickListener(this);
		btnEmojiPage3.setOnClickListener(this);
		btnBackspace.setOnClickListener(this);

		// Each new view starts with no cleared cells.
		toolList = new ArrayList<Integer>();
		
		autoMoveList = MazeManager.getInstance().getAutoMoveList();
		
		mDataPage1 = MazeManager.getInstance().getDataPage1();
		mDataPage2 = MazeManager.getInstance().getDataPage2();
		// Page 1 is shown first, matching the data the adapter is created with below.
		currentPage = 1;
		
		if (mDataPage1 != null) {
			emojiAdapter = new EmojiAdapter(getActivity(), mDataPage1);
			gridViewEmoji.setAdapter(emojiAdapter);
			
			setEmojiClickListener();
		}	
		
		mazeData = MazeManager.getInstance().getMazeData();
		mazeEditor = MazeManager.getInstance().getMazeEditor();
		
		// The background file name becomes a drawable name by stripping ".png" or ".jpg", e.g.
		// "forest.png" is looked up as "forest".
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getBackgroundFilename() != null) {
			int nID = getResources().getIdentifier(mazeData.getMap().getBackgroundFilename().replace(".png", "").replace(".jpg", ""), "drawable", getActivity().getPackageName());
			layoutBg.setBackgroundResource(nID);
		}
		
		mazeAdapter = new MazeAdapter(getActivity());		
		// Tiles are loaded only when the map, its tile list and the theme are all present.
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getMapChildList() != null && themeMap != null) {			
			mazeAdapter.setData(mazeData.getMap().getMapChildList(), themeMap);
			mazeAdapter.notifyDataSetChanged();
		}
		
		// Overlays first get their grid cells, because every later overlay check compares those
		// cells.
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			mazeAdapter.setOverlay(getOverlayWithPosition());
		}
		
		gridViewMaze.setAdapter(mazeAdapter);
		// The grid reports its size later through onMeasured, which sizes the cells and places the
		// runner.
		gridViewMaze.setMazeGridViewListener(this);	
		
		mazeRunnerBoardView.setMazeRunnerBoardViewListener(this);
		
		cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
				
		return view;
	}
	
	/**
	 * Puts a tapped emoji at the cursor. With no cursor (start below 0) it appends; otherwise it
	 * replaces the selection, using min and max so that a selection dragged backwards, e.g. 5 to
	 * 2, still replaces 2 to 5.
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
					edtEmoji.getText().replace(Math.min(start, end),
							Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
			
			@Override
			public void lastEmojiPosition(int lastPosition) {
				// The page stored is the one on show when the adapter reports the position.
				lastSentEmojiPage = currentPage;
				lastSentEmojiPosition = lastPosition;
			}
		});
	}
	
	/**
	 * The result truncates to whole pixels; e.g. a height of 720 gives 74.
	 */
	private int getFitIconSize() {
		return (int) (CojiApplication.SCREEN_HEIGHT / EMOJI_EDITTEXT_RATIO);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_question:
			// The question button only shows a toast.
			Toast.makeText(getActivity(), "Question", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_home:
			// Home replaces this screen with the main menu without adding to the back stack.
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			break;		
		case R.id.btn_emoji_page1:	
			// A page tab acts only when its page is not already shown; it swaps the adapter data
			// and marks exactly one tab background and one tab icon as on.
			if (currentPage != 1) {
				currentPage = 1;				
				
				if (mDataPage1 != null) {
					emojiAdapter.setData(mDataPage1);
					emojiAdapter.notifyDataSetChanged();
				}
				
				btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
				btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				
				imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_on);
				imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
				imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
			}
			break;
		case R.id.btn_emoji_page2:
			if (currentPage != 2) {
				currentPage = 2;				
				
				if (mDataPage2 != null) {
					emojiAdapter.setData(mDataPage2);
					emojiAdapter.notifyDataSetChanged();
				}
				
				btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
				btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				
				imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
				imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_on);
				imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_off);
			}
			break;
		case R.id.btn_emoji_page3:
			if (currentPage != 3) {
				currentPage = 3;
				
				
				// Page 3 gives the adapter no data, so its grid is empty.
				emojiAdapter.setData(null);
				emojiAdapter.notifyDataSetChanged();
				
				btnEmojiPage1.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				btnEmojiPage2.setBackgroundResource(R.drawable.ui_menu_panel_tab_off);
				btnEmojiPage3.setBackgroundResource(R.drawable.ui_menu_panel_tab_on);
				
				imgTabIcon1.setImageResource(R.drawable.ui_tabicon_all_off);
				imgTabIcon2.setImageResource(R.drawable.ui_tabicon_move_off);
				imgTabIcon3.setImageResource(R.drawable.ui_tabicon_face_on);
			}
			break;
		case R.id.btn_backspace:
			// Only a key-down delete event is sent, which removes what lies before the cursor in
			// the edit text.
			edtEmoji.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			break;
		case R.id.btn_send:
			// Send resets the index, empties the old list, parses the typed text into action
			// names, clears the field and starts the chain with rAction. With empty text, the old
			// list is left empty, so rAction only unlocks the button.
			String strEmoji = edtEmoji.getText().toString();
			currentActionIndex = 0;
			
			if (actionList != null) {
				actionList.clear();
			}
			
			if (strEmoji != null && strEmoji.length() > 0) {
				actionList = getEmojiNameList(strEmoji);
				edtEmoji.getText().clear();
			}
			
			if (actionList != null) {
				handler.post(rAction);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMeasured(int width, int height) {
		// Cell size comes from the measured grid, e.g. 800 by 480 gives 100 by 80 cells; the
		// runner is placed only after these sizes are set, because it needs them.
		if (mazeAdapter != null) {									
			gridItemWidth = (int) (width / (float) COLUMN_MAX);
			gridItemHeight = (int) (height / (float) ROW_MAX);
			mazeAdapter.rescaleGrid(gridItemWidth, gridItemHeight);						
			
			initMazeRunnerBoardView();
		}
	}
	
	/**
	 * Pending moves and resets end with the screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void setBoardSize(int width, int height) {
		// Stored for the step checks, which divide by these sizes.
		boardWidth = width;
		boardHeight = height;
	}
	
	@Override
	public void doneAction() {		
		// One move ended; the next action runs after half a second. This closes the loop
		// sendAction, then moveRunner, then doneAction, then rAction.
		handler.postDelayed(rAction, DELAY_HALF_SECOND);
	}

	@Override
	public void roadBlocked() {
		// The chain stops here, because rAction is not posted again, and the Send button is
		// enabled for a new try.
		Toast.makeText(getActivity(), "Road blocked!", Toast.LENGTH_SHORT).show();
		
		unlockUserAction();
	}
	
	@Override
	public void goal() {
		// Reaching the goal opens the result dialog.
		showResult();
	}
	
	/**
	 * Rounds the runner's pixel position to the nearest cell: e.g. on an 800 by 480 board, x=240
	 * and y=150 give column (50+240)/100=2 and row (40+150)/80=2, so the cell is 18. The tile name
	 * must contain "Up" or "Cross" and the row must be above 0; the target cell 10 is open if a
	 * tool cleared it or no overlay sits there. The Down, Left and Right versions below differ
	 * only in the name, the edge test and the step of +8, -1 or +1.
	 */
	@Override
	public boolean isAllowUp(int x, int y) {	
		final String FACE_DIRECTION = "Up";
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		// An empty name, returned when there is no adapter, contains neither word, so the step is
		// refused.
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row > 0) {
			int newIndex = column + (row - 1) * COLUMN_MAX;
			
			if (toolList.contains(newIndex) || !isBlockedByOverlay(newIndex)) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public boolean isAllowDown(int x, int y) {	
		final String FACE_DIRECTION = "Down";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row < ROW_MAX - 1) {
			int newIndex = column + (row + 1) * COLUMN_MAX;
			
			if (toolList.contains(newIndex) || !isBlockedByOverlay(newIndex)) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public boolean isAllowLeft(int x, int y) {	
		final String FACE_DIRECTION = "Left";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column > 0) {
			int newIndex = (column - 1) + row * COLUMN_MAX;
			
			if (toolList.contains(newIndex) || !isBlockedByOverlay(newIndex)) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public boolean isAllowRight(int x, int y) {	
		final String FACE_DIRECTION = "Right";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column < COLUMN_MAX - 1) {
			int newIndex = (column + 1) + row * COLUMN_MAX;
			
			if (toolList.contains(newIndex) || !isBlockedByOverlay(newIndex)) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Uses the same cell math as isAllowUp; a target cell already cleared gives false, and
	 * otherwise canRemoveRoadblockByTool decides and may record the cell in toolList. The Down,
	 * Left and Right versions below mirror it.
	 */
	@Override
	public boolean canRemoveRoadblockUp(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Up";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row > 0) {
			int newIndex = column + (row - 1) * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canRemoveRoadblockByTool(newIndex, actionIcon);	
			}
		}
		
		return result;
	}

	@Override
	public boolean canRemoveRoadblockDown(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Down";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row < ROW_MAX - 1) {
			int newIndex = column + (row + 1) * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canRemoveRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}

	@Override
	public boolean canRemoveRoadblockLeft(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Left";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column > 0) {
			int newIndex = (column - 1) + row * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canRemoveRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}

	@Override
	public boolean canRemoveRoadblockRight(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Right";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column < COLUMN_MAX - 1) {
			int newIndex = (column + 1) + row * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canRemoveRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same cell math as the remove checks, but canCrossRoadblockByTool only checks the
	 * answer and never changes toolList. The other three directions mirror it.
	 */
	@Override
	public boolean canCrossRoadblockUp(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Up";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row > 0) {
			int newIndex = column + (row - 1) * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canCrossRoadblockByTool(newIndex, actionIcon);	
			}
		}
		
		return result;
	}

	@Override
	public boolean canCrossRoadblockDown(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Down";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && row < ROW_MAX - 1) {
			int newIndex = column + (row + 1) * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canCrossRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}

	@Override
	public boolean canCrossRoadblockLeft(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Left";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column > 0) {
			int newIndex = (column - 1) + row * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canCrossRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}

	@Override
	public boolean canCrossRoadblockRight(int x, int y, String actionIcon) {
		final String FACE_DIRECTION = "Right";		
		boolean result = false;
		
		int itemWidth = (int) (boardWidth / (float) COLUMN_MAX);
		int itemHeight = (int) (boardHeight / (float) ROW_MAX);
		
		int column = (itemWidth / 2 + x) / itemWidth;		
		int row = (itemHeight / 2 + y) / itemHeight;

		int index = column + row * COLUMN_MAX;
		String resourceName = getResourceName(index);
		
		if ((resourceName.contains(FACE_DIRECTION) || resourceName.contains("Cross")) && column < COLUMN_MAX - 1) {
			int newIndex = (column + 1) + row * COLUMN_MAX;
			
			if (!toolList.contains(newIndex)) {
				result = canCrossRoadblockByTool(newIndex, actionIcon);
			}
		}
		
		return result;
	}
	
	@Override
	public void removeNearestRoadblock() {
		// The adapter gets the current cleared cells so they are redrawn; then the Send button is
		// enabled again, which ends the chain.
		if (mazeAdapter != null) {			
			mazeAdapter.setToolList(toolList);
			mazeAdapter.notifyDataSetChanged();			
		}
		
		unlockUserAction();
	}
	
	/**
	 * Places the runner at the map's start cell and direction, with the goal cell; it needs
	 * gridItemWidth and gridItemHeight, so it is called only after onMeasured.
	 */
	private void initMazeRunnerBoardView() {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getStartPosition() != null
				&& mazeData.getMap().getEndPosition() != null) {
			String direction = mazeData.getMap().getStartPosition().getDirection();
			int startX = mazeData.getMap().getStartPosition().getX();
			int startY = mazeData.getMap().getStartPosition().getY();
			int endX = mazeData.getMap().getEndPosition().getX();
			int endY = mazeData.getMap().getEndPosition().getY();
			
			mazeRunnerBoardView.initRunner(direction, startX, startY, endX, endY, gridItemWidth, gridItemHeight);
		}
	}
	
	/**
	 * Returns an empty string when there is no adapter, which makes every direction test fail.
	 */
	private String getResourceName(int index) {
		String result = "";
		
		if (mazeAdapter != null) {
			result = mazeAdapter.getResourceNameTempFlip(index);
		}
		
		return result;
	}
	
	/**
	 * Writes each overlay's cell into the overlay objects held by mazeData and returns that same
	 * list. It must run again whenever mazeData is reloaded, before any overlay check.
	 */
	private List<Overlay> getOverlayWithPosition() {	
		for (Overlay obj : mazeData.getMap().getOverlayList()) {
			int x = obj.positionX;
			int y = obj.positionY;
			int gridPosition = getGridPositionByXy(x, y);
			
			obj.setGridPosition(gridPosition);
		}

		return mazeData.getMap().getOverlayList();
	}
	
	/**
	 * Rounds to the nearest 75 by 75 cell, e.g. x=300, y=150: column (37+300)/75=4, row
	 * (37+150)/75=2, cell 20.
	 */
	private int getGridPositionByXy(int x, int y) {
		int w = OVERLAY_BOARD_WIDTH / COLUMN_MAX;
		int h = OVERLAY_BOARD_HEIGHT / ROW_MAX;
		
		int column = (w / 2 + x) / w;		
		int row = (h / 2 + y) / h;

		return column + row * COLUMN_MAX;
	}
	
	/**
	 * Any overlay on the cell blocks it, whatever its type.
	 */
	private boolean isBlockedByOverlay(int newIndex) {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			for (Overlay obj : mazeData.getMap().getOverlayList()) {
				int gridPosition = obj.getGridPosition();
				
				if (newIndex == gridPosition) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The first overlay on the cell decides. A correct tool adds the cell to toolList, and when
	 * that clears the last RemoveObject overlay the LastDoorGate cell is added too, so it opens.
	 * The answer is returned even when the cell was already recorded.
	 */
	private boolean canRemoveRoadblockByTool(int newIndex, String actionIcon) {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			for (Overlay obj : mazeData.getMap().getOverlayList()) {
				int gridPosition = obj.getGridPosition();
				
				if (newIndex == gridPosition) {
					String roadBlockName = obj.getName();					
					boolean isAnswer = isAnswer(roadBlockName, actionIcon);					
					
					if (isAnswer && !toolList.contains(newIndex)) {
						toolList.add(newIndex);
						
						if (isAllRoadblockRemoved()) {
							toolList.add(getLastDoorGatePosition());
						}
					}
					
					return isAnswer;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Finds the editor overlay with the same name; the first match decides. An answer file matches
	 * when its name without ".png" equals the action, e.g. "a.png" matches "a". No answers, or no
	 * matching name, gives false.
	 */
	private boolean isAnswer(String roadBlockName, String actionIcon) {
		if (mazeEditor != null && mazeEditor.getOverlayList() != null) {
			for (MazeEditor.Overlay obj : mazeEditor.getOverlayList()) {
				if (obj.getName().equals(roadBlockName)) {
					List<MazeEditor.Overlay.AnswerArray> answerList = obj.getAnswerArrayList();
					
					if (answerList == null || !(answerList.size() > 0)) {
						return false;
					}
					
					for (MazeEditor.Overlay.AnswerArray a : answerList) {
						if (a.answerFilename.replace(".png", "").equals(actionIcon)) {
							return true;
						}
					}
					
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True when every RemoveObject overlay's cell is in toolList, and also when there is no such
	 * overlay; false when the map has no overlay list.
	 */
	private boolean isAllRoadblockRemoved() {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			for (Overlay obj : mazeData.getMap().getOverlayList()) {
				if (obj.getType().equals("RemoveObject")) {
					int gridPosition = obj.getGridPosition();
					
					if (!toolList.contains(gridPosition)) {
						return false;
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * This returns -1, no cell, when the map has no "LastDoorGate" overlay.
	 */
	private int getLastDoorGatePosition() {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			for (Overlay obj : mazeData.getMap().getOverlayList()) {
				if (obj.getType().equals("LastDoorGate")) {
					return obj.getGridPosition();
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Checks the answer only; nothing is recorded, so crossing leaves the roadblock in place.
	 */
	private boolean canCrossRoadblockByTool(int newIndex, String actionIcon) {
		if (mazeData != null && mazeData.getMap() != null && mazeData.getMap().getOverlayList() != null) {
			for (Overlay obj : mazeData.getMap().getOverlayList()) {
				int gridPosition = obj.getGridPosition();
				
				if (newIndex == gridPosition) {
					return isAnswer(obj.getName(), actionIcon);
				}
			}
		}
		
		return false;
	}

	/**
	 * Posted by Send and, after each finished move, by doneAction.
	 */
	private final Runnable rAction = new Runnable() {

		@Override
		public void run() {
			sendAction();
		}
	};	
	
	/**
	 * Locks Send while the list still has actions. Three fixed names move the character forward,
	 * left or right; any other name sends a tool forward with the overlay type from
	 * getOverlayType. Once the list is used up, Send is unlocked instead.
	 */
	private void sendAction() {		
		if (actionList != null && actionList.size() > currentActionIndex) {
			lockUserAction();
			
			String actionIcon = actionList.get(currentActionIndex);
				
			if (actionIcon.equals("emoji_1f540")) {
				mazeRunnerBoardView.moveRunner(actionIcon, MazeRunnerBoardView.ACTION.FORWARD, 
						MazeRunnerBoardView.CHARACTER.COJI, MazeRunnerBoardView.OVERLAY_TYPE.NONE);
			} else if (actionIcon.equals("emoji_1f541")) {
				mazeRunnerBoardView.moveRunner(actionIcon, MazeRunnerBoardView.ACTION.LEFT, 
						MazeRunnerBoardView.CHARACTER.COJI, MazeRunnerBoardView.OVERLAY_TYPE.NONE);
			} else if (actionIcon.equals("emoji_1f542")) {
				mazeRunnerBoardView.moveRunner(actionIcon, MazeRunnerBoardView.ACTION.RIGHT, 
						MazeRunnerBoardView.CHARACTER.COJI, MazeRunnerBoardView.OVERLAY_TYPE.NONE);
			} else {
				mazeRunnerBoardView.moveRunner(actionIcon, MazeRunnerBoardView.ACTION.FORWARD, 
						MazeRunnerBoardView.CHARACTER.TOOL, getOverlayType(actionIcon));
			}			
		} else {
			unlockUserAction();
		}
	
		// The index rises even when the list is used up, so a stray later post also finds nothing
		// to run.
		currentActionIndex++;
	}
	
	private MazeRunnerBoardView.OVERLAY_TYPE getOverlayType(String actionIcon) {
		if (autoMoveList != null) {
			for (String s : autoMoveList) {
				if (s.equals(actionIcon)) {
					return MazeRunnerBoardView.OVERLAY_TYPE.STATIC_OBJECT;
				}
			}
		}
		
		return MazeRunnerBoardView.OVERLAY_TYPE.REMOVE_OBJECT;
	}
	
	private void lockUserAction() {
		// Only Send is disabled; the tabs, backspace and Home stay active during a run.
		btnSend.setEnabled(false);
	}
	
	private void unlockUserAction() {
		btnSend.setEnabled(true);
	}
	
	/**
	 * Runs one second after Retry, once loadMazeData has been called. It reads the reloaded data
	 * and gives its new overlay objects their cells again, so the fresh empty toolList and every
	 * overlay reach the adapter.
	 */
	private final Runnable rReset = new Runnable() {

		@Override
		public void run() {
			mazeData = MazeManager.getInstance().getMazeData();			
			mDataPage2 = MazeManager.getInstance().getDataPage2();
			// The page on show gets the reloaded keyboard, with its new random answer.
			if (currentPage == 2) {
				emojiAdapter.setData(mDataPage2);
				emojiAdapter.notifyDataSetChanged();
			}
			
			if (mazeAdapter != null) {
				mazeAdapter.setToolList(toolList);
				mazeAdapter.setOverlay(getOverlayWithPosition());
				mazeAdapter.showAllOverlay();
				mazeAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Shows the result dialog with a score of 0, and records progress as location * 10 + level +
	 * 1, e.g. location 1 and level 2 give stage 13; the stored stage is only raised, never
	 * lowered.
	 */
	private void showResult() {
		final Dialog dialog = getResultDialog();
		
		TextView tvScore = (TextView) dialog.findViewById(R.id.tv_score);
		tvScore.setText(String.valueOf(0));
		
		DimmableButton btnQuit = (DimmableButton) dialog.findViewById(R.id.btn_quit);
		btnQuit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			}
		});
		
		DimmableButton btnRetry = (DimmableButton) dialog.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry clears the actions, unlocks Send, places and resets the runner, starts an
				// empty toolList and reloads the level. rReset then applies the reloaded data
				// after a one-second delay.
				dialog.dismiss();
				
				if (actionList != null) {
					actionList.clear();
				}
				
				unlockUserAction();
				
				initMazeRunnerBoardView();
				mazeRunnerBoardView.resetRunner();
				
				toolList = new ArrayList<Integer>();
				
				MazeManager.getInstance().loadMazeData(getActivity(), levelData);
				
				handler.postDelayed(rReset, DELAY_ONE_SECOND);
			}
		});
		
		dialog.show();
		
		int currentStage = currentLocation * 10 + currentLevel + 1;				
		int macroMazeStage = Settings.getInteger(getFragmentActivity(), Settings.SETTINGS_MACRO_MAZE_STAGE);		
				
		if (currentStage > macroMazeStage) {
			Settings.setInteger(getFragmentActivity(), Settings.SETTINGS_MACRO_MAZE_STAGE, currentStage);
		}	
	}
	
}
