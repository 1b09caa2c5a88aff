package com.cyvetro.coji;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.standin.CojiStandIn;
import com.cyvetro.coji.utils.CojiPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real MainActivity under Robolectric with the Coji stand-in as the robot. The activity is
 * never stopped: MainActivity.onStop ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTestBase {
    protected MainActivity activity;
    protected CojiStandIn robot;

    @After
    public void forgetRobots() {
        for (CojiRobot coji : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()) {
            coji.setCallbackInterface(null);
            coji.disconnect();
        }
        CojiRobotFinder.getInstance().stopScanForCOJIContinuous();
        CojiRobotFinder.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        CojiRobotFinder.getInstance().clearFoundCOJIList();
        CojiPlayer.getInstance().setPlayerCoji(null);
        CojiStandIn.reset();
    }

    /** Starts the app on its splash screen. */
    protected void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
    }

    /** Starts the app, presses Start and taps the stand-in robot: the main menu with the robot connected. */
    protected void connect() {
        robot = CojiStandIn.advertise("Coji");
        startApp();
        click(R.id.btn_start);
        idle(500);
        click(R.id.img_robot);
        idle(3000);
    }

    /** Starts the app and goes to the main menu with Home, without a robot. */
    protected void skipToMenu() {
        startApp();
        click(R.id.btn_start);
        click(R.id.btn_home);
    }

    /** From the main menu: Macro Maze, Easy, then its first stage (Maze-1-1). */
    protected void openFirstMaze() {
        click(R.id.btn_macro_maze);
        click(R.id.btn_easy);
        click(R.id.btn_lv);
        idle(1100);
    }

        protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the view with this id on the screen in front (the overlay first), then lets 50 ms pass. */
    protected void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + screen());
        }
        v.performClick();
        idle(50);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        Fragment overlay = overlay();
        View v = overlay != null && overlay.getView() != null ? overlay.getView().findViewById(id) : null;
        return (T) (v != null ? v : activity.findViewById(id));
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_id_content);
    }

    protected Fragment overlay() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
