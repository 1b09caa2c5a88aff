package com.cyvetro.coji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.fragment.InternalTestFragment;
import com.cyvetro.coji.standin.CojiStandIn;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.SaveResourceProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Internal Test screen: each button sends its command to the Coji stand-in and the
 * robot's reply shows as a toast; then the clamps, empty-input checks and upload statuses.
 */
public class InternalTestJobsTest extends AppTestBase {

    @Test
    public void chestLedButtonsSlidersFlashAndRequest() {
        open();
        click(R.id.btn_set_led_red);
        idle(50);
        // A colour button sends its colour at once.
        assertLed(255, 0, 0);
        click(R.id.btn_set_led_blue);
        idle(50);
        assertLed(0, 0, 255);
        SeekBar red = find(R.id.seekbar_led_red);
        // Moving a slider by code sends nothing, so the LED still shows blue.
        red.setProgress(100);
        idle(50);
        assertLed(0, 0, 255);
        // Releasing the green slider at its far end sends all three slider values together: red
        // 100 from before, green 255 and blue 0.
        release(find(R.id.seekbar_led_green));
        idle(50);
        assertLed(100, 255, 0);
        click(R.id.btn_flash_led);
        idle(50);
        assertLed(255, 0, 0);
        assertTrue(robot.ledFlashing);
        click(R.id.btn_set_led_green);
        // Green is set first, so the request's toast reads back (0,255,0).
        click(R.id.btn_request_chest_led);
        idle(100);
        assertEquals("Chest RGB LED: (0,255,0)", toast());
    }

    @Test
    public void playShowAndStopWithDefaultAndTypedNames() {
        open();
        click(R.id.btn_play_default_animation);
        idle(100);
        assertEquals("Animation started", toast());
        idle(CojiStandIn.ANIMATION_TIME);
        assertEquals("Animation finished", toast());
        click(R.id.btn_play_default_sound);
        idle(100);
        assertEquals("Sound started to play", toast());
        click(R.id.btn_stop_sound);
        idle(100);
        assertEquals("Sound stopped to play", toast());
        click(R.id.btn_show_default_image);
        idle(100);
        assertEquals("Image started to show", toast());
        click(R.id.btn_stop_all);
        idle(100);
        // Stop all gives two toasts; the animation one is checked among all shown because it is
        // not the one toast() returns.
        assertTrue(ShadowToast.showedToast("Animation stopped to play"));
        assertEquals("Image stopped to play", toast());

        // Only commands after this point are compared: a play, the stop, a sound and an image, in
        // that order.
        int sent = robot.commands.size();
        type(R.id.btn_play_target_animation, "ani/c/002.txt");
        assertEquals("Animation started", toast());
        click(R.id.btn_stop_animation);
        type(R.id.btn_play_target_sound, "s/R_Sfx_Giggle.wav");
        assertEquals("Sound started to play", toast());
        type(R.id.btn_show_target_image, "img/c/1F433.jpg");
        assertEquals("Image started to show", toast());
        assertEquals(Arrays.asList("COJI_PLAY_ANIMATION", "COJI_STOP", "COJI_PLAY_SOUND", "COJI_SHOW_IMAGE"),
                robot.commands.subList(sent, robot.commands.size()));
    }

    @Test
    public void batteryLevel() {
        open();
        click(R.id.btn_battery_status);
        idle(100);
        assertEquals("Battery level: 3.7V", toast());
    }

    @Test
    public void rebootAndPowerOffDropTheLink() {
        open();
        click(R.id.btn_reboot);
        idle(100);
        assertFalse(robot.poweredOn);
        assertTrue(CojiRobotFinder.getInstance().getmCojiRobotConnectedList().isEmpty());
        idle(CojiStandIn.REBOOT_TIME + 100);
        assertTrue(robot.poweredOn);

        // The screen has no connect button: the robot is connected again as the scan screen does.
        CojiPlayer.getInstance().getPlayerCoji().connect(activity);
        idle(500);
        assertEquals(1, CojiRobotFinder.getInstance().getmCojiRobotConnectedList().size());
        // Power off stays off after the same wait, empties the connected list and is the last
        // command sent.
        click(R.id.btn_power_off);
        idle(CojiStandIn.REBOOT_TIME + 100);
        assertFalse(robot.poweredOn);
        assertTrue(CojiRobotFinder.getInstance().getmCojiRobotConnectedList().isEmpty());
        assertEquals("COJI_POWER_OFF", robot.commands.get(robot.commands.size() - 1));
    }

