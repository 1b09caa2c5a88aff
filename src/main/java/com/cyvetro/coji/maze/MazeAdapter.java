/*
 * Draws a fixed 8-by-6 maze board, one cell per position, in an adapter-backed grid. For each
 * position, getResourceName looks up the cell's name in the row lists from setData. The theme map
 * turns that name into a drawable file, which is decoded, rotated by the direction
 * MazeResourceUtils reads from the name, and set as the cell background. The first getView
 * measures the raw cell image width, and overlays from setOverlay are then sized against it,
 * except at positions listed in the tool list. setData must supply the theme map before the first
 * getView, because getResourceId reads it without a null check.
 */
package com.cyvetro.coji.maze;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;

public class MazeAdapter extends ArrayAdapter<Integer> {
    public enum Direction {ROTATE_LEFT, ROTATE_RIGHT, ROTATE_RIGHT_180, NONE}

    /**
     * With 8 columns and 6 rows, getCount is 48 whatever the loaded map holds; rows or columns
     * missing from the data still get cells.
     */
    private final int COLUMN_MAX = 8;
    private final int ROW_MAX = 6;


    private  Context context;

    /**
     * Cell size in pixels set by rescaleGrid; while either is 0, getView keeps the layout's own
     * size for the icon.
     */
    private int gridWidth = 0;
    private int gridHeight = 0;
    /**
     * Intrinsic pixel width of the first cell image bound, measured once and used as the numerator
     * of overlayScaleRatio.
     */
    private int intGridWidth;

    private boolean isGetGridWidth = false;
    private int intOverlayWidth;
    private boolean isGetOverlayWidth = false;
    /**
     * Ratio of cell image width to overlay image width, computed from the first overlay shown and
     * reused for every later overlay.
     */
    private float overlayScaleRatio;
    private boolean isShowAllOverlay = true;

    private List<MazeData.Map.Overlay> overlayList;
    private List<List<MazeData.Map.MapChild>> mapChildList;

    private List<Integer> toolList;

    private HashMap<String, String> themeMap;

    public MazeAdapter(Context context) {
        super(context, R.layout.mazeicon_item);
        this.context = context;
    }

    class ViewHolder {
        ImageView icon;
        ImageView overlay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.mazeicon_item, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.img_maze_grid);
            holder.overlay = (ImageView) v.findViewById(R.id.img_maze_overlay);

            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();


        // Position to name to rotation and drawable id; the bitmap is decoded again on every bind,
        // including recycled views.
        String resourceName = this.getResourceName(position);
        Direction direction = MazeResourceUtils.getDirection(resourceName);
        int resourceId = getResourceId(resourceName);
        holder.icon.setBackground(getBitmapDrawable(resourceId, direction));

        // Get original image width and update Overlay
        if (!isGetGridWidth) {
            // The flag is set before updateOverlay so that its isGetGridWidth check passes; a
            // refresh then redraws cells bound before the width was known.
            isGetGridWidth = true;
            intGridWidth = ImageUtils.getResourceImageWidth(context, resourceId);
            this.updateOverlay();
        }

        // Add overlay
        if (overlayList != null && isGetGridWidth) {
            addOverlay(position, holder.overlay);
        }

        // Update grid layout
        if (gridWidth > 0 && gridHeight > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            params.width = gridWidth;
            params.height = gridHeight;
            holder.icon.setLayoutParams(params);
        }

