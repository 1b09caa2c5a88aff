/*
 * Shows a level tile by inflating the stage_selection_item layout into this RelativeLayout. It
 * looks up three star images, sets the tile background from a drawable named after backgroundName
 * without ".png", and registers itself as the tile's click handler. A click on that tile passes
 * the stored levelData to the registered listener.
 */
package com.cyvetro.coji.maze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.AutoScaleImageView;
import com.cyvetro.coji.utils.AutoScaleView;

public class MazeLevelSelectionItemView extends RelativeLayout implements View.OnClickListener {
    private View view;
    private AutoScaleView levelSelectionItem;
    private AutoScaleImageView imgStar1;
    private AutoScaleImageView imgStar2;
    private AutoScaleImageView imgStar3;

    private MazeLevelSelectionItemViewListener mazeLevelSelectionItemViewListener;

    private String backgroundName;
    private String levelData;

    /**
     * Both fields are assigned before init, because init reads backgroundName.
     */
    public MazeLevelSelectionItemView(Context context, String backgroundName, String levelData) {
        super(context);
        this.backgroundName = backgroundName;
        this.levelData = levelData;
        init(context);
    }

    public void init(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this view.
        view = li.inflate(R.layout.stage_selection_item, this);

        imgStar1 = (AutoScaleImageView)view.findViewById(R.id.img_star1);
        imgStar2 = (AutoScaleImageView)view.findViewById(R.id.img_star2);
        imgStar3 = (AutoScaleImageView)view.findViewById(R.id.img_star3);

        levelSelectionItem = (AutoScaleView)view.findViewById(R.id.level_selection_item);
        // With a null backgroundName, no background or click handler is set, so the tile never
        // reports a selection.
        if (backgroundName != null) {
            int resourceId = context.getResources().getIdentifier(backgroundName.replace(".png", ""), "drawable", context.getPackageName());
            levelSelectionItem.setBackgroundResource(resourceId);
            levelSelectionItem.setOnClickListener(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View view) {
        // Only clicks from the tile whose background was set dispatch; other ids are ignored.
        switch (view.getId()) {
            case R.id.level_selection_item:
                // A listener not yet set means the click is dropped silently.
                if (mazeLevelSelectionItemViewListener != null) mazeLevelSelectionItemViewListener.selected(this.levelData);
                break;

            default:
                break;
        }
    }

    public void setMazeLevelSelectionItemViewListener(MazeLevelSelectionItemViewListener mazeLevelSelectionItemViewListener) {
        this.mazeLevelSelectionItemViewListener = mazeLevelSelectionItemViewListener;
    }

    public interface MazeLevelSelectionItemViewListener {
        void selected(String levelData);
    }
}
