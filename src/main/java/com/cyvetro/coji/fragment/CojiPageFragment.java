/*
 * Shows one selectable robot page and reports taps on its robot image to a listener. newInstance
 * packs the page index, screen size and name into the arguments bundle, and onCreate copies them
 * into fields. onCreateView wires the click that sends the stored index to whichever listener was
 * set through setCojiPageFragmentListener.
 */
package com.cyvetro.coji.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.coji.R;

public class CojiPageFragment extends Fragment {

	public static final String INDEX = "INDEX";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String COJI_NAME = "COJI_NAME";

    private RelativeLayout layoutCoji;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int index = 0;
    private String cojiName;

    private final float scaleFactorX = 1.2f;
    private final float scaleFactorY = 2;

    /**
     * This listener is not saved with the fragment state, so after the system recreates the
     * fragment it stays null until set again, and taps are ignored until then.
     */
    private CojiPageFragmentListener cojiPageFragmentListener;

    public interface CojiPageFragmentListener {
        void selectedCoji(int index);
    }

    /**
     * Bundle(1) is only an initial capacity; the bundle grows to hold all four entries.
     */
    public static final CojiPageFragment newInstance(int index, int screenWidth, int screenHeight, String cojiName) {
        CojiPageFragment f = new CojiPageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt(INDEX, index);
        bdl.putInt(SCREEN_WIDTH, screenWidth);
        bdl.putInt(SCREEN_HEIGHT, screenHeight);
        bdl.putString(COJI_NAME, cojiName);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, as when the fragment is constructed directly, the fields keep their
        // defaults of 0 and null.
        if(arguments != null) {
            index = getArguments().getInt(INDEX);
            screenWidth = getArguments().getInt(SCREEN_WIDTH);
            screenHeight = getArguments().getInt(SCREEN_HEIGHT);
            cojiName = getArguments().getString(COJI_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_coji, container, false);

        layoutCoji = (RelativeLayout) rootView.findViewById(R.id.layout_coji);

        ImageView imgRobot = (ImageView) rootView.findViewById(R.id.img_robot);
        imgRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cojiPageFragmentListener != null) {
                    // This sends the index read in onCreate, not a position looked up at click
                    // time.
                    cojiPageFragmentListener.selectedCoji(index);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scales layoutCoji so its laid-out size becomes half the screen height tall and that height
     * divided by 1.2 wide. With screenHeight 1200 the target is 500 wide by 600 tall, so layout
     * params of 250 by 300 give both scales 2.0. It needs layoutCoji to be set by onCreateView,
     * and it uses the params' width and height as pixel sizes.
     */
    private void rescaleView() {

        float itemHeight = screenHeight / scaleFactorY;
        float itemWidth = itemHeight / scaleFactorX;

        ViewGroup.LayoutParams column_params = layoutCoji.getLayoutParams();
        float ratioX = itemWidth / column_params.width;
        float ratioY = itemHeight / column_params.height;

        layoutCoji.setScaleX(ratioX);
        layoutCoji.setScaleY(ratioY);
    }

    public void setCojiPageFragmentListener(CojiPageFragmentListener cojiPageFragmentListener) {
        this.cojiPageFragmentListener = cojiPageFragmentListener;
    }

    /**
     * Reads the arguments directly instead of the cojiName field, so it works before onCreate has
     * run.
     */
    public String getCojiName() {
        return getArguments().getString(COJI_NAME);
    }
}
