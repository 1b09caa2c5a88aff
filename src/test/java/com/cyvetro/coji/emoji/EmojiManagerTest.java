/*
 * Tests the EmojiManager singleton: the five keyboard pages filled from the Emojis.json and
 * Emojis_anim.json assets, the conversion of emoji_<hex>.png file names into emoji text, and the
 * lookups of animation paths and responses by key. emoji() builds the expected strings from code
 * points, so values above 0xFFFF become surrogate pairs.
 */
package com.cyvetro.coji.emoji;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import github.ankushsachdeva.emojicon.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {
    /**
     * One shared instance: loadAssets loads into it again in each test that needs the assets, and
     * the file-name test uses it unloaded.
     */
    private static final EmojiManager emojis = EmojiManager.getInstance();

    private static String emoji(int... codePoints) {
        return new String(codePoints, 0, codePoints.length);
    }

    private static List<String> texts(Emojicon[] page) {
        List<String> texts = new ArrayList<>();
        for (Emojicon emojicon : page) {
            texts.add(emojicon.getEmoji());
        }
        return texts;
    }

    /** Loads the app's Emojis.json and Emojis_anim.json assets. */
    private void loadAssets() {
        // A real activity gives the manager a context to open the assets from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        emojis.Load(activity);
        emojis.LoadEmojiAnim(activity);
    }

    @Test
    public void pagesHoldTheEmojisOfTheirJsonPages() {
        loadAssets();
        // Each page holds the items of its JSON page, in order.
        assertEquals(Arrays.asList(emoji(0x1f600), emoji(0x1f60a), emoji(0x1f540), emoji(0x2708), emoji(0x1f3c6)),
                texts(emojis.getDataPage1()));
        assertEquals(Arrays.asList(emoji(0x1f540), emoji(0x1f541), emoji(0x1f542)), texts(emojis.getDataPage2()));
        assertEquals(Arrays.asList(emoji(0x1f600), emoji(0x1f60a), emoji(0x1f60d), emoji(0x1f61b)), texts(emojis.getDataPage3()));
        assertEquals(Arrays.asList(emoji(0x2708), emoji(0x1f697), emoji(0x1f680)), texts(emojis.getDataPage4()));
        assertEquals(Arrays.asList(emoji(0x1f3c6), emoji(0x2b50)), texts(emojis.getDataPage5()));
    }

    @Test
    public void fileNamesBecomeTheirCodePoints() {
        assertEquals(emoji(0x2708), emojis.getFormattedEmojicon("emoji_2708.png").getEmoji());
        assertEquals(emoji(0x1f600), emojis.getFormattedEmojicon("emoji_1f600.png").getEmoji());
        // Each underscore-separated hex part becomes one code point, so two parts give a
        // two-code-point string.
        assertEquals(emoji(0x1f1fa, 0x1f1f8), emojis.getFormattedEmojicon("emoji_1f1fa_1f1f8.png").getEmoji());
    }

    @Test
    public void keysGiveTheirAnimationAndResponseAndUnknownOnesEmpty() {
        loadAssets();
        assertEquals("emoji_1f541.png", emojis.getEmojiKeyForResponse(2, 1));
        // Pairs with nothing for them return an empty string, not null.
        assertEquals("", emojis.getEmojiKeyForResponse(5, 2));
        assertEquals("", emojis.getEmojiKeyForResponse(6, 0));
        // A known key's animation path and response come from the loaded animation asset.
        assertEquals("ani/t/003.txt", emojis.getEmojiAnimationPath("emoji_1f680.png"));
        assertEquals("emoji_1f697.png", emojis.getEmojiResponse("emoji_1f680.png"));
        // A key with no entry gives empty strings for both lookups.
        assertEquals("", emojis.getEmojiAnimationPath("emoji_0041.png"));
        assertEquals("", emojis.getEmojiResponse("emoji_0041.png"));
    }
}
