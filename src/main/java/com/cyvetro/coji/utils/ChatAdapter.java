/*
 * Adapts a list of chat messages to rows that show either a user bubble or a Coji bubble. The
 * message texts live in the ArrayAdapter itself, while chatSideList holds the matching side by
 * position, so callers must add each text and call addChatSide in step. getView reuses rows
 * through a ViewHolder stored in the row tag. It then switches which bubble, icon and text view is
 * visible.
 */
package com.cyvetro.coji.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.coji.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter  extends ArrayAdapter<String>
{
	public enum CHAT_SIDE
	{ USER, COJI }
	private int layoutResourceId;
	/**
	 * Must be an Activity, because getView casts it to get the layout inflater.
	 */
	private Context context;
	private List<CHAT_SIDE> chatSideList;
	
	public ChatAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		chatSideList = new ArrayList<CHAT_SIDE>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.layoutCharacterBubble = (LinearLayout) row.findViewById(R.id.layout_bubble_character);
			holder.layoutCojiBubble = (LinearLayout) row.findViewById(R.id.layout_bubble_coji);
			holder.imgCharacterIcon = (ImageView) row.findViewById(R.id.charater_icon);
			holder.imgCojiIcon = (ImageView) row.findViewById(R.id.coji_icon);
			holder.tvMessage = (TextView) row.findViewById(R.id.tv_message);
			holder.tvMessageCoji = (TextView) row.findViewById(R.id.tv_message_coji);
			
			row.setTag(holder);
			
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// A position with no side recorded yet leaves the row untouched, so a recycled row keeps
		// its last bubble and text.
		if(chatSideList.size() > position)
		{
			// USER shows the character bubble and icon, and every other side shows the Coji ones.
			// Each branch sets all four visibilities because rows are recycled across sides.
			if(chatSideList.get(position) == CHAT_SIDE.USER)
			{
				holder.layoutCharacterBubble.setVisibility(View.VISIBLE);
				holder.layoutCojiBubble.setVisibility(View.GONE);
				holder.imgCharacterIcon.setVisibility(View.VISIBLE);
				holder.imgCojiIcon.setVisibility(View.GONE);
				holder.tvMessage.setText(getItem(position));
			}else
			{
				holder.layoutCharacterBubble.setVisibility(View.GONE);
				holder.layoutCojiBubble.setVisibility(View.VISIBLE);
				holder.imgCharacterIcon.setVisibility(View.GONE);
				holder.imgCojiIcon.setVisibility(View.VISIBLE);
				holder.tvMessageCoji.setText(getItem(position));
			}
		}

		return row;
	}
	
	public void addChatSide(CHAT_SIDE chatSide)
	{
		chatSideList.add(chatSide);
	}

	class ViewHolder {
		LinearLayout layoutCharacterBubble;
		LinearLayout layoutCojiBubble;
		ImageView imgCharacterIcon;
		ImageView imgCojiIcon;
		TextView tvMessage;
		TextView tvMessageCoji;
		
	}

}
