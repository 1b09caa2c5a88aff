/*
 * Exercises the Command Center screens: editing emoji macros in numbered slots, playing a macro on
 * the robot, uploading it to a robot slot, and playing slots stored on the robot. Tests reach the
 * main menu through AppTestBase, with or without a robot, and tap emoji cells through
 * FreePlayJobsTest. Checks compare the command names CojiStandIn logged, the files it holds and
 * the dialogs shown. robot.commands is cleared before each step so a list holds only that step's
 * commands.
 */
package com.cyvetro.coji;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.coji.fragment.CommandCenterFragment;
import com.cyvetro.coji.fragment.CommandCenterMenuFragment;
import com.cyvetro.coji.fragment.CommandCenterPlayFragment;
import com.cyvetro.coji.utils.SaveResourceProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import static com.cyvetro.coji.FreePlayJobsTest.emoji;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommandCenterJobsTest extends AppTestBase {
    /**
     * Command names as CojiStandIn logs them.
     */
    private static final String STOP = "COJI_STOP", PLAY = "COJI_PLAY_ANIMATION";

    /** Main menu -> Command Center menu -> Upload: the macro editor. */
    private void openEditor() {
        click(R.id.btn_command_center);
        click(R.id.btn_upload);
        assertTrue(screen() instanceof CommandCenterFragment);
    }

    private void tapEmoji(int cell) {
        FreePlayJobsTest.tapEmoji(screen().getView(), cell);
    }

    private String typed() {
        return ((TextView) find(R.id.edt_emoji)).getText().toString();
    }

    private int slotImage() {
        // getCreatedFromResId gives the drawable resource the slot-number image was built from,
        // which identifies the slot shown.
        return shadowOf(((ImageView) find(R.id.img_input_num)).getDrawable()).getCreatedFromResId();
    }

    private void saveAndClose() {
        click(R.id.btn_save);
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        assertEquals(activity.getString(R.string.command_center_popup_message_saved),
                ((TextView) saved.findViewById(R.id.tv_message)).getText().toString());
        // The dialog's own btn_save closes it.
        saved.findViewById(R.id.btn_save).performClick();
        assertFalse(saved.isShowing());
    }

    @Test
    public void slotsAreSavedAndComeBack() {
        skipToMenu();
        openEditor();
        tapEmoji(0);
        tapEmoji(1);
        // Cells 0 and 1 type 0x1f600 and 0x1f60a, so this is the text expected back in the
        // emoji_0031 slot.
        String macro = emoji(0x1f600) + emoji(0x1f60a);
        saveAndClose();

        // Up from the emoji_0031 slot shows the emoji_0039 slot, still empty; down from it returns
        // to the saved macro.
        click(R.id.btn_arrow_up);
        assertEquals(R.drawable.emoji_0039, slotImage());
        assertEquals("", typed());
        tapEmoji(2);
        saveAndClose();
        click(R.id.btn_arrow_down);
        assertEquals(R.drawable.emoji_0031, slotImage());
        assertEquals(macro, typed());
        click(R.id.btn_arrow_down);
        assertEquals(R.drawable.emoji_0032, slotImage());
        assertEquals("", typed());

        // After leaving and reopening, the first slot still holds the macro and the slot above it
        // holds cell 2's 0x1f540, so saves outlive the screen.
        click(R.id.btn_home);
        openEditor();
        assertEquals(macro, typed());
        click(R.id.btn_arrow_up);
        assertEquals(emoji(0x1f540), typed());
    }

    @Test
    public void playRunsTheMacroAndTheDialogButtonStopsIt() {
        connect();
        openEditor();
        tapEmoji(0);
        tapEmoji(1);
        robot.commands.clear();
        click(R.id.btn_play);
        Dialog playing = ShadowDialog.getLatestDialog();
        assertTrue(playing.isShowing());
        assertEquals(activity.getString(R.string.command_center_popup_message_playing),
                ((TextView) playing.findViewById(R.id.tv_message)).getText().toString());
        // 7000 ms lets both emojis play and the dialog close; the log has three PLAYs for these
        // two emojis.
        idle(7000);
        assertFalse(playing.isShowing()); // closed after the last emoji
        assertEquals(Arrays.asList(STOP, STOP, PLAY, STOP, PLAY, STOP, PLAY, STOP), robot.commands);

        robot.commands.clear();
        click(R.id.btn_play);
        playing = ShadowDialog.getLatestDialog();
        idle(200);
        // After 200 ms only the first emoji's PLAY has gone out, so the button below interrupts a
        // running macro.
        assertEquals(Collections.singletonList(PLAY), robot.commands);
        playing.findViewById(R.id.btn_play).performClick();
        assertFalse(playing.isShowing());
        idle(6000);
        assertEquals(Arrays.asList(PLAY, STOP, STOP, PLAY, STOP), robot.commands); // stopped, then idle
    }

    @Test
    public void aSignWithNoAnimationIsSkipped() {
        connect();
        openEditor();
        ((TextView) find(R.id.edt_emoji)).append("\u20ac" + emoji(0x1f600));
        robot.commands.clear();
        click(R.id.btn_play);
        Dialog playing = ShadowDialog.getLatestDialog();
        idle(5000);
        assertFalse(playing.isShowing());
        assertEquals(Arrays.asList(STOP, STOP, PLAY, STOP, PLAY, STOP), robot.commands);
    }

    @Test
    public void uploadReplacesTheRobotSlotIn500ByteChunks() {
        connect();
        openEditor();
        StringBuilder expected = new StringBuilder();
        // Each line is 14 bytes, so 40 lines make 560 bytes, sent as a 500-byte chunk and a
        // 60-byte chunk: the two COJI_SAVE_STEP3 commands below.
        for (int i = 0; i < 40; i++) {
            tapEmoji(0);
            expected.append("ani/c/001.txt\n");
        }
        click(R.id.btn_upload);
        Dialog upload = ShadowDialog.getLatestDialog();
        View title = upload.findViewById(R.id.layout_dialog_title);
        assertTrue(title.getLayoutParams().width > title.getLayoutParams().height);

        String slot2 = "/ani/sys/playbackmode/17/data.txt";
        // A file already in slot 2, so the check finds it and a delete comes before the save
        // steps.
        robot.files.put(slot2, new byte[] { 1, 2, 3 });
        robot.commands.clear();
        upload.findViewById(R.id.layout_slot2).performClick();
        idle(3000);
        assertEquals(Arrays.asList("COJI_CHECK_FILE", "COJI_DELETE_FILE", "COJI_SAVE_STEP1", "COJI_SAVE_STEP2",
                "COJI_SAVE_STEP3", "COJI_SAVE_STEP3"), robot.commands);
        assertArrayEquals(expected.toString().getBytes(StandardCharsets.UTF_8), robot.files.get(slot2));
        boolean progressShown = false;
        // The progress dialog must have been shown and be closed once the upload ends.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SaveResourceProgressDialog) {
                progressShown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(progressShown);

        upload.findViewById(R.id.btn_close).performClick();
        assertFalse(upload.isShowing());
    }

    @Test
    public void emptyMacroDoesNotPlayAndAFailedDeleteStopsTheUpload() {
        connect();
        openEditor();
        robot.commands.clear();
        click(R.id.btn_play);
        idle(2000);
        // An empty macro opens no dialog and sends nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.emptyList(), robot.commands);

        tapEmoji(0);
        // Slot 1's path is made a non-empty directory so its delete fails, and the log ends at
        // COJI_DELETE_FILE with no save steps.
        robot.directories.add("/ani/sys/playbackmode/16/data.txt"); // a directory that is not empty
        robot.files.put("/ani/sys/playbackmode/16/data.txt/old", new byte[1]);
        click(R.id.btn_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_slot1).performClick();
        idle(1000);
        assertEquals(Arrays.asList("COJI_CHECK_FILE", "COJI_DELETE_FILE"), robot.commands);
    }

    @Test
    public void menuPlaysSlotsStoredOnTheRobot() {
        connect();
        click(R.id.btn_command_center);
        assertTrue(screen() instanceof CommandCenterMenuFragment);
        click(R.id.btn_play);
        assertTrue(screen() instanceof CommandCenterPlayFragment);

        robot.commands.clear();
        click(R.id.layout_slot2);
        idle(100);
        // An empty slot costs one COJI_CHECK_FILE, shows a toast and leaves the slot enabled.
        assertEquals("This slot is empty", toast());
        assertEquals(Collections.singletonList("COJI_CHECK_FILE"), robot.commands);
        assertTrue(find(R.id.layout_slot2).isEnabled());

        // The first slot's content lives at /ani/slot0.txt: one line naming one animation.
        robot.files.put("/ani/slot0.txt", "ani/c/001.txt\n".getBytes(StandardCharsets.UTF_8));
        robot.commands.clear();
        click(R.id.layout_slot1);
        idle(500);
        assertEquals(Arrays.asList("COJI_CHECK_FILE", PLAY), robot.commands);
        // While a slot plays, its play marker shows and the other slot is disabled; after 4000 ms
        // both go back.
        assertEquals(View.VISIBLE, find(R.id.img_play_1).getVisibility());
        assertFalse(find(R.id.layout_slot2).isEnabled());
        idle(4000);
        assertEquals(Arrays.asList("COJI_CHECK_FILE", PLAY, STOP, STOP, PLAY), robot.commands); // then idle
        assertEquals(View.GONE, find(R.id.img_play_1).getVisibility());
        assertTrue(find(R.id.layout_slot2).isEnabled());
    }
}
