/*
 * Covers the start of the app: the splash, the robot scan pager, connecting, the Get and Home
 * buttons of the scan screen, and the main menu's entries. Robots are advertised with
 * CojiStandIn.advertise, before or after startApp. A scan started by Start or Refresh lists them
 * as ViewPager pages after a short idle. pages() and shown() read the pager's count and the name
 * button, which is empty when no robot is listed.
 */
package com.cyvetro.coji;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.fragment.CojiScanFragment;
import com.cyvetro.coji.fragment.CommandCenterMenuFragment;
import com.cyvetro.coji.fragment.DriveViewFragment;
import com.cyvetro.coji.fragment.FreePlayFragment;
import com.cyvetro.coji.fragment.MacroMazeLevelFragment;
import com.cyvetro.coji.fragment.MainMenuFragment;
import com.cyvetro.coji.fragment.SettingFragment;
import com.cyvetro.coji.fragment.SplashFragment;
import com.cyvetro.coji.standin.CojiStandIn;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTestBase {
    @Test
    public void splashStoresDefaultVolumesAndStartOpensScan() {
        startApp();
        assertTrue(screen() instanceof SplashFragment);
        // The splash stores 7 as the default for both the app and sound-effect volumes.
        assertEquals(7, Settings.getInteger(activity, CojiConfig.SETTING_APP_VOLUME));
        assertEquals(7, Settings.getInteger(activity, CojiConfig.SETTING_SFX_VOLUME));
        // The splash background is an animation that is already running.
        assertTrue(((Animatable) find(R.id.img_bg).getBackground()).isRunning());
        click(R.id.btn_start);
        assertTrue(screen() instanceof CojiScanFragment);
    }

    @Test
    public void eachRobotIsAPageAndRefreshRescans() {
        // Robots advertised before the app starts are found by the first scan.
        CojiStandIn.advertise("Alpha");
        CojiStandIn.advertise("Beta");
        startApp();
        click(R.id.btn_start);
        idle(300);
        assertEquals(2, pages());
        // Pages follow the advertising order, and the first page is shown first.
        assertEquals("Alpha", shown());
        click(R.id.btn_arrow_right);
        assertEquals("Beta", shown());

        find(R.id.btn_refresh).performClick();
        // Refresh empties the pager at once, leaving no name shown, and the rescan refills it
        // after the idle.
        assertEquals(0, pages());
        assertEquals("", shown());
        idle(300);
        assertEquals(2, pages());
        assertEquals("Alpha", shown());
    }

    @Test
    public void tappingTheRobotConnectsAndOpensTheMenu() {
        connect();
        assertTrue(screen() instanceof MainMenuFragment);
        // The player's robot is the same object as the first entry in the connected list.
        assertSame(CojiPlayer.getInstance().getPlayerCoji(), CojiRobotFinder.getInstance().getmCojiRobotConnectedList().get(0));
    }

    /** The arrows wrap both ways and do nothing without a robot; the robot shown is the one a tap connects. */
    @Test
    public void scanArrowsWrapAndATapConnectsThePageShownAfterARefresh() {
        startApp();
        click(R.id.btn_start);
        click(R.id.btn_arrow_left);
        click(R.id.btn_arrow_right);
        // With no pages, both arrows do nothing.
        assertEquals(0, pages());
        assertEquals("", shown());

        CojiStandIn alpha = CojiStandIn.advertise("Alpha");
        CojiStandIn beta = CojiStandIn.advertise("Beta");
        // Robots advertised after Start need a Refresh to be listed.
        click(R.id.btn_refresh);
        idle(300);
        // Left from the first page wraps to the last, and right from the last wraps back to the
        // first.
        click(R.id.btn_arrow_left);
        assertEquals("Beta", shown());
        click(R.id.btn_arrow_right);
        assertEquals("Alpha", shown());
        click(R.id.btn_arrow_right);
        assertEquals("Beta", shown());

        // A refresh returns to the first page, so the tap below connects Alpha.
        click(R.id.btn_refresh);
        idle(300);
        assertEquals("Alpha", shown());
        find(R.id.img_robot).performClick();
        idle(1);
        // While connecting, the loading layout shows the connecting text, and Home and Refresh are
        // disabled.
        assertEquals(View.VISIBLE, find(R.id.layout_loading).getVisibility());
        assertEquals(activity.getString(R.string.connect_loading), text(R.id.txt_loading));
        assertFalse(find(R.id.btn_home).isEnabled());
        assertFalse(find(R.id.btn_refresh).isEnabled());
        idle(200);
        // After 200 ms the robot is connected, but the scan screen stays until a later switch to
        // the menu.
        assertEquals(activity.getString(R.string.connect_connected), text(R.id.txt_loading));
        assertTrue(screen() instanceof CojiScanFragment);
        idle(3000);
        assertTrue(screen() instanceof MainMenuFragment);
        assertEquals("Alpha", CojiPlayer.getInstance().getPlayerCoji().getName());
        // Only the tapped robot receives commands.
        assertTrue(beta.commands.isEmpty());
        assertFalse(alpha.commands.isEmpty());
    }

    /** A robot lost while connecting gives the screen back and the scan goes on. */
    @Test
    public void aRobotLostWhileConnectingUnlocksTheScreen() {
        robot = CojiStandIn.advertise("Coji");
        startApp();
        click(R.id.btn_start);
        idle(300);
        find(R.id.img_robot).performClick();
        idle(CojiStandIn.REPLY_DELAY + 1); // linked, not yet ready
        robot.dropLink();
        idle(300);
        // Losing the link hides the loading layer and enables both buttons again.
        assertEquals(View.INVISIBLE, find(R.id.layout_loading).getVisibility());
        assertTrue(find(R.id.btn_home).isEnabled());
        assertTrue(find(R.id.btn_refresh).isEnabled());
        // A second tap on the robot still listed connects and reaches the menu.
        find(R.id.img_robot).performClick();
        idle(3000);
        assertTrue(screen() instanceof MainMenuFragment);
    }

    @Test
    public void homeSkipsWithoutARobotAndGetCojiOpensItsPage() {
        // Bluetooth is on here, so the scan screen starts no enable request, unlike the next test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startApp();
        click(R.id.btn_start);
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.btn_watch_video);
        // Watch Video starts no activity.
        assertNull(shadow.getNextStartedActivity());
        click(R.id.btn_get_coji);
        Intent web = shadow.getNextStartedActivity();
        // Get opens a VIEW intent on a fixed web page.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://toymaker.example/coji"), web.getData());

        click(R.id.btn_home);
        assertTrue(screen() instanceof MainMenuFragment);
        // Home reaches the menu with no robot connected.
        assertNull(CojiPlayer.getInstance().getPlayerCoji());
    }

    @Test
    public void bluetoothOffOnTheScanScreenAsksToTurnItOn() {
        startApp();
        click(R.id.btn_start);
        // With Bluetooth off, the scan screen starts the system's request to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void mainMenuOpensItsEntriesAndRefusesRobotGamesWithoutARobot() {
        skipToMenu();
        String missing = activity.getString(R.string.toast_missing_connection);
        click(R.id.btn_internal_test);
        assertEquals(missing, toast());
        // Without a robot, both robot games toast and the menu stays.
        assertTrue(screen() instanceof MainMenuFragment);
        click(R.id.btn_sequence_says);
        assertEquals(missing, toast());
        assertTrue(screen() instanceof MainMenuFragment);

        click(R.id.btn_setting);
        assertTrue(overlay() instanceof SettingFragment);
        // Settings opens as an overlay, keeping the menu as the screen beneath it.
        assertTrue(screen() instanceof MainMenuFragment);
        click(R.id.btn_close);
        assertNull(overlay());

        // entries and screens are parallel arrays: each button must open the matching screen, and
        // Home must return to the menu.
        int[] entries = { R.id.btn_free_mode, R.id.btn_macro_maze, R.id.btn_command_center, R.id.btn_drive };
        Class<?>[] screens = { FreePlayFragment.class, MacroMazeLevelFragment.class, CommandCenterMenuFragment.class, DriveViewFragment.class };
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(screens[i], screen().getClass());
            click(R.id.btn_home);
            assertTrue(screen() instanceof MainMenuFragment);
        }
    }

    private int pages() {
        return ((ViewPager) find(R.id.vpCojiSelection)).getAdapter().getCount();
    }

    private String shown() {
        return text(R.id.btn_name);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }
}
