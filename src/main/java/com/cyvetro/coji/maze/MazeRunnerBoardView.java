/*
 * Draws one runner bitmap on an 8-column by 6-row board and animates it from cell to cell on turn
 * and forward commands. initRunner sets the start and end cells and runner size; the first measure
 * pass then sizes the board and places the runner on its start cell. moveRunner turns an action
 * into a target position or angle, asking the listener whether the way is open. startRun moves up
 * to 10 pixels and 10 degrees per call and requests another draw until the targets are met, while
 * each onDraw reports the goal or takes the next step.
 */
package com.cyvetro.coji.maze;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class MazeRunnerBoardView extends View {

	/**
	 * COJI walks one cell onto road; any other value takes the roadblock paths, removing one or
	 * jumping two cells over it.
	 */
	public enum CHARACTER {
		COJI,
		TOOL
	}

	public enum ACTION {
		LEFT,
		RIGHT,
		FORWARD
	}

	/**
	 * Only REMOVE_OBJECT changes moveRunner's path, making a non-COJI runner stop and ask whether
	 * the roadblock ahead can be removed; NONE and STATIC_OBJECT both take the jump path.
	 */
	public enum OVERLAY_TYPE {
		NONE,
		REMOVE_OBJECT,
		STATIC_OBJECT
	}

	/**
	 * Screen directions the runner faces; initRunner maps them to angles Down 0, Left 90, Up 180
	 * and Right -90.
	 */
	public enum DIRECTION {
		UP,
		DOWN,
		LEFT,
		RIGHT
	}

	private float widthRatio = 0;
	private float heightRatio = 0;
	private float widthPixel = 0;
	private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;
	private boolean isDrawn = false;
	private int boardWidth = 0;
	private int boardHeight = 0;
	/**
	 * Pixel target of the current move, which startRun steps runnerX and runnerY toward.
	 */
	private int runnerDestinationX;
	private int runnerDestinationY;
	private int runnerWidth = 0;
	private int runnerHeight = 0;
	private int runnerX = 0;
	private int runnerY = 0;
	/**
	 * Zero-based start and goal cells, set by initRunner from one-based arguments.
	 */
	private int startX = 0;
	private int startY = 0;
	private int endX = 0;
	private int endY = 0;
	/**
	 * Neither this nor runnerDestinationAngle is wrapped, so four RIGHT turns from 0 end at 360,
	 * each animated as 90 degrees.
	 */
	private float runnerRotate = 0;
	private int runnerDestinationAngle;
	private int runnerOriginalWidth;
	private float runnerScale = 0;
	private int mRunnerSource;
	private Bitmap bmp;
	/**
	 * The facing the next FORWARD moves along; turns update it through getLastDirection.
	 */
	private DIRECTION lastDirection;
	private final int COLUMN_MAX = 8;
	private final int ROW_MAX = 6;
	
	private MazeRunnerBoardViewListener mazeRunnerBoardViewListener;


	public MazeRunnerBoardView(Context context) {
		super(context);
		if (!isInEditMode()) {
			init();
		}
		
	}

	/**
	 * Only this constructor reads the attributes. It reads them by position 0 to 3: width ratio,
	 * height ratio, then the pixel width and height that give the aspect. The other constructors
	 * leave both ratios at 0, so onMeasure gives the board the size the parent offers.
	 */
	public MazeRunnerBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			TypedArray a = getContext().obtainStyledAttributes(
					attrs, R.styleable.AutoScaleView, 0, 0);

			widthRatio = a.getFloat(0, 0);
			heightRatio = a.getFloat(1, 0);
			widthPixel = a.getFloat(2, 0);
			heightPixel = a.getFloat(3, 0);
			// Screen size is read only in this constructor, so the ratio sizing in onMeasure has
			// real values only here.
			screenWidth = CojiApplication.SCREEN_WIDTH;
			screenHeight = CojiApplication.SCREEN_HEIGHT;
			a.recycle();
			
			init();
		}
	}

	public MazeRunnerBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;

		// Once the first draw has happened, later passes measure the view at the board size, and the
		// board size and start position are no longer recomputed.
		if (isDrawn) {
			setMeasuredDimension(boardWidth, boardHeight);
			return;
		}

		// Example: screenWidth 1080 and widthRatio 2 give width 540; with widthPixel 2 and
		// heightPixel 1 the height is 540 / 2 = 270.
		if (widthRatio > 0) {
			width = (int) (screenWidth / widthRatio);
			height = (int) (width / (widthPixel / heightPixel));
		} else if (heightRatio > 0) {
			height = (int) (screenHeight / heightRatio);
			width = (int) (height * (widthPixel / heightPixel));
		} else {
			width = parentWidth;
			height = parentHeight;
		}

		setMeasuredDimension(width, height);
		
		boardWidth = width;
		boardHeight = height;
		// Start cell to pixels: board width 800 and startX 2 give 800 / 8 * 2 = 200; runnerX
		// starts there too, so nothing moves until a new target is set.
		runnerDestinationX = (int) (boardWidth / (float) COLUMN_MAX * startX);
		runnerDestinationY = (int) (boardHeight / (float) ROW_MAX * startY);
		runnerX = runnerDestinationX;
		runnerY = runnerDestinationY;		
        // Relies on initRunner having run first; otherwise runnerWidth is still 0 and the runner
        // is drawn at scale 0.
        runnerScale = (float) runnerWidth / runnerOriginalWidth;
        
        if (mazeRunnerBoardViewListener != null) mazeRunnerBoardViewListener.setBoardSize(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}

	@Override
	public void onDraw(Canvas canvas) {
	    // With no bitmap nothing is drawn and the animation does not advance, since the step below
	    // is skipped as well.
	    if (bmp == null) return;
	    
	    canvas.save();
	    // Order matters: scale first so the rotation pivot is in scaled pixels, rotate about the
	    // centre of the runnerWidth by runnerHeight box, and translate last so the turn does not
	    // swing the runner around the board origin.
	    Matrix matrix = new Matrix();
	    matrix.postScale(runnerScale, runnerScale);
	    matrix.postRotate(runnerRotate, runnerWidth / 2, runnerHeight / 2);
	    matrix.postTranslate(runnerX, runnerY);
	    canvas.drawBitmap(bmp, matrix, null);
	    canvas.restore();
	    
	    // The goal is tested before each step using the rounded cell, so the animation stops and
	    // goal fires once the runner is within half a cell of the end cell, even partway through a
	    // move.
	    if (isReached()) {
            if (mazeRunnerBoardViewListener != null) mazeRunnerBoardViewListener.goal();
        } else {
            startRun();
        }
	    
	    isDrawn = true;
	}
	
	/**
	 * Loads maze_coji by name for drawing, then decodes it again with inJustDecodeBounds, which
	 * reads only the size, to get the width runnerScale divides by.
	 */
	protected void init() {
		mRunnerSource = super.getResources().getIdentifier(
				"maze_coji", "drawable", getContext().getPackageName());
		bmp = BitmapFactory.decodeResource(getResources(), mRunnerSource);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.maze_coji, options);
        runnerOriginalWidth = options.outWidth;
	}
	
	/**
	 * Must run before the first measure pass, which turns the start cell and runnerWidth into the
	 * starting position and scale. Any orientation other than exactly Up, Left or Right counts as
	 * Down, and a null orientation throws NullPointerException.
	 */
	public void initRunner(String orientation, int initX, int initY, int destinationX, int destinationY, int distWidth, int distHeight) {
	    if (orientation.equals("Up")) {
	    	runnerDestinationAngle = 180;
	    	lastDirection = DIRECTION.UP;
	    } else if (orientation.equals("Left")) {
	    	runnerDestinationAngle = 90;
	    	lastDirection = DIRECTION.LEFT;
	    } else if (orientation.equals("Right")) {
        	runnerDestinationAngle = -90;
        	lastDirection = DIRECTION.RIGHT;
        } else {
        	runnerDestinationAngle = 0;
        	lastDirection = DIRECTION.DOWN;
        }
	    runnerRotate = runnerDestinationAngle;

	    startX = initX - 1;
	    startY = initY - 1;
	    endX = destinationX - 1;
	    endY = destinationY - 1;
	    
	    // A one-cell move is runnerWidth pixels on either axis, so distWidth sets the step length
	    // as well as the drawn size.
	    runnerWidth = distWidth;
	    runnerHeight = distHeight;
	    
	}
	
	/**
	 * Listener queries receive the runner's current top-left pixel position, not a cell. With no
	 * listener, every forward move is refused and nothing is reported.
	 */
	public void moveRunner(String imgID, ACTION action, CHARACTER character, OVERLAY_TYPE overlayType) {
		boolean isMove = true;
		boolean isClear = false;
		
		// Updated before the forward test, so FORWARD keeps the facing and a turn sets the facing
		// later forward moves use.
		lastDirection = getLastDirection(action);
		
		if (action == ACTION.FORWARD) {
			if (lastDirection == DIRECTION.UP) {
				if (character == CHARACTER.COJI) {
					// move one grid up if the next grid is road
					if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.isAllowUp(runnerX, runnerY)) {
						runnerDestinationY = runnerY - runnerWidth;
					} else {
						isMove = false;
					}
				} else {
					if (overlayType == OVERLAY_TYPE.REMOVE_OBJECT) {
						// stop and check whether the roadblock ahead can be removed
						isMove = false;
						if (mazeRunnerBoardViewListener != null) isClear = mazeRunnerBoardViewListener.canRemoveRoadblockUp(runnerX, runnerY, imgID);
					} else {
						// jump two grids up over the roadblock if allowed
					    if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.canCrossRoadblockUp(runnerX, runnerY, imgID)) {
    						// Jumping covers two cells, landing beyond the roadblock.
    						runnerDestinationY = runnerY - (runnerWidth * 2);
                        } else {
                        	isMove = false;
                        }
					}
				}
			} else if (lastDirection == DIRECTION.DOWN) {
				if (character == CHARACTER.COJI) {
					// move one grid down if the next grid is road
					if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.isAllowDown(runnerX, runnerY)) {
						runnerDestinationY = runnerY + runnerWidth;
					} else {
						isMove = false;
					}
				} else {
					if (overlayType == OVERLAY_TYPE.REMOVE_OBJECT) {
						// stop and check whether the roadblock ahead can be removed
						isMove = false;
						if (mazeRunnerBoardViewListener != null) isClear = mazeRunnerBoardViewListener.canRemoveRoadblockDown(runnerX, runnerY, imgID);
					} else {
						// jump two grids down over the roadblock if allowed
					    if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.canCrossRoadblockDown(runnerX, runnerY, imgID)) {
                        	runnerDestinationY = runnerY + (runnerWidth * 2);
                        } else {
                        	isMove = false;
                        }
					}
				}
			} else if (lastDirection == DIRECTION.LEFT) {
				if (character == CHARACTER.COJI) {
					// move one grid left if the next grid is road
					if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.isAllowLeft(runnerX, runnerY)) {
						runnerDestinationX = runnerX - runnerWidth;
					} else {
						isMove = false;
					}
				} else {
					if (overlayType == OVERLAY_TYPE.REMOVE_OBJECT) {
						// stop and check whether the roadblock ahead can be removed
						isMove = false;
						if (mazeRunnerBoardViewListener != null) isClear = mazeRunnerBoardViewListener.canRemoveRoadblockLeft(runnerX, runnerY, imgID);
					} else {
						// jump two grids left over the roadblock if allowed
					    if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.canCrossRoadblockLeft(runnerX, runnerY, imgID)) {
                        	runnerDestinationX = runnerX - (runnerWidth * 2);
                        } else {
                        	isMove = false;
                        }
					}
				}
			} else {
				if (character == CHARACTER.COJI) {
					// move one grid right if the next grid is road
					if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.isAllowRight(runnerX, runnerY)) {
						runnerDestinationX = runnerX + runnerWidth;
					} else {
						isMove = false;
					}
				} else {
					if (overlayType == OVERLAY_TYPE.REMOVE_OBJECT) {
						// stop and check whether the roadblock ahead can be removed
						isMove = false;
						if (mazeRunnerBoardViewListener != null) isClear = mazeRunnerBoardViewListener.canRemoveRoadblockRight(runnerX, runnerY, imgID);
					} else {
						// jump two grids right over the roadblock if allowed
					    if (mazeRunnerBoardViewListener != null && mazeRunnerBoardViewListener.canCrossRoadblockRight(runnerX, runnerY, imgID)) {
                        	runnerDestinationX = runnerX + (runnerWidth * 2);
                        } else {
                        	isMove = false;
                        }
					}
				}
			}
		} else if (action == ACTION.LEFT) {
			// Turns only change the target angle and leave isMove true, so startRun animates the
			// rotation. Facing Down at 0, LEFT gives -90, which is the Right angle, matching
			// getLastDirection.
			runnerDestinationAngle -= 90;
		} else if (action == ACTION.RIGHT) {
			runnerDestinationAngle += 90;
		}
		
		// On success the first step happens at once; later steps come from onDraw.
		if (isMove) {
			startRun();
		} else {
			// Removing a roadblock does not move the runner; the redraw makes onDraw call
			// startRun, which finds nothing to do and reports doneAction unless the runner is on
			// the goal. A blocked move requests no redraw, so it gets roadBlocked without
			// doneAction.
			if (isClear) {
				// remove 1 roadblock
				if (mazeRunnerBoardViewListener != null) mazeRunnerBoardViewListener.removeNearestRoadblock();
				postInvalidate();
			} else {
				// the way is blocked
				if (mazeRunnerBoardViewListener != null) mazeRunnerBoardViewListener.roadBlocked();
			}
		}
	}

	/**
	 * Swaps the bitmap for the drawable named emoji_2708 for any character; runnerScale still
	 * comes from maze_coji's width.
	 */
	private void changeAvatar(CHARACTER character) {
		mRunnerSource = super.getResources().getIdentifier("emoji_2708", "drawable", getContext().getPackageName());
		bmp = BitmapFactory.decodeResource(getResources(), mRunnerSource);
	}

	private void resetAvatar() {
		mRunnerSource = super.getResources().getIdentifier(
				"maze_coji", "drawable", getContext().getPackageName());
		bmp = BitmapFactory.decodeResource(getResources(), mRunnerSource);
	}

	/**
	 * Moves runnerX and runnerY up to 10 pixels and runnerRotate up to 10 degrees toward their
	 * targets, clamping so none overshoots: runnerX 195 with target 200 becomes 205, then 200.
	 * When all three already match, the listener gets doneAction and no further draw is requested;
	 * otherwise postInvalidate schedules the draw that calls this again.
	 */
	private void startRun() {
		int increaseSpeed = 10;
		boolean isFinished = true;

		if (runnerX < runnerDestinationX) {
			isFinished = false;
			runnerX += increaseSpeed;
			if (runnerX > runnerDestinationX ) {
				runnerX = runnerDestinationX;
			}
		} else if (runnerX > runnerDestinationX) {
			isFinished = false;
			runnerX -= increaseSpeed;
			if (runnerX < runnerDestinationX) {
				runnerX = runnerDestinationX;
			}
		}

		if (runnerY < runnerDestinationY) {
			isFinished = false;
			runnerY += increaseSpeed;
			if (runnerY > runnerDestinationY) {
				runnerY = runnerDestinationY;
			}
		} else if (runnerY > runnerDestinationY) {
			isFinished = false;
			runnerY -= increaseSpeed;
			if (runnerY < runnerDestinationY) {
				runnerY = runnerDestinationY;
			}
		}
		
		if (runnerRotate < runnerDestinationAngle) {
			isFinished = false;
			runnerRotate += 10f;
			if (runnerRotate > runnerDestinationAngle) {
				runnerRotate = runnerDestinationAngle;
			}
		} else if (runnerRotate > runnerDestinationAngle) {
			isFinished = false;
			runnerRotate -= 10f;
			if (runnerRotate < runnerDestinationAngle) {
				runnerRotate = runnerDestinationAngle;
			}
		}
		
		if (isFinished) {			
			if (mazeRunnerBoardViewListener != null) mazeRunnerBoardViewListener.doneAction();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Facing after an action in screen terms; turns are relative to the runner, so facing Down,
	 * LEFT gives RIGHT and RIGHT gives LEFT, and FORWARD keeps the facing. A null facing, before
	 * initRunner, is handled as Right.
	 */
	private DIRECTION getLastDirection(ACTION action) {
		
		return 	lastDirection == DIRECTION.UP ?
					action == ACTION.LEFT ? DIRECTION.LEFT : action == ACTION.RIGHT ? DIRECTION.RIGHT : DIRECTION.UP
					: lastDirection == DIRECTION.DOWN ?
						action == ACTION.LEFT ? DIRECTION.RIGHT : action == ACTION.RIGHT ? DIRECTION.LEFT : DIRECTION.DOWN
						: lastDirection == DIRECTION.LEFT ?
							action == ACTION.LEFT ? DIRECTION.DOWN : action == ACTION.RIGHT ? DIRECTION.UP : DIRECTION.LEFT
							: action == ACTION.LEFT ? DIRECTION.UP : action == ACTION.RIGHT ? DIRECTION.DOWN : DIRECTION.RIGHT;
	}

	/**
	 * Rounds the top-left pixel position to the nearest cell: with 100-pixel cells, runnerX 249
	 * gives (249 + 50) / 100 = 2 and 250 gives 3.
	 */
	private boolean isReached() {
		int stepX = boardWidth / COLUMN_MAX;
		int stepY = boardHeight / ROW_MAX;

		int posX = (runnerX + stepX / 2) / stepX;
		int posY = (runnerY + stepY / 2) / stepY;
		
		return posX == endX && posY == endY;
	}
	
	/**
	 * Jumps straight back to the start cell without animation; runnerRotate,
	 * runnerDestinationAngle and lastDirection keep their current values.
	 */
	public void resetRunner() {
		runnerDestinationX = (int) (boardWidth / (float) COLUMN_MAX * startX);
		runnerDestinationY = (int) (boardHeight / (float) ROW_MAX * startY);
		runnerX = runnerDestinationX;
		runnerY = runnerDestinationY;
		postInvalidate();
	
	}

    public void setMazeRunnerBoardViewListener(MazeRunnerBoardViewListener mazeRunnerBoardViewListener) {
        this.mazeRunnerBoardViewListener = mazeRunnerBoardViewListener;
    }

    /**
     * Callbacks that decide and report moves; x and y are the runner's top-left pixel coordinates
     * and image is moveRunner's imgID.
     */
    public static interface MazeRunnerBoardViewListener {
        public void setBoardSize(int width, int height);
        public boolean isAllowUp(int x, int y);
        public boolean isAllowDown(int x, int y);
        public boolean isAllowLeft(int x, int y);
        public boolean isAllowRight(int x, int y);
        public boolean canRemoveRoadblockUp(int x, int y, String image);
        public boolean canRemoveRoadblockDown(int x, int y, String image);
        public boolean canRemoveRoadblockLeft(int x, int y, String image);
        public boolean canRemoveRoadblockRight(int x, int y, String image);
        public boolean canCrossRoadblockUp(int x, int y, String image);
        public boolean canCrossRoadblockDown(int x, int y, String image);
        public boolean canCrossRoadblockLeft(int x, int y, String image);
        public boolean canCrossRoadblockRight(int x, int y, String image);
        public void removeNearestRoadblock();
        public void doneAction();
        public void roadBlocked();
        public void goal();
    }

}