        return v;
    }

    @Override
    public int getCount() {
        return COLUMN_MAX * ROW_MAX;
    }

    /**
     * Stores the new cell size and rebinds every visible cell so getView applies it to icons and
     * overlays.
     */
    public void rescaleGrid(int width, int height) {
        gridWidth = width;
        gridHeight = height;

        notifyDataSetChanged();
    }

    public void setData(List<List<MazeData.Map.MapChild>> mapChildList, HashMap<String, String> themeMap) {
        this.mapChildList = mapChildList;
        this.themeMap = themeMap;
    }

    public void setOverlay(List<MazeData.Map.Overlay> overlayList) {
        this.overlayList = overlayList;
        // If the grid width is not yet measured, this does nothing, and the first getView triggers
        // the refresh instead.
        updateOverlay();
    }

    public void setToolList(List<Integer> toolList) {
        this.toolList = toolList;
    }

    public void showAllOverlay() {
        this.isShowAllOverlay = true;
    }

    public String getResourceName(int position) {
        // Row-major split, e.g. position 13 gives row 13 / 8 = 1 and column 13 - 8 = 5.
        int currentRow = position / this.COLUMN_MAX;
        int currentColumn = position - currentRow * this.COLUMN_MAX;

        // Any missing row, column, child or name falls through to the empty string instead of
        // throwing.
        if (mapChildList != null && mapChildList.size() > currentRow) {
            List<MazeData.Map.MapChild> rowList = mapChildList.get(currentRow);
            if (rowList != null && rowList.size() > currentColumn) {
                MazeData.Map.MapChild mapChild = rowList.get(currentColumn);
                if (mapChild != null) {
                    String name = mapChild.getName();
                    if (name != null) {
                        return name;
                    }
                }
            }
        }

        return "";
    }

    public String getResourceNameTempFlip(int position) {
        return MazeResourceUtils.getTempFlipName(this.getResourceName(position));
    }

    private int getResourceId(String itemName) {
        // The theme map's file name loses its ".png" suffix to become a drawable resource name;
        // getIdentifier returns 0 when no such drawable exists.
        String resourceName = themeMap.get(itemName).replace(".png", "");
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    private BitmapDrawable getBitmapDrawable(int resourceId, Direction direction) {
        return new BitmapDrawable(context.getResources(), flipImage(BitmapFactory.decodeResource(context.getResources(), resourceId), direction));
    }

    private void updateOverlay() {
        // Refreshes only once both the overlays and the measured grid width exist, whichever
        // arrives second.
        if (overlayList != null && isGetGridWidth) {
            this.notifyDataSetChanged();
        }
    }

    private void addOverlay(int position, ImageView imgOverlay) {
        // Hidden first because recycled views may still be visible from an earlier position.
        imgOverlay.setVisibility(View.GONE);
        for (MazeData.Map.Overlay overlay : overlayList) {
            // Only the first overlay matching the position is used; positions in toolList keep it
            // hidden.
            if (position == overlay.getGridPosition()) {
                if (toolList != null && toolList.contains(position)) {
                    imgOverlay.setVisibility(View.GONE);
                } else {
                    imgOverlay.setVisibility(View.VISIBLE);
                    scaleOverlay(overlay, imgOverlay);
                }
                break;
            }
        }
    }

    private void scaleOverlay(MazeData.Map.Overlay overlay, ImageView imgOverlay) {
        //Draw and scale overlay image
        int resourceId = context.getResources().getIdentifier(overlay.filename.replace(".png", ""), "drawable", context.getPackageName());
        imgOverlay.setBackgroundResource(resourceId);

        // Get original image width and update Overlay
        if (!isGetOverlayWidth) {
            isGetOverlayWidth = true;
            intOverlayWidth = ImageUtils.getResourceImageWidth(context, resourceId);
            // Get Overlay scale ratio
            overlayScaleRatio = (float) intGridWidth/intOverlayWidth;
       
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgOverlay.getLayoutParams();
        // E.g. a 200 px cell image and 100 px overlay give ratio 2.0, so with gridWidth 120 the
        // overlay is 60 px wide.
        params.width = (int)(gridWidth / overlayScaleRatio);
        params.height = (int)(gridHeight / overlayScaleRatio);
        imgOverlay.setLayoutParams(params);
    }

    /**
     * Rotates about the origin; createBitmap then recomputes the bounds, so a 90-degree turn swaps
     * width and height, and filtering is on.
     */
    private Bitmap flipImage(Bitmap src, Direction type) {
        // create new matrix object
        Matrix matrix = new Matrix();

        if (type == Direction.ROTATE_LEFT) {
            matrix.postRotate(-90f);
        } else if (type == Direction.ROTATE_RIGHT) {
            matrix.postRotate(90f);
        } else if (type == Direction.ROTATE_RIGHT_180) {
            matrix.postRotate(180f);
        } else {
            // NONE, or any unlisted direction, yields a bitmap of the full source bounds without a
            // transform.
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
