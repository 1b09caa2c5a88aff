/*
 * Plays Sequence Says against the connected robot, reading each round's steps from tv_sequence and
 * counting the COJI_SHOW_IMAGE commands the robot received. Each round starts with the previous
 * round's steps and is one step longer. A correct pick scores a point, and a wrong pick ends the
 * game with the result dialog, whose Retry and Quit are then checked.
 */
package com.cyvetro.coji;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.coji.fragment.MainMenuFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SequenceSaysJobsTest extends AppTestBase {
    private static final int[] ICONS = { R.id.img_icon_red, R.id.img_icon_green, R.id.img_icon_blue, R.id.img_icon_yellow };

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Waits for the tutorial's Start button to appear, then taps it. */
    private void start() {
        Dialog tutorial = ShadowDialog.getLatestDialog();
        View startButton = tutorial.findViewById(R.id.btn_start);
        // Waits at most 40 × 300 ms, which is 12 s.
        for (int i = 0; i < 40 && startButton.getVisibility() != View.VISIBLE; i++) {
            idle(300);
        }
        assertEquals(View.VISIBLE, startButton.getVisibility());
        startButton.performClick();
        assertFalse(tutorial.isShowing());
    }

    /** Lets the robot show the sequence; gives the steps (1 red .. 4 yellow) the screen then shows. */
    private String[] shownSequence() {
        // Polls at most 60 × 500 ms, which is 30 s, while the steps are hidden behind
        // "Loading...".
        for (int i = 0; i < 60 && text(R.id.tv_sequence).equals("Loading..."); i++) {
            idle(500);
        }
        return text(R.id.tv_sequence).split(", ");
    }

    private void pick(int step) {
        // Steps are 1-based: step 1 taps ICONS[0], the red icon.
        click(ICONS[step - 1]);
        idle(100);
    }

    private int shownImages() {
        return Collections.frequency(robot.commands, "COJI_SHOW_IMAGE");
    }

    @Test
    public void repeatScoresWrongPickEndsRetryAndQuit() {
        connect();
        click(R.id.btn_sequence_says);
        // Clearing the command log makes shownImages count only this game's images.
        robot.commands.clear();
        start();
        assertEquals("Loading...", text(R.id.tv_sequence));

        String[] round1 = shownSequence();
        assertEquals(1, round1.length);
        assertEquals(2, shownImages()); // the step, then the eyes
        pick(Integer.parseInt(round1[0]));
        assertEquals("1", text(R.id.tv_score));

        String[] round2 = shownSequence();
        assertEquals(round1[0], round2[0]);
        assertEquals(2 + 4, shownImages()); // step, blank, step, eyes
        for (String step : round2) {
            pick(Integer.parseInt(step));
        }
        // One point for round 1 plus two for round 2's picks gives 3.
        assertEquals("3", text(R.id.tv_score));

        String[] round3 = shownSequence();
        assertEquals(3, round3.length);
        // step % 4 + 1 is always another icon: 4 becomes 1, and 2 becomes 3.
        pick(Integer.parseInt(round3[0]) % 4 + 1);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The dialog keeps the score reached before the wrong pick.
        assertEquals("3", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());

        result.findViewById(R.id.btn_retry).performClick();
        // Retry resets the score to 0 and shows the tutorial again.
        assertEquals("0", text(R.id.tv_score));
        start();
        String[] retried = shownSequence();
        assertEquals(1, retried.length);
        pick(Integer.parseInt(retried[0]) % 4 + 1);
        result = ShadowDialog.getLatestDialog();
        assertEquals("0", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        result.findViewById(R.id.btn_quit).performClick();
        idle(100);
        assertFalse(result.isShowing());
        assertTrue(screen() instanceof MainMenuFragment);
    }
}
