/*
 * Stand-in for the emojicon library's EmojiconHandler (github.ankushsachdeva.emojicon), which no
 * package registry here serves. An emoji's picture is the app's drawable emoji_<hex>.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;

import java.util.Locale;

public class EmojiconHandler {

    /**
     * The drawable name of a code point, e.g. 0x1f600 gives "emoji_1f600" and 0x2708 gives
     * "emoji_2708".
     */
    public static String getEmojiResourceName(Context context, int codePoint) {
        return String.format(Locale.US, "emoji_%04x", codePoint);
    }

    /**
     * The drawable id of a code point's picture in the context's package, or 0 when it has none.
     */
    static int getEmojiResource(Context context, int codePoint) {
        return context.getResources().getIdentifier(getEmojiResourceName(context, codePoint), "drawable",
                context.getPackageName());
    }
}
