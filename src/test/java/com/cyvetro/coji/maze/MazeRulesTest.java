/*
 * Checks maze rules that the screens rely on: the rotation MazeResourceUtils.getDirection picks
 * from a tile's exact name, and how performRandomOverlay fills a maze's random markers. It also
 * checks whether the runner may move or clear a roadblock from a pixel position on Maze-1-1, and
 * which level cards open for a stored stage count.
 */
package com.cyvetro.coji.maze;


import com.cyvetro.coji.AppTestBase;
import com.cyvetro.coji.R;
import com.cyvetro.coji.fragment.MacroMazeFragment;
import com.cyvetro.coji.maze.MazeAdapter.Direction;
import com.cyvetro.coji.utils.Settings;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static com.cyvetro.coji.maze.MazeResourceUtils.getDirection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MazeRulesTest extends AppTestBase {
    @Test
    public void tilesTurnByTheirExactNameAndSingleEndsFlip() {
        // The T-junctions open up, down and right are not taken for the straight up-down road.
        for (String theme : new String[] { "Grass", "City", "Airport", "RailStation" }) {
            // All four themes give the same three answers.
            assertEquals(theme, Direction.ROTATE_RIGHT, getDirection(theme + "RoadUpDown"));
            assertEquals(theme, Direction.ROTATE_LEFT, getDirection(theme + "RoadUpDownRight"));
            assertEquals(theme, Direction.ROTATE_RIGHT, getDirection(theme + "RoadUpDownLeft"));
        }
        assertEquals(Direction.ROTATE_RIGHT, getDirection("SnowFieldRoadUpDown"));
        // SnowField and Snow are separate prefixes: the same suffix gives NONE under one and
        // ROTATE_LEFT under the other.
        assertEquals(Direction.NONE, getDirection("SnowFieldRoadUpDownRight"));
        assertEquals(Direction.ROTATE_LEFT, getDirection("SnowRoadUpDownRight"));
        // A road's dead end is looked up under the opposite end's name.
        assertEquals(Direction.ROTATE_LEFT, getDirection("GrassRoadDown"));
        assertEquals(Direction.ROTATE_RIGHT, getDirection("GrassRoadUp"));
        assertEquals(Direction.ROTATE_LEFT, getDirection("CityRoadRight"));
        // Names without a rule, including the empty name, give NONE.
        assertEquals(Direction.NONE, getDirection("GrassRoadLeftRight"));
        assertEquals(Direction.NONE, getDirection(""));
    }

    /** Maze-1-4 holds a rock's marker and a puddle, and the rock's answer and the boat on page 2. */
    @Test
    public void randomObjectsTakeTheirAnswersInOrderWhereverTheyStandAndNeedNoKeyboard() {
        startApp();
        MazeManager mazes = MazeManager.getInstance();
        mazes.Load(activity);
        mazes.loadMazeData(activity, "Maze-1-4.json");
        List<MazeData.Map.Overlay> overlays = mazes.getMazeData().getMap().getOverlayList();
        // Reversing the list in place changes where each overlay stands, so the result cannot rest
        // on file order.
        Collections.reverse(overlays);
        overlays.get(1).setName("Random-Obj");
        String[] page2 = mazes.getMazeData().getKeyboardItem().getPage2List();
        // Page 2 gets an unrelated key first and the answer marker second, so the answer must land
        // in the marker's own slot.
        page2[0] = "emoji_1f6a4.png";
        page2[1] = "Random-Ans";
        // The object marker becomes a Rock, and the answer marker becomes the rock's answer key.
        mazes.performRandomOverlay(0);
        assertEquals("Rock", overlays.get(1).getName());
        assertEquals("emoji_1f528.png", page2[1]);

        overlays.get(1).setName("Random-Obj");
        // Without a keyboard item, the overlay is still replaced.
        ReflectionHelpers.setField(mazes.getMazeData(), "keyboardItem", null);
        mazes.performRandomOverlay(0);
        assertEquals("Rock", overlays.get(1).getName());
    }

    /** Maze-1-1 (50 px cells): start (0,2) at the road's left end, corner (2,2), rock at (4,1), gate at (5,1). */
    @Test
    public void roadsBlockUntilTheRightToolRemovesTheRockAndOpensTheGate() {
        skipToMenu();
        openFirstMaze();
        MacroMazeFragment maze = (MacroMazeFragment) screen();

        // Coordinates are pixels at 50 px per cell, so (0, 100) is cell (0,2), the start.
        assertTrue(maze.isAllowRight(0, 100));
        assertFalse(maze.isAllowLeft(0, 100));
        // At the corner (100, 100), cell (2,2), only up is open.
        assertTrue(maze.isAllowUp(100, 100));
        assertFalse(maze.isAllowRight(100, 100));
        assertFalse(maze.isAllowDown(100, 100));
        // (150, 50) is cell (3,1), and right leads into the rock at (4,1).
        assertFalse(maze.isAllowRight(150, 50)); // the rock
        assertFalse(maze.canRemoveRoadblockRight(150, 50, "emoji_1f525")); // not the rock's answer
        // From (50, 100) the cell ahead is road, so there is nothing to clear.
        assertFalse(maze.canRemoveRoadblockRight(50, 100, "emoji_1f528")); // nothing to remove ahead
        // The gate at (5,1) stays shut while the rock is there.
        assertFalse(maze.isAllowRight(200, 50)); // the gate
        // The right answer clears the rock and, with it, opens the gate.
        assertTrue(maze.canRemoveRoadblockRight(150, 50, "emoji_1f528"));
        assertTrue(maze.isAllowRight(150, 50));
        assertTrue(maze.isAllowRight(200, 50));
        // A second removal finds nothing left to clear.
        assertFalse(maze.canRemoveRoadblockRight(150, 50, "emoji_1f528")); // removed already
    }

    private String openCards(int stored) {
        Settings.setInteger(activity, "MACRO_MAZE_STAGE", stored);
        click(R.id.btn_macro_maze);
        StringBuilder open = new StringBuilder();
        for (int id : new int[] { R.id.btn_easy, R.id.btn_normal, R.id.btn_hard, R.id.btn_level4, R.id.btn_level5 }) {
            // A card counts as unlocked when it has a click listener.
            open.append(find(id).hasOnClickListeners() ? 'o' : '-');
        }
        // Home returns to the menu, so each call starts from the same screen.
        click(R.id.btn_home);
        return open.toString();
    }

    @Test
    public void cardsUnlockTenStagesEachAndStageFiftyOpensAll() {
        skipToMenu();
        assertEquals("o----", openCards(0));
        assertEquals("o----", openCards(9));
        // Each ten stored stages open one more card: 9 opens one, 27 opens three, and 40 opens all
        // five.
        assertEquals("ooo--", openCards(27));
        assertEquals("ooooo", openCards(40));
        assertEquals("ooooo", openCards(50)); // after the last maze
    }
}
