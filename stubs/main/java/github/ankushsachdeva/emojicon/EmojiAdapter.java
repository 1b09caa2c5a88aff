/*
 * Stand-in for the emojicon library's EmojiAdapter (github.ankushsachdeva.emojicon), which no
 * package registry here serves. A grid of emoji pictures (drawables emoji_<hex>); a tap hands the
 * emoji and its position in the current array to the listener.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class EmojiAdapter extends BaseAdapter {
    private Context context;
    private Emojicon[] data;
    private OnEmojiconClickedListener emojiClickListener;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);

        void lastEmojiPosition(int position);
    }

    public EmojiAdapter(Context context, Emojicon[] data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Null shows an empty grid.
     */
    public void setData(Emojicon[] data) {
        this.data = data;
    }

    public void setEmojiClickListener(OnEmojiconClickedListener listener) {
        this.emojiClickListener = listener;
    }

    @Override
    public int getCount() {
        return data != null ? data.length : 0;
    }

    @Override
    public Emojicon getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            cell.setAdjustViewBounds(true);
        }

        final Emojicon emojicon = data[position];
        String emoji = emojicon.getEmoji();
        cell.setImageResource(emoji.length() > 0
                ? EmojiconHandler.getEmojiResource(context, emoji.codePointAt(0)) : 0);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiClickListener != null) {
                    emojiClickListener.onEmojiconClicked(emojicon);
                    emojiClickListener.lastEmojiPosition(position);
                }
            }
        });

        return cell;
    }
}
