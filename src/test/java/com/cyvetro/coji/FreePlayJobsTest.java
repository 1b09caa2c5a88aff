package com.cyvetro.coji;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.coji.fragment.TutorialPopupFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FreePlayJobsTest extends AppTestBase {
    private static final String STOP = "COJI_STOP", PLAY = "COJI_PLAY_ANIMATION";

    /**
     * Code points above U+FFFF come back from toChars as a surrogate pair, so such an emoji is two
     * chars long in the typed text.
     */
    static String emoji(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** Taps a cell of the emoji grid on screen, as the grid's adapter wires it. */
    static void tapEmoji(View screen, int cell) {
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_emoji);
        // With no view to recycle, getView builds a fresh cell carrying the adapter's click
        // wiring, so cells work even when not laid out.
        grid.getAdapter().getView(cell, null, grid).performClick();
    }

    /** Each chat row as the user sees it: "user:" or "coji:" and the bubble's text. */
    private List<String> chat() {
        ListView list = find(R.id.list_view_emoji);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The visible bubble tells who spoke, and the text is read from that bubble's own
            // view, since each row has one of each.
            boolean coji = row.findViewById(R.id.layout_bubble_coji).getVisibility() == View.VISIBLE;
            TextView text = (TextView) row.findViewById(coji ? R.id.tv_message_coji : R.id.tv_message);
            rows.add((coji ? "coji:" : "user:") + text.getText());
        }
        return rows;
    }

    private String typed() {
        return ((TextView) find(R.id.edt_emoji)).getText().toString();
    }

    @Test
    public void sendPlaysEachEmojiThenIdleAndCojiReplies() {
        connect();
        click(R.id.btn_free_mode);
        View screen = screen().getView();
        click(R.id.btn_emoji_page2);
        tapEmoji(screen, 1);
        click(R.id.btn_emoji_page3);
        tapEmoji(screen, 2);
        click(R.id.btn_emoji_page4);
        tapEmoji(screen, 1);
        assertEquals(emoji(0x1f541) + emoji(0x1f60d) + emoji(0x1f697), typed());
        // Two backspaces remove the last two emoji whole, surrogate pairs included, leaving only
        // the first.
        click(R.id.btn_backspace);
        click(R.id.btn_backspace);
        click(R.id.btn_emoji_page5);
        tapEmoji(screen, 1);
        click(R.id.btn_emoji_page1);
        tapEmoji(screen, 3);
        String message = emoji(0x1f541) + emoji(0x2b50) + emoji(0x2708);
        assertEquals(message, typed());

        // Cleared so only what the send causes is compared.
        robot.commands.clear();
        click(R.id.btn_send);
        assertEquals("", typed());
        // The field empties and Coji's reply row follows the user's row at once, before any
        // command goes out.
        assertEquals(Arrays.asList("user:" + message, "coji:" + emoji(0x1f680)), chat());
        idle(1200);
        // After 1.2 s two stops have gone out, then the first play.
        assertEquals(Arrays.asList(STOP, STOP, PLAY), robot.commands);
        idle(8000);
        // After 8 s more, the three emoji plus the idle animation make four plays, each closed by
        // a stop.
        assertEquals(Arrays.asList(STOP, STOP, PLAY, STOP, PLAY, STOP, PLAY, STOP, PLAY, STOP), robot.commands);

        // Sending the now empty field adds no chat row and no command.
        click(R.id.btn_send);
        idle(3000);
        assertEquals(2, chat().size());
        assertEquals(10, robot.commands.size());
    }

    @Test
    public void lettersAreShownButNotPlayed() {
        connect();
        click(R.id.btn_free_mode);
        tapEmoji(screen().getView(), 3);
        ((TextView) find(R.id.edt_emoji)).append("ok");
        robot.commands.clear();
        click(R.id.btn_send);
        idle(6000);
        // The letters stay in the bubble, but only the one emoji and the idle animation are
        // played, so two plays.
        assertEquals("user:" + emoji(0x2708) + "ok", chat().get(0));
        assertEquals(Arrays.asList(STOP, STOP, PLAY, STOP, PLAY, STOP), robot.commands);
    }

    /** A sign with no animation is skipped, and a second send replaces the first one's pending start. */
    @Test
    public void unknownSignsAreSkippedAndASecondSendStartsOnce() {
        connect();
        click(R.id.btn_free_mode);
        robot.commands.clear();
        ((TextView) find(R.id.edt_emoji)).append(emoji(0x2708));
        click(R.id.btn_send);
        ((TextView) find(R.id.edt_emoji)).append(emoji(0x2708) + "\u20ac" + emoji(0x2b50));
        click(R.id.btn_send);
        idle(8000);
        // Each send leads with two stops, so four stops come first; the second send replaces the
        // first's start, and of its three signs the euro sign has no play, leaving the plane, the
        // star and the idle animation.
        assertEquals(Arrays.asList(STOP, STOP, STOP, STOP, PLAY, STOP, PLAY, STOP, PLAY, STOP), robot.commands);
    }

    /**
     * Opens the current screen's tutorial, checks its first page text against the given string and
     * returns its pager.
     */
    private ViewPager openTutorial(int content) {
        click(R.id.btn_question);
        assertTrue(overlay() instanceof TutorialPopupFragment);
        assertEquals(activity.getString(content), ((TextView) find(R.id.txt_content)).getText().toString());
        return find(R.id.layout_pager);
    }

    @Test
    public void tutorialsBrowseWithWrapAndClose() {
        connect();
        click(R.id.btn_free_mode);
        ViewPager pager = openTutorial(R.string.tutorial_freeplay_p1);
        click(R.id.btn_arrow_left);
        // Left from page 0 wraps to the last page, 7, so Free Play has eight pages; right from
        // there wraps back to 0.
        assertEquals(7, pager.getCurrentItem());
        click(R.id.btn_arrow_right);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.btn_arrow_right);
        pager.setCurrentItem(4); // a swipe
        idle(500);
        // The arrow steps from the page the swipe landed on, 4, not from its own last position.
        click(R.id.btn_arrow_right);
        assertEquals(5, pager.getCurrentItem());
        click(R.id.btn_close);
        assertNull(overlay());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size()); // its pages went with it

        click(R.id.btn_home);
        click(R.id.btn_command_center);
        click(R.id.btn_upload);
        pager = openTutorial(R.string.tutorial_cc_p1);
        click(R.id.btn_arrow_left);
        // Left from page 0 reaching 8 means the Command Center tutorial has nine pages.
        assertEquals(8, pager.getCurrentItem());
        click(R.id.btn_close);
        assertNull(overlay());

        click(R.id.btn_home);
        click(R.id.btn_sequence_says);
        pager = openTutorial(R.string.tutorial_ss_p1);
        click(R.id.btn_arrow_left);
        // Here the wrap lands on 5, so Sequence Says has six pages.
        assertEquals(5, pager.getCurrentItem());
        click(R.id.btn_close);
        assertNull(overlay());
    }
}
