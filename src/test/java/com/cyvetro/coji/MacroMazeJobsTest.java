/*
 * Plays the Macro Maze screens through AppTestBase's UI helpers: unlocking cards and stages from
 * the stored MACRO_MAZE_STAGE value, programming the runner with keyboard taps and Send, and the
 * board's layout and cell recycling. The runner's route is read back by a Canvas whose drawBitmap
 * maps each bitmap's centre through its matrix onto an 8-column cell grid and records the cell in
 * path. run() pumps the looper and draws the board whenever it is dirty. So path only grows while
 * run() is called, and tests clear it before the runs they check.
 */
package com.cyvetro.coji;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;

import com.cyvetro.coji.fragment.MacroMazeFragment;
import com.cyvetro.coji.fragment.MacroMazeLevelFragment;
import com.cyvetro.coji.fragment.MacroMazeStageFragment;
import com.cyvetro.coji.fragment.MainMenuFragment;
import com.cyvetro.coji.maze.MazeManager;
import com.cyvetro.coji.maze.MazeRunnerBoardView;
import com.cyvetro.coji.utils.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MacroMazeJobsTest extends AppTestBase {
    /**
     * The three page 1 values are adapter positions; HAMMER is only a marker, which type() turns
     * into position 0 after switching to page 2.
     */
    static final int FORWARD = 0, LEFT = 1, RIGHT = 2, HAMMER = -1; // page 1 positions; the hammer is page 2's answer

    /** The cells ("x,y", 0-based) the runner was drawn in, each change once. */
    final List<String> path = new ArrayList<>();
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            float[] centre = { bitmap.getWidth() / 2f, bitmap.getHeight() / 2f };
            matrix.mapPoints(centre);
            // Cell size is the board width over 8, used for both axes; with a 400 px wide board
            // the cell is 50, and a centre mapped to (125, 110) gives "2,2".
            int cell = board().getMeasuredWidth() / 8;
            String at = (int) centre[0] / cell + "," + (int) centre[1] / cell;
            // Repeated frames in one cell add nothing, so the list holds one entry per change of
            // cell.
            if (path.isEmpty() || !path.get(path.size() - 1).equals(at)) {
                path.add(at);
            }
        }
    };

    MazeRunnerBoardView board() {
        return find(R.id.maze_runner_board_view);
    }

    GridView keyboard() {
        return find(R.id.grid_view_emoji);
    }

    /** Taps the keys: page 1 positions, or HAMMER on page 2. */
    void type(int... keys) {
        for (int key : keys) {
            // The page button is pressed before every key, so one call may mix page 1 keys and
            // HAMMER.
            click(key == HAMMER ? R.id.btn_emoji_page2 : R.id.btn_emoji_page1);
            // The key view is built with no convertView and clicked directly, so the click
            // handling set on that view runs, not the GridView's item click.
            keyboard().getAdapter().getView(key == HAMMER ? 0 : key, null, keyboard()).performClick();
        }
    }

    /**
     * Draws the board whenever it asks, until the result dialog shows or Send has been enabled
     * with the board at rest for 0.6 s (a rock removal enables Send while the program goes on).
     */
    void run() {
        // rest counts quiet 20 ms steps, and a dirty board or a disabled Send restarts it. The
        // loop ends about 0.6 s after the program settles, or at once when a result dialog shows.
        for (int rest = 0; rest < 30 && !resultShown(); rest++) {
            idle(20);
            if (board().isDirty() || !find(R.id.btn_send).isEnabled()) {
                rest = 0;
            }
            if (board().isDirty()) {
                // Drawing clears the board's dirty flag, so the next step draws again only if the
                // board invalidates itself.
                board().draw(canvas);
            }
        }
    }

    static boolean resultShown() {
        // Before any dialog the latest one is null; a dismissed dialog stays latest but is no
        // longer showing, so both checks are needed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void storedProgressUnlocksCardsAndStages() {
        skipToMenu();
        // With 15 stored, Easy and Normal are open and Hard is not.
        Settings.setInteger(activity, "MACRO_MAZE_STAGE", 15);
        click(R.id.btn_macro_maze);
        click(R.id.btn_question);
        assertEquals("Question", toast());
        click(R.id.btn_hard);
        // Hard is locked, so tapping it leaves the level screen in place.
        assertTrue(screen() instanceof MacroMazeLevelFragment);
        click(R.id.btn_normal);
        assertTrue(screen() instanceof MacroMazeStageFragment);
        GridView stages = find(R.id.grid_view_level);
        StringBuilder open = new StringBuilder();
        for (int i = 0; i < stages.getChildCount(); i++) {
            open.append(stages.getChildAt(i).findViewById(R.id.btn_lv).isEnabled() ? 'o' : '-');
        }
        // Six of Normal's ten stages are open, which matches 15 minus Easy's 10, giving 5 done,
        // plus the next one.
        assertEquals("oooooo----", open.toString());
        stages.getChildAt(5).findViewById(R.id.btn_lv).performClick();
        // The stage opens after a delay, and 1100 ms covers it.
        idle(1100);
        assertTrue(screen() instanceof MacroMazeFragment);

        click(R.id.btn_home);
        click(R.id.btn_macro_maze);
        click(R.id.btn_easy);
        click(R.id.btn_lv);
        // Home during that delay must drop the pending open, so the menu is still shown
        // afterwards.
        click(R.id.btn_home); // before the stage opens
        idle(1100);
        assertTrue(screen() instanceof MainMenuFragment);

        // At 50, the Level 5 card opens its stage list.
        Settings.setInteger(activity, "MACRO_MAZE_STAGE", 50); // every stage done
        click(R.id.btn_macro_maze);
        click(R.id.btn_level5);
        assertTrue(screen() instanceof MacroMazeStageFragment);
    }

    @Test
    public void programTheRunnerToTheGoalThenRetryAndQuit() {
        skipToMenu();
        openFirstMaze();
        // A first run draws the runner at its start, (0,2), as path's first entry.
        run();
        type(FORWARD, FORWARD, FORWARD);
        click(R.id.btn_send);
        run();
        // Three forwards reach the corner (2,2), where the road does not go on to the right, so
        // the program stops with the runner left there.
        assertEquals("Road blocked!", toast());
        assertEquals("[0,2, 1,2, 2,2]", path.toString());
        // This program goes on from (2,2): LEFT then FORWARD reach (2,1), RIGHT then FORWARD reach
        // (3,1), HAMMER clears the rock at (4,1), and four forwards reach (7,1).
        type(LEFT, FORWARD, RIGHT, FORWARD, HAMMER, FORWARD, FORWARD, FORWARD, FORWARD);
        click(R.id.btn_emoji_page2);
        click(R.id.btn_send);
        run();
        assertEquals("[0,2, 1,2, 2,2, 2,1, 3,1, 4,1, 5,1, 6,1, 7,1]", path.toString());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // Finishing the first maze stores 1.
        assertEquals(1, Settings.getInteger(activity, "MACRO_MAZE_STAGE"));

        result.findViewById(R.id.btn_retry).performClick();
        idle(1100);
        assertFalse(result.isShowing());
        path.clear();
        run();
        // Retry puts the runner back at the start.
        assertEquals("[0,2]", path.toString());
        assertTrue(find(R.id.btn_send).isEnabled());
        // The keyboard still shows page 2 after retry, as it did when Send was pressed.
        assertSame(MazeManager.getInstance().getDataPage2()[0], keyboard().getAdapter().getItem(0));

        path.clear();
        // From the start: two forwards to the corner, then the same turns, rock removal and four
        // forwards to (7,1).
        type(FORWARD, FORWARD, LEFT, FORWARD, RIGHT, FORWARD, HAMMER, FORWARD, FORWARD, FORWARD, FORWARD);
        click(R.id.btn_send);
        run();
        assertTrue(resultShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit).performClick();
        idle(50);
        assertTrue(screen() instanceof MainMenuFragment);
        click(R.id.btn_macro_maze);
        click(R.id.btn_easy);
        GridView stages = find(R.id.grid_view_level);
        // With 1 stored, the second stage button is enabled and the third is not.
        assertTrue(stages.getChildAt(1).findViewById(R.id.btn_lv).isEnabled());
        assertFalse(stages.getChildAt(2).findViewById(R.id.btn_lv).isEnabled());
    }

    @Test
    public void boardKeepsItsSizeOnLaterLayoutsAndRecycledCellsDropTheirOverlay() {
        skipToMenu();
        openFirstMaze();
        run();
        board().requestLayout();
        idle(50);
        // After a later layout the height stays three quarters of the width; for example, 400 wide
        // gives 300.
        assertEquals(board().getMeasuredWidth() * 3 / 4, board().getMeasuredHeight());
        MazeRunnerBoardView plain = new MazeRunnerBoardView(activity); // no ratios: the size offered
        plain.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        plain.onDraw(canvas);

        GridView grid = find(R.id.grid_view_maze);
        // Position 12 on an 8-column grid is row 1, column 4, the rock's cell (4,1).
        View cell = grid.getAdapter().getView(12, null, grid); // the rock
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_maze_overlay).getVisibility());
        // Reusing that view for position 0 must hide the overlay that position 12 showed.
        grid.getAdapter().getView(0, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.img_maze_overlay).getVisibility());
    }
}
