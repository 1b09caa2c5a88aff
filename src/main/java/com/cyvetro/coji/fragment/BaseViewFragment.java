/*
 * Base fragment that inflates a layout and scales its views by Settings.scaleRatio. On view
 * creation it records the display size and queues eligible descendants through
 * autoResizeToChildView. It then posts resizeAction to the view's message queue, so the queue is
 * processed after the view has been returned. resizeAction multiplies each queued view's measured
 * width and height and its margins by the ratio; for text views, EditText and DimmableButton it
 * also scales padding or text size. It then empties the queue. autoResizeViewAfterFragmentCreate
 * runs the same pass on demand, measuring the group first. The activity of the last created view
 * and a game-mode flag live in static fields that all subclasses share.
 */
package com.cyvetro.coji.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.Settings;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public abstract class BaseViewFragment extends Fragment {

    /**
     * Display size filled in onCreateView; autoResizeViewAfterFragmentCreate uses it as the
     * AT_MOST bound for a group not yet laid out, so it needs onCreateView to have run.
     */
    protected Rect viewRect;
    /**
     * Views waiting for resizeAction. Nothing is added while scaleRatio is 1, and the list is
     * cleared after each pass. A view added twice before a pass is scaled twice, since duplicates
     * are kept.
     */
    private ArrayList<View> pendingResizeViewList = new ArrayList<View>();
    protected final int DELAY_POINT_TWO_SECOND = 200;
    protected final int DELAY_HALF_SECOND = 500;
    protected final int DELAY_ONE_SECOND = 1000;
    protected final int DELAY_ONE_POINT_HALF_SECOND = 1500;

    /**
     * Static, so it holds the activity from the most recently created view and is shared by every
     * instance.
     */
    public static FragmentActivity activity;

    /**
     * Layout resource to inflate; -1 selects the base Fragment view instead.
     */
    private int layoutId;
    /**
     * Static, so one game-mode value is shared by all fragments through the accessors above.
     */
    public static boolean isGameModeEnable;

    public BaseViewFragment() {

    }
    

    public static FragmentActivity getFragmentActivity(){
    	return activity;
    }
    
    public static void setIsGameModeEnable(boolean isEnable){
    	isGameModeEnable = isEnable;
    }
    
    public static boolean isGameModeEnable(){
    	return isGameModeEnable;
    }
    
    
    
    
    /**
     * Logs under a tag made of the class name and the layout id, e.g. ending in ":-1" for the
     * default view.
     */
    public BaseViewFragment(int layoutId) {
        super();
        
        this.layoutId = layoutId;
        Log.i(BaseViewFragment.class.getName()  + ":" + layoutId,"constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment has no place in a view hierarchy, so no view is built
        // and nothing is queued.
        if (container == null) {
            return null;
        }
        viewRect = new Rect();
        
    	// The shared activity is only replaced when attached; otherwise the one saved by an
    	// earlier fragment supplies the display size.
    	if(getActivity()!=null){
			activity = getActivity();
		}
		// Fills viewRect with the display area in pixels, e.g. 1080x1920, for later measure
		// bounds.
		activity.getWindowManager().getDefaultDisplay().getRectSize(viewRect);

        // a layoutId of -1 falls back to super.onCreateView
        // Create layout, store the result into a new View v
        View v = (layoutId == -1) ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(layoutId, container, false);
        // The fallback may give no view, and then there is nothing to resize.
        if (v == null) {
            return null;
        }

        // run the queued resizing once the view is attached
        v.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, after onCreateView has returned; the scaling uses
                // whatever measured sizes the queued views have by then.
                resizeAction();
            }
        });

        // Queues the views now, before the posted run. The cast throws ClassCastException if the
        // root view is not a ViewGroup.
        autoResizeToChildView((ViewGroup) v);

        // finally return v back for actually rendering on screen
        return v;
    }

    /**
     * Classes are matched exactly with getClass().equals, so subclasses take other branches. A
     * Button is not TextView.class and goes to the generic branch. All results are cast to int,
     * which truncates: a margin of 7 at ratio 1.5 becomes 10, not 10.5.
     */
    public void resizeAction() {
        for (View v : pendingResizeViewList) {
            // Plain TextView and MagicTextView get size, margins and padding scaled here and text
            // size scaled further down.
            if (v.getClass().equals(TextView.class) || v.getClass().equals(MagicTextView.class)) {
                TextView textView = (TextView) v;
                // Params of any other class are set back unchanged.
                LayoutParams layoutParams = textView.getLayoutParams();
                if (textView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)) {
                    // Width and height come from the measured size, not the current params, so a
                    // view measured at 0 gets 0. For example, 200x48 measured at ratio 1.5 becomes
                    // 300x72.
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                } else if (textView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)) {
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = (int) (((LinearLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = (int) (((LinearLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).topMargin = (int) (((LinearLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).bottomMargin = (int) (((LinearLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                } else if (textView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)) {
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).leftMargin = (int) (((FrameLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).rightMargin = (int) (((FrameLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).topMargin = (int) (((FrameLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = (int) (((FrameLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                }
                // Padding is scaled whatever the params class is, so a TextView in another
                // container still gets scaled padding.
                textView.setPadding((int) (textView.getPaddingLeft() * Settings.scaleRatio), (int) (textView.getPaddingTop() * Settings.scaleRatio), (int) (textView.getPaddingRight() * Settings.scaleRatio), (int) (textView.getPaddingBottom() * Settings.scaleRatio));
                textView.setLayoutParams(layoutParams);
            } else if (v.getClass().equals(EditText.class)) {
                EditText editTextView = (EditText) v;
                // getTextSize is in pixels while setTextSize takes sp, so dividing by density
                // converts back. For example, 32px at density 2 and ratio 1.5 gives 24sp, which is
                // 48px when the font scale is 1.
                editTextView.setTextSize(editTextView.getTextSize() * Settings.scaleRatio / Settings.density);

                LayoutParams layoutParams = editTextView.getLayoutParams();
                if (editTextView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)) {
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = (int) (((RelativeLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                } else if (editTextView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)) {
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = (int) (((LinearLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = (int) (((LinearLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).topMargin = (int) (((LinearLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((LinearLayout.LayoutParams) layoutParams).bottomMargin = (int) (((LinearLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                } else if (editTextView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)) {
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).leftMargin = (int) (((FrameLayout.LayoutParams) layoutParams).leftMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).rightMargin = (int) (((FrameLayout.LayoutParams) layoutParams).rightMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).topMargin = (int) (((FrameLayout.LayoutParams) layoutParams).topMargin * Settings.scaleRatio);
                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = (int) (((FrameLayout.LayoutParams) layoutParams).bottomMargin * Settings.scaleRatio);
                }
                editTextView.setLayoutParams(layoutParams);
            } else {
                // Any other view, containers included, gets only size and margins here. Params of
                // other classes, such as those of ListView children, are left unchanged.
                if (v.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin * Settings.scaleRatio);
                    layoutParams.rightMargin = (int) (layoutParams.rightMargin * Settings.scaleRatio);
                    layoutParams.topMargin = (int) (layoutParams.topMargin * Settings.scaleRatio);
                    layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * Settings.scaleRatio);

                    v.setLayoutParams(layoutParams);
                } else if (v.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin * Settings.scaleRatio);
                    layoutParams.rightMargin = (int) (layoutParams.rightMargin * Settings.scaleRatio);
                    layoutParams.topMargin = (int) (layoutParams.topMargin * Settings.scaleRatio);
                    layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * Settings.scaleRatio);

                    v.setLayoutParams(layoutParams);
                } else if (v.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
                    layoutParams.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin * Settings.scaleRatio);
                    layoutParams.rightMargin = (int) (layoutParams.rightMargin * Settings.scaleRatio);
                    layoutParams.topMargin = (int) (layoutParams.topMargin * Settings.scaleRatio);
                    layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * Settings.scaleRatio);

                    v.setLayoutParams(layoutParams);
                }
            }


            // scale text size of DimmableButton and plain text views
            if (v.getClass().equals(DimmableButton.class)) {
                DimmableButton btnButton = (DimmableButton) v;
                // DimmableButton took the generic branch above for size and margins; this adds
                // scaled padding and text size with the same px-to-sp conversion.
                btnButton.setPadding((int) (btnButton.getPaddingLeft() * Settings.scaleRatio), (int) (btnButton.getPaddingTop() * Settings.scaleRatio), (int) (btnButton.getPaddingRight() * Settings.scaleRatio), (int) (btnButton.getPaddingBottom() * Settings.scaleRatio));
                btnButton.setTextSize(btnButton.getTextSize() * Settings.scaleRatio / Settings.density);

            } else if (v.getClass().equals(TextView.class) || v.getClass().equals(MagicTextView.class)) {
                TextView textView = (TextView) v;
                // The text size for the TextView branch is scaled here, with the same conversion
                // as EditText.
                textView.setTextSize(textView.getTextSize() * Settings.scaleRatio / Settings.density);
            }

        }
        // Emptying the queue keeps a later autoResizeViewAfterFragmentCreate call from scaling
        // these views a second time.
        pendingResizeViewList.clear();
    }

    /**
     * Walks direct children. It recurses only into containers whose exact class is LinearLayout,
     * RelativeLayout, FrameLayout or ListView. Children of any other ViewGroup, e.g. a ScrollView,
     * are not queued, though the container itself is.
     */
    public void autoResizeToChildView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v.getTag() != null) {
                // A child tagged with the string "ignore_scaling" is skipped together with its
                // whole subtree; any other tag value is handled like no tag.
                if (!((v.getTag()).equals("ignore_scaling"))) {
                    addViewToAutoResizeMachine(v);
                    // descend into container views
                    if (v.getClass().equals(LinearLayout.class) ||
                            v.getClass().equals(RelativeLayout.class) ||
                            v.getClass().equals(FrameLayout.class) ||
                            v.getClass().equals(ListView.class)) {
                        autoResizeToChildView((ViewGroup) v);
                    }
                }
            } else {
                // untagged views are always queued for resizing
                addViewToAutoResizeMachine(v);
                if (v.getClass().equals(LinearLayout.class) ||
                        v.getClass().equals(RelativeLayout.class) ||
                        v.getClass().equals(FrameLayout.class) ||
                        v.getClass().equals(ListView.class)) {
                    autoResizeToChildView((ViewGroup) v);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the base Fragment gets no saved state to
        // restore.
        super.onCreate(null);
    }

    /**
     * With scaleRatio exactly 1 nothing is queued, so a later pass changes no view; a null view is
     * ignored.
     */
    public void addViewToAutoResizeMachine(View v) {
        if (v == null) {
            return;
        } else if (Settings.scaleRatio != 1) {
            pendingResizeViewList.add(v);
        }
        return;
    }

    /**
     * Measures the group before walking it so that the measured sizes are set when resizeAction
     * runs synchronously at the end. A group already laid out is measured at its exact current
     * size; otherwise it is measured up to the display size in viewRect.
     */
    public void autoResizeViewAfterFragmentCreate(ViewGroup viewGroup) {
        // Placeholders; both specs are always replaced below.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (viewGroup.getWidth() > 0) {
            wSpec = MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), MeasureSpec.EXACTLY);
        } else {
            // Not laid out yet: at most the screen's size.
            wSpec = MeasureSpec.makeMeasureSpec(viewRect.width()
                    , MeasureSpec.AT_MOST);
        }

        if (viewGroup.getHeight() > 0) {
            hSpec = MeasureSpec.makeMeasureSpec(viewGroup.getHeight(),
                    MeasureSpec.EXACTLY);
        } else {
            hSpec = MeasureSpec.makeMeasureSpec(
                    viewRect.height(), MeasureSpec.AT_MOST);
        }
        try {
            viewGroup.measure(wSpec, hSpec);
        } catch (NullPointerException e) {
            // view has no usable layout params: give it wrap-content ones and measure again
            viewGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The retry after setting wrap-content params is not caught, so a second exception
            // reaches the caller.
            viewGroup.measure(wSpec, hSpec);
        }

        //list all child view in a cluster
        autoResizeToChildView(viewGroup);
        //resize all above view
        resizeAction();
    }

}
