package com.cyvetro.coji;

import android.app.Dialog;

import com.cyvetro.coji.fragment.CojiScanFragment;
import com.cyvetro.coji.fragment.CommandCenterFragment;
import com.cyvetro.coji.fragment.CommandCenterPlayFragment;
import com.cyvetro.coji.fragment.InternalTestFragment;
import com.cyvetro.coji.fragment.MacroMazeFragment;
import com.cyvetro.coji.fragment.MacroMazeStageFragment;
import com.cyvetro.coji.fragment.MainMenuFragment;
import com.cyvetro.coji.fragment.SequenceSaysFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppWideJobsTest extends AppTestBase {
    /** Home from each screen the main menu tests do not cover; Back then finishes the activity. */
    @Test
    public void homeOnEveryScreenAndBackFinishes() {
        connect();
        home(InternalTestFragment.class, R.id.btn_internal_test);
        click(R.id.btn_sequence_says);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.btn_start).performClick();
        idle(100);
        home(SequenceSaysFragment.class);
        home(CommandCenterPlayFragment.class, R.id.btn_command_center, R.id.btn_play);
        home(CommandCenterFragment.class, R.id.btn_command_center, R.id.btn_upload);
        home(MacroMazeStageFragment.class, R.id.btn_macro_maze, R.id.btn_easy);
        openFirstMaze();
        home(MacroMazeFragment.class);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A robot that is not activated is marked uploaded once; on reconnecting it reports so and is left alone. */
    @Test
    public void toyActivationIsMarkedUploadedOnce() {
        connect();
        assertTrue(robot.activationUploaded);
        assertEquals(1, Collections.frequency(robot.commands, "COJI_SET_ACTIVATION_UPLOADED"));

        click(R.id.btn_drive);
        robot.dropLink();
        idle(300);
        assertTrue(screen() instanceof CojiScanFragment);
        click(R.id.img_robot);
        idle(3000);
        assertTrue(screen() instanceof MainMenuFragment);
        assertEquals(2, Collections.frequency(robot.commands, "COJI_GET_ACTIVATION"));
        assertEquals(1, Collections.frequency(robot.commands, "COJI_SET_ACTIVATION_UPLOADED"));
    }

    /** Opens a screen with these taps (none: the one shown), checks it, and goes Home to the menu. */
    private void home(Class<?> screenClass, int... taps) {
        for (int tap : taps) {
            click(tap);
        }
        assertEquals(screenClass, screen().getClass());
        click(R.id.btn_home);
        assertTrue(screen() instanceof MainMenuFragment);
    }
}
