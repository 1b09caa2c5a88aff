/*
 * Stand-in for the emojicon library's Emojicon (github.ankushsachdeva.emojicon), which no package
 * registry here serves. Only the members the app calls: one emoji held as the text it types.
 */
package github.ankushsachdeva.emojicon;

public class Emojicon {
    private String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    /**
     * A name that is not an emoji file name (such as the maze's "Random-Ans" placeholder) is kept
     * as its own text.
     */
    public static Emojicon fromString(String name) {
        return fromChars(name);
    }

    public String getEmoji() {
        return emoji;
    }
}
