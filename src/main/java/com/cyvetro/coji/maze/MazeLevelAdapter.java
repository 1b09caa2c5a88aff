/*
 * Binds one button per level entry, numbered from 1, and unlocks it when latestStage reaches
 * currentLevel * 10 + position. Unlocked buttons are enabled, show the "off" image and their
 * layout. Locked ones show the lock image, are disabled and hide the layout. A touch listener
 * swaps between the pressed and unpressed images and always returns false, so the click listener
 * still runs. The click listener passes the entry's level data to the listener that is registered
 * at click time.
 */
package com.cyvetro.coji.maze;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.coji.R;

import java.util.List;

public class MazeLevelAdapter extends ArrayAdapter<MazeLevelData.Data> {
    /**
     * Same list handed to the ArrayAdapter super constructor; getView and getCount read it
     * directly.
     */
    private List<MazeLevelData.Data> dataList;
    private int currentLevel;
    private int latestStage;
    private OnMazeLevelClickedListener mazeLevelClickedListener;

    public interface OnMazeLevelClickedListener {
        void selected(String levelData);
    }

    class ViewHolder {
        RelativeLayout layoutLv;
        Button btnLv;
        ImageView imgLv;
        TextView tvLv;
    }

    public MazeLevelAdapter(Context context, List<MazeLevelData.Data> dataList, int currentLevel, int latestStage) {
        super(context, R.layout.level_selection_item, dataList);
        this.dataList = dataList;
        this.currentLevel = currentLevel;
        this.latestStage = latestStage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.level_selection_item, null);
            ViewHolder holder = new ViewHolder();
            holder.layoutLv = (RelativeLayout) v.findViewById(R.id.layout_lv);
            holder.btnLv = (Button) v.findViewById(R.id.btn_lv);
            holder.imgLv = (ImageView) v.findViewById(R.id.img_lv);
            holder.tvLv = (TextView) v.findViewById(R.id.tv_lv);

            v.setTag(holder);
        }

        final MazeLevelData.Data data = dataList.get(position);

        boolean isUnlockStage;
        // E.g. currentLevel 1 and position 3 need latestStage of at least 13; with currentLevel 0,
        // position 0 needs only latestStage 0.
        if (latestStage >= currentLevel * 10 + position) {
            isUnlockStage = true;
        } else {
            isUnlockStage = false;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();
        holder.tvLv.setText(String.valueOf(position + 1));

        if (isUnlockStage) {
            holder.btnLv.setBackgroundResource(R.drawable.btn_lv_off);
            holder.btnLv.setEnabled(true);
            holder.layoutLv.setVisibility(View.VISIBLE);
        } else {
            holder.btnLv.setBackgroundResource(R.drawable.btn_lv_lock);
            holder.btnLv.setEnabled(false);
            holder.layoutLv.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind, so a recycled button never keeps handlers tied to
        // its previous position.
        holder.btnLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Locked buttons get no pressed image; returning false in every branch leaves the
                // event for the click handling.
                if (!view.isEnabled() || !view.isClickable()) return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.btn_lv_on);
                    view.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.btn_lv_off);
                    view.invalidate();
                }

                return false;
            }
        });

        holder.btnLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is captured per bind, so the callback reports the entry at this position
                // when the view was bound.
                if (mazeLevelClickedListener != null && data != null) {
                    mazeLevelClickedListener.selected(data.getLevelData());
                }
            }
        });

        return v;
    }

    @Override
    public int getCount() {
        // A null list shows no items.
        return dataList != null ? dataList.size() : 0;
    }

    private boolean isEnable = true;

    /**
     * Read when a click happens, so it may be set or changed after the views are bound.
     */
    public void setMazeLevelClickedListener(OnMazeLevelClickedListener listener) {
        this.mazeLevelClickedListener = listener;
    }
}