    @Test
    public void userDataWriteAndReadBack() {
        open();
        // Address 7 goes in the first dialog and value 42 in the second.
        type(R.id.btn_set_user_data, "7", "42");
        assertEquals(Collections.singletonMap(7, 42), robot.userData);
        type(R.id.btn_get_user_data, "7");
        assertEquals("Address:7 Data:42", toast());
    }

    @Test
    public void timeBetweenIdleAnimations() {
        open();
        type(R.id.btn_set_time_between_idle_animation, "90");
        assertEquals(90, robot.idleAnimationTime);
        assertEquals("Time between idle animation is saved.Time:90", toast());
    }

    @Test
    public void firmwareVersion() {
        open();
        click(R.id.btn_firmware_version);
        idle(100);
        assertEquals("Firmware version:" + robot.firmwareVersion, toast());
    }

    @Test
    public void robotVolumeReadAndSet() {
        open();
        click(R.id.btn_get_volume_level);
        idle(100);
        assertEquals("Current volume level: 20", toast());
        type(R.id.btn_set_volume_level, "35");
        assertEquals(35, robot.volume);
        assertEquals("Set volume to 35", toast());
    }

    @Test
    public void lcdBacklightToggleFollowsTheRobot() {
        open();
        ToggleButton toggle = find(R.id.tb_lcd_display_back_light);
        // The first backlight reply, awaited in open(), has enabled the toggle and checked it for
        // a lit display.
        assertTrue(toggle.isEnabled());
        assertTrue(toggle.isChecked());
        assertTrue(find(R.id.btn_lcd_display_back_light_status).isEnabled());
        // Counted so the status button's toast can be checked as the only one added: the toggle
        // itself shows none.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.tb_lcd_display_back_light);
        idle(100);
        assertFalse(robot.backlight);
        click(R.id.btn_lcd_display_back_light_status);
        idle(100);
        assertEquals("LCD Display Back Light is OFF", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadInChunksThenChecksumAndRename() throws Exception {
        open();
        click(R.id.btn_save_resource);
        idle(3000);
        assertTrue(toast().startsWith("Success! It takes"));
        byte[] icon = asset("ic_launcher.png");
        assertArrayEquals(icon, robot.files.get("/resource/ic_launcher.png"));
        // Chunks are counted by ceiling division, so each is at most 1000 bytes: a 2,500-byte icon
        // needs (2500 + 999) / 1000 = 3 STEP3 commands.
        assertEquals((icon.length + 999) / 1000, Collections.frequency(robot.commands, "COJI_SAVE_STEP3"));
        SaveResourceProgressDialog progress = progressDialog();
        assertFalse(progress.isShowing());
        // When the upload is done the dialog is closed with its bar at 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_save_resource)).getProgress());

        click(R.id.btn_upload_checksum_file);
        idle(3000);
        assertTrue(toast().startsWith("Success! It takes"));
        assertArrayEquals(asset("CojiUpdate.tmp"), robot.files.get(CojiStandIn.UPDATE_PATCH));
        click(R.id.btn_checksum_and_rename);
        idle(100);
        assertEquals("Update success", toast());
        assertNotNull(robot.files.get(CojiStandIn.UPDATE_APPLIED));
    }

    @Test
    public void robotFileSystem() {
        open();
        type(R.id.btn_create_directory, "games");
        assertEquals("Create directory success", toast());
        type(R.id.btn_file_exist, "games");
        // A directory reports a size of 0 bytes.
        assertEquals("File or directory exist File size: 0byte", toast());
        type(R.id.btn_change_directory, "games");
        assertEquals("Change directory success", toast());
        click(R.id.btn_current_directory);
        idle(100);
        // Path length 6 is the length of "/games".
        assertEquals("Current directory: /games\nPath length: 6", toast());
        // Going up to the root first means the delete removes the directory from its parent.
        type(R.id.btn_change_directory, "..");
        type(R.id.btn_delete_file, "games");
        assertEquals("Delete directory success", toast());
        type(R.id.btn_file_exist, "games");
        assertEquals("File or directory is not exist", toast());
        // Only the root directory remains.
        assertEquals(Collections.singleton("/"), robot.directories);
    }

    @Test
    public void headButtonAndAccelerometerEvents() {
        open();
        // Of the three head flags the outer two are set, so left and right show and center does
        // not.
        robot.pressHeadButtons(1, 0, 1);
        robot.reportAccelerometer(0, 1, 0, 0, 0, 0, 1, 0);
        idle(100);
        for (String shown : new String[] { "Pressed head left SW", "Pressed head right SW", "Tilt right", "Shake" }) {
            assertTrue(shown, ShadowToast.showedToast(shown));
        }
        assertFalse(ShadowToast.showedToast("Pressed head center SW"));
        assertFalse(ShadowToast.showedToast("Tilt left"));

        click(R.id.btn_home); // events after leaving the screen are dropped
        // Only the middle flag now; no center toast may appear once the screen has gone.
        robot.pressHeadButtons(0, 1, 0);
        idle(100);
        assertFalse(ShadowToast.showedToast("Pressed head center SW"));
    }

    @Test
    public void inputIsClampedBeforeItIsSent() {
        open();
        // Address and value are each clamped to 0 to 255: 300 becomes 255 with -5 as 0, and -1
        // becomes 0 with 999 as 255, giving {0=255, 255=0}.
        type(R.id.btn_set_user_data, "300", "-5");
        type(R.id.btn_set_user_data, "-1", "999");
        assertEquals("{0=255, 255=0}", robot.userData.toString());
        // The idle animation time clamps to 0 to 255.
        type(R.id.btn_set_time_between_idle_animation, "256");
        assertEquals(255, robot.idleAnimationTime);
        type(R.id.btn_set_time_between_idle_animation, "-4");
        assertEquals(0, robot.idleAnimationTime);
        // Volume clamps to 0 to 50.
        type(R.id.btn_set_volume_level, "80");
        assertEquals(50, robot.volume);
        type(R.id.btn_set_volume_level, "-3");
        assertEquals(0, robot.volume);
    }

    @Test
    public void emptyOrNonNumericInputSendsNothing() {
        open();
        int sent = robot.commands.size();
        // Every input dialog gets an empty string, the numeric ones also a word, and user data a
        // bad or empty second value; none may send a command.
        for (int button : new int[] { R.id.btn_play_target_animation, R.id.btn_play_target_sound, R.id.btn_show_target_image,
                R.id.btn_get_user_data, R.id.btn_set_user_data, R.id.btn_set_time_between_idle_animation,
                R.id.btn_set_volume_level }) {
            type(button, "");
        }
        for (int button : new int[] { R.id.btn_get_user_data, R.id.btn_set_time_between_idle_animation, R.id.btn_set_volume_level }) {
            type(button, "ten");
        }
        // The address is valid here and only the value fails, so both fields must be checked
        // before anything is sent.
        type(R.id.btn_set_user_data, "3", "x");
        type(R.id.btn_set_user_data, "3", "");
        assertEquals(sent, robot.commands.size());
    }

    @Test
    public void uploadStatusesAndFailuresCloseTheProgressDialog() {
        open();
        InternalTestFragment screen = (InternalTestFragment) screen();
        click(R.id.btn_save_resource);
        SaveResourceProgressDialog progress = progressDialog();
        assertTrue(progress.isShowing());
        // Status 4, delivered by hand while the upload runs, closes the dialog and shows its
        // failure text.
        screen.cojiDidReceiveSaveResourceResponse(CojiPlayer.getInstance().getPlayerCoji(), 4);
        assertFalse(progress.isShowing());
        assertEquals("Fail because data more than file length", toast());

        // The upload already under way still completes, and its disk space check toast shows on
        // the way.
        idle(3000);
        assertTrue(toast().startsWith("Success! It takes"));
        assertTrue(ShadowToast.showedToast("Success Disk Space Check"));
        // Status 85 shows the generic failure text.
        screen.cojiDidReceiveSaveResourceResponse(CojiPlayer.getInstance().getPlayerCoji(), 85);
        assertEquals("Save resource fail.", toast());

        // A second save of the same resource stops after STEP1 with the name-in-use text and shows
        // no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.btn_save_resource);
        idle(100);
        assertEquals("Fail because resource name is used", toast());
        assertEquals("COJI_SAVE_STEP1", robot.commands.get(robot.commands.size() - 1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The robot's replies are lost mid-transfer, so no chunk comes in time: it reports a timeout.
        click(R.id.btn_upload_checksum_file);
        Dialog stalled = ShadowDialog.getLatestDialog();
        assertTrue(stalled instanceof SaveResourceProgressDialog && stalled.isShowing());
        CojiPlayer.getInstance().getPlayerCoji().setCallbackInterface(null);
        idle(500);
        CojiPlayer.getInstance().getPlayerCoji().setCallbackInterface(screen);
        idle(CojiStandIn.SAVE_WAIT_TIME);
        assertEquals("Fail because timeout", toast());
        assertFalse(stalled.isShowing());
    }

    @Test
    public void fileSizeIsShownInByteKbOrMb() {
        open();
        InternalTestFragment screen = (InternalTestFragment) screen();
        // The robot argument is null because these calls only format the size: 1024 is still shown
        // in bytes, 1536 / 1024 gives 1.50kb, and 3.25 MiB gives 3.25mb, with two decimals in each
        // case.
        screen.cojiDidReceiveCheckFileExistResponse(null, true, 1024);
        assertEquals("File or directory exist File size: 1024byte", toast());
        screen.cojiDidReceiveCheckFileExistResponse(null, true, 1536);
        assertEquals("File or directory exist File size: 1.50kb", toast());
        screen.cojiDidReceiveCheckFileExistResponse(null, true, 3 * 1024 * 1024 + 1024 * 1024 / 4);
        assertEquals("File or directory exist File size: 3.25mb", toast());
    }

    /** Connects, then opens Internal Test from the main menu and lets the first backlight reply arrive. */
    private void open() {
        connect();
        click(R.id.btn_internal_test);
        idle(200);
        assertTrue(screen() instanceof InternalTestFragment);
    }

    /** Clicks the button, then types each input into the dialog it opens and presses OK. */
    private void type(int button, String... inputs) {
        click(button);
        for (String input : inputs) {
            // The latest dialog is taken for each input, since pressing OK on one may open the
            // next, as address then value.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // 100 ms lets the robot's reply and its toast arrive before the next input.
            idle(100);
        }
    }

    /** A touch at the far end of the bar and its release. */
    private void release(SeekBar bar) {
        long now = SystemClock.uptimeMillis();
        // One pixel in from the right edge and vertically centred; the up comes 10 ms after the
        // down.
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void assertLed(int red, int green, int blue) {
        assertEquals(Arrays.asList(red, green, blue), Arrays.asList(robot.ledRed, robot.ledGreen, robot.ledBlue));
    }

    private SaveResourceProgressDialog progressDialog() {
        // Returns the first progress dialog in the list of shown dialogs, and fails the test when
        // none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SaveResourceProgressDialog) {
                return (SaveResourceProgressDialog) dialog;
            }
        }
        throw new AssertionError("no progress dialog");
    }

    private byte[] asset(String name) throws Exception {
        InputStream in = activity.getAssets().open(name);
        // available() is taken as the whole size of the asset, and the assert checks that a single
        // read fills the array.
        byte[] data = new byte[in.available()];
        assertEquals(data.length, in.read(data));
        return data;
    }
}
