/*
 * Drives a sequence-matching row: data holds the expected icon index for each slot, and the caller
 * reports the player's picks through matchData. Each slot's frame shows ready, current or done
 * based on currentPosition, and its icon comes from the pick list. A new pick is checked inside
 * getView the next time that slot is bound. The check fires the correct, wrong or finish callback,
 * and on a correct pick it also advances currentPosition and redraws.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyvetro.coji.R;

import java.util.ArrayList;

public class SequenceAdapter extends ArrayAdapter<Integer> {
	private Integer[] data = null;
	private int currentPosition = -1;
	private int matchPosition = -1;
	private boolean isClickedIcon =  false;
	
	private ArrayList<Integer> matchList;
	
	private OnSequenceIconClickedListener sequenceIconClickedListener;
	
	public interface OnSequenceIconClickedListener {
		public void correctSequence();
		public void wrongSequence();
		public void finishSequence();
	}
	
	public SequenceAdapter(Context context, Integer[] data) {
		super(context, R.layout.sequence_item, data);
		this.data = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = View.inflate(getContext(), R.layout.sequence_item, null);
			holder = new ViewHolder();
			holder.imgBg = (ImageView)v.findViewById(R.id.img_bg);
			holder.imgIcon = (ImageView) v.findViewById(R.id.img_icon);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		// Slots after currentPosition draw as ready, slots before it as correct, and the slot
		// equal to it as the current frame. With currentPosition -1, every slot is ready.
		if (position > currentPosition) {
			holder.imgBg.setImageResource(R.drawable.frame_ready);
		} else if (position < currentPosition) {
			holder.imgBg.setImageResource(R.drawable.frame_correct);
		} else {
			holder.imgBg.setImageResource(R.drawable.frame_emtry);
		}
		
		if (matchList != null && matchList.size() > position) {
			int currentIndex = matchList.get(position);
			switch (currentIndex) {
			case 0:
				holder.imgIcon.setImageResource(R.drawable.emoji_1f437);
				break;
			case 1:
				holder.imgIcon.setImageResource(R.drawable.emoji_1f40c);
				break;
			case 2:
				holder.imgIcon.setImageResource(R.drawable.emoji_1f433);
				break;
			case 3:
				holder.imgIcon.setImageResource(R.drawable.emoji_1f981);
				break;
			default:
				holder.imgIcon.setImageDrawable(null);
				break;
			}
			
			// Example: data {2,0,3} and picks [2,0] give matchPosition 1. data[1] is 0, which
			// equals the pick and is not the last slot, so correctSequence fires and
			// currentPosition advances. The flag is cleared first so that a redraw does not judge
			// the same pick twice.
			if (isClickedIcon && position == matchPosition && data[position] != null && sequenceIconClickedListener != null) {
				isClickedIcon = false;
				int sequence = data[position].intValue();
				if (sequence == currentIndex) {
					if (matchPosition == getCount() - 1) {
						sequenceIconClickedListener.finishSequence();
						holder.imgBg.setImageResource(R.drawable.frame_correct);
					} else {
						sequenceIconClickedListener.correctSequence();
						holder.imgBg.setImageResource(R.drawable.frame_correct);
						currentPosition++;
						notifyDataSetChanged();
					}
				} else {
					sequenceIconClickedListener.wrongSequence();
					holder.imgBg.setImageResource(R.drawable.frame_wrong);
				}
			}
		} else {
			holder.imgIcon.setImageDrawable(null);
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

	public void initData(Integer[] data) {
		this.data = data;
		this.currentPosition = -1;
		this.matchPosition = -1;
		this.isClickedIcon = false;
		this.matchList = null;
	}
	
	public void setData(Integer[] data) {
		this.data = data;
		this.currentPosition = 0;
	}
	
	/**
	 * Does not redraw; the caller must trigger a rebind, such as notifyDataSetChanged, for the new
	 * pick to be judged.
	 */
	public void matchData(ArrayList<Integer> matchList) {
		this.matchList = matchList;
		this.matchPosition = matchList.size() - 1;
		this.isClickedIcon = true;
	}
	
	public void setSequenceIconClickedListener(OnSequenceIconClickedListener listener) {
		this.sequenceIconClickedListener = listener;
	}
}
