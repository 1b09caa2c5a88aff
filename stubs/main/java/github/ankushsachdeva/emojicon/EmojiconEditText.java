/*
 * Stand-in for the emojicon library's EmojiconEditText (github.ankushsachdeva.emojicon), which no
 * package registry here serves. The text holds the real code points; each emoji that has a
 * drawable emoji_<hex> is shown as that picture, re-applied on every change of the text.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    private int emojiconSize;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiconSize = (int) getTextSize();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                addEmojis(s);
            }
        });
    }

    /**
     * Sets the size of the emoji pictures in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        addEmojis(getText());
    }

    /**
     * Each picture spans the whole code point, so a delete key removes one emoji, surrogate pair
     * included.
     */
    private void addEmojis(Spannable text) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }

        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            int resourceId = codePoint > 255 ? EmojiconHandler.getEmojiResource(getContext(), codePoint) : 0;
            if (resourceId != 0) {
                Drawable drawable = getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, emojiconSize, emojiconSize);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + charCount,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += charCount;
        }
    }
}
