/*
 * Checks the settings overlay opened from the main menu with a robot connected: its tab bar and
 * sub-screens, renaming the robot from the keyboard, disconnecting, robot and app volumes,
 * versions, language and credits. sub() reads the fragment in the sub-setting container. overlay()
 * and screen() from AppTestBase tell the overlay apart from the menu beneath it.
 */
package com.cyvetro.coji;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.fragment.MainMenuFragment;
import com.cyvetro.coji.fragment.SettingCreditFragment;
import com.cyvetro.coji.fragment.SettingFragment;
import com.cyvetro.coji.fragment.SettingJoystickFragment;
import com.cyvetro.coji.fragment.SettingLanguageFragment;
import com.cyvetro.coji.fragment.SettingSelectCojiFragment;
import com.cyvetro.coji.fragment.SettingVersionFragment;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.Settings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsJobsTest extends AppTestBase {
    /**
     * Same order as the subs array, so index i pairs a tab with its screen.
     */
    private static final int[] TABS = { R.id.btn_selectcoji, R.id.btn_joystick, R.id.btn_appvision, R.id.btn_language, R.id.btn_credit };

    @Test
    public void settingsOpensOnTheRobotTabSwitchesTabsAndCloses() {
        openSettings();
        assertTrue(overlay() instanceof SettingFragment);
        // The robot tab is shown and selected on opening.
        assertTrue(sub() instanceof SettingSelectCojiFragment);
        assertTrue(find(R.id.btn_selectcoji).isSelected());

        Class<?>[] subs = { SettingSelectCojiFragment.class, SettingJoystickFragment.class, SettingVersionFragment.class,
                SettingLanguageFragment.class, SettingCreditFragment.class };
        // Walking backwards makes the first click leave the already selected robot tab, and the
        // walk ends back on it.
        for (int i = TABS.length - 1; i >= 0; i--) {
            click(TABS[i]);
            assertEquals(subs[i], sub().getClass());
            for (int tab : TABS) {
                // Exactly one tab, the one just clicked, is selected after each click.
                assertEquals(tab == TABS[i], overlay().getView().findViewById(tab).isSelected());
            }
        }

        click(R.id.btn_close);
        assertNull(overlay());
        assertTrue(screen() instanceof MainMenuFragment);
    }

    /** Any editor action shows the name in the bubble; only Send renames the robot. */
    @Test
    public void keyboardSendRenamesTheRobot() {
        openSettings();
        TextView input = find(R.id.input_name);
        // The field starts with the connected robot's name.
        assertEquals("Coji", input.getText().toString());
        input.setText("Robo");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
        // Done already shows the new name in the bubble but leaves the robot's name as it was.
        assertEquals("Robo", text(R.id.btn_info_speech));
        assertEquals("Coji", robot.name);

        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(100);
        // Send renames both the robot and the player's robot object.
        assertEquals("Robo", robot.name);
        assertEquals("Robo", CojiPlayer.getInstance().getPlayerCoji().getName());
    }

    /** After Disconnect the menu refuses the robot games again. */
    @Test
    public void disconnectDropsTheRobotAndTheMenuRefusesRobotGames() {
        openSettings();
        click(R.id.btn_disconnect);
        idle(200);
        // Disconnect empties the connected list and clears the player's robot.
        assertTrue(CojiRobotFinder.getInstance().getmCojiRobotConnectedList().isEmpty());
        assertNull(CojiPlayer.getInstance().getPlayerCoji());

        click(R.id.btn_close);
        String missing = activity.getString(R.string.toast_missing_connection);
        click(R.id.btn_internal_test);
        // Each robot game then toasts the missing-connection text and the menu stays.
        assertEquals(missing, toast());
        click(R.id.btn_sequence_says);
        assertEquals(missing, toast());
        assertTrue(screen() instanceof MainMenuFragment);
    }

    /** The robot slider shows and sets the robot's volume; the app sliders are stored and restored. */
    @Test
    public void volumesGoToTheRobotAndTheStoredSettings() {
        openSettings();
        click(R.id.btn_joystick);
        idle(100);
        SeekBar robotVolume = find(R.id.seek_coji_volume);
        // The slider starts at the volume read from the robot.
        assertEquals(20, robotVolume.getProgress());
        robotVolume.setProgress(35);
        idle(100);
        // Moving the slider sends the new value to the robot.
        assertEquals(35, robot.volume);

        ((SeekBar) find(R.id.seek_app_volume)).setProgress(3);
        ((SeekBar) find(R.id.seek_sfx_volume)).setProgress(2);
        // The app and sound-effect volumes are stored as soon as the sliders move, without closing
        // settings.
        assertEquals(3, Settings.getInteger(activity, CojiConfig.SETTING_APP_VOLUME));
        assertEquals(2, Settings.getInteger(activity, CojiConfig.SETTING_SFX_VOLUME));

        click(R.id.btn_close);
        click(R.id.btn_setting);
        click(R.id.btn_joystick);
        // Reopening the tab restores both sliders from the stored settings.
        assertEquals(3, ((SeekBar) find(R.id.seek_app_volume)).getProgress());
        assertEquals(2, ((SeekBar) find(R.id.seek_sfx_volume)).getProgress());
    }

    /** The volume and version tabs may be left before the robot answers them. */
    @Test
    public void leavingATabBeforeTheRobotAnswers() {
        openSettings();
        for (int tab : new int[] { R.id.btn_joystick, R.id.btn_appvision }) {
            find(tab).performClick();
            // idle(1) lets the tab open without waiting for the robot's answer, so the next tab is
            // chosen while the request is still pending.
            idle(1);
            click(R.id.btn_language);
            idle(100);
            // Switching tabs must still land on the language screen.
            assertTrue(sub() instanceof SettingLanguageFragment);
        }
    }

    @Test
    public void versionsShowTheAppAndTheRobotFirmware() {
        openSettings();
        click(R.id.btn_appvision);
        idle(100);
        assertEquals("1.0", text(R.id.txt_app_version));
        // The firmware line shows the version the robot reports.
        assertEquals(robot.firmwareVersion, text(R.id.txt_firmware_version));
    }

    @Test
    public void languageAndCreditsScreens() {
        openSettings();
        click(R.id.btn_language);
        click(R.id.lang_usa);
        // Choosing a language marks its button selected.
        assertTrue(find(R.id.lang_usa).isSelected());

        click(R.id.btn_credit);
        TextView credits = find(R.id.textViewCreditsContent);
        assertTrue(credits.getText().toString().contains("Creative Commons Licence"));
        // LinkMovementMethod makes the links in the credits tappable.
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) credits.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The second URLSpan in the credits text must point at the licence page the text names.
        assertEquals("https://creativecommons.org/licenses/by-sa/3.0/", links[1].getURL());
    }

    private void openSettings() {
        connect();
        click(R.id.btn_setting);
    }

    private Fragment sub() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_id_sub_setting);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }
}
