/*
 * Backs a grid or list of drive icons from an array of drawable resource ids, drawing each icon
 * over a background that shows which one was last pressed. A press on a background image, when
 * enabled and a listener is set, reports the position, marks it as playing and redraws all items
 * so the on background moves to that position. resetIconBackground clears the playing mark, and
 * setEnabled controls whether presses are reported at all.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyvetro.coji.R;

public class DriveAdapter extends ArrayAdapter<Integer> {	
	private Integer[] data = null;
	private boolean isEnable = true;

	/**
	 * Together with playingPosition, this picks the one item drawn with the on background; when
	 * false, every item shows the off background.
	 */
	private boolean isPlayingAnimation = false;
	private int playingPosition = 0;

	private OnDriveIconClickedListener driveIconClickedListener;
	
	public interface OnDriveIconClickedListener {
		public void onDriveIconClicked(int iconNum);
	}
	
	public DriveAdapter(Context context, Integer[] data) {
		super(context, R.layout.emojicon_item, data);
		this.data = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = View.inflate(getContext(), R.layout.driveicon_item, null);
			holder = new ViewHolder();
			holder.imgBg = (ImageView)v.findViewById(R.id.img_bg);
			holder.imgIcon = (ImageView) v.findViewById(R.id.img_icon);
			v.setTag(holder);
		}
		
		Integer icon = data[position];
		
		holder = (ViewHolder) v.getTag();
		holder.imgIcon.setImageResource(icon);
		// The listener is reattached on every bind so that a recycled view reports its current
		// position, not the one it was first created for.
		holder.imgBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEnable && driveIconClickedListener != null) {
					driveIconClickedListener.onDriveIconClicked(position);
					isPlayingAnimation = true;
					playingPosition = position;
					notifyDataSetChanged();
				}
			}
		});
		
		if (isPlayingAnimation && position == playingPosition) {
			holder.imgBg.setImageResource(R.drawable.btn_icon_on);
		} else {
			holder.imgBg.setImageResource(R.drawable.btn_icon_off);
		}
		
		return v;
	}

	class ViewHolder {
		ImageView imgBg;
		ImageView imgIcon;
	}
	
	@Override
	public int getCount() {
		return data != null ? data.length : 0;
	}

	public void setEnabled(boolean isEnable) {
		this.isEnable = isEnable;
	}
	
	public void resetIconBackground() {
		isPlayingAnimation = false;
		notifyDataSetChanged();
	}
	
	public void setDriveIconClickedListener(
			OnDriveIconClickedListener listener) {
		this.driveIconClickedListener = listener;
	}
}
