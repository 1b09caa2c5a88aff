/*
 * Shows the stage grid for one difficulty group and opens a chosen stage after a one-second pause.
 * The constructor stores the group index. onCreateView uses it to pull that group's stage list
 * from MazeManager and hands the list, the index and the saved stage number to MazeLevelAdapter,
 * which reports taps back through selected. selected asks MazeManager to load the stage, then
 * posts a delayed check on the fragment's Handler that either opens MacroMazeFragment or shows a
 * toast. onDestroyView clears that Handler, so a pending check is dropped with the view.
 */
package com.cyvetro.coji.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvetro.coji.R;
import com.cyvetro.coji.maze.MazeLevelAdapter;
import com.cyvetro.coji.maze.MazeLevelData;
import com.cyvetro.coji.maze.MazeManager;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.Settings;

import java.util.List;

/**
 * Lint's check for a public no-argument fragment constructor is suppressed, since the only
 * constructor here takes the group index.
 */
@SuppressLint("ValidFragment")
public class MacroMazeStageFragment extends CojiRobotBaseFragment implements View.OnClickListener, MazeLevelAdapter.OnMazeLevelClickedListener {

    /**
     * Created anew in each onCreateView; it posts the delayed open in selected and is cleared in
     * onDestroyView.
     */
    private Handler handler;

    private LinearLayout layoutLevelSelection;

    private DimmableButton btnQuestion;
    private DimmableButton btnHome;

    private GridView gridViewLevel;

    private MazeLevelAdapter mazeLevelAdapter;

    private View view;

    private List<MazeLevelData.Data> mazeLevelDataList;

    /**
     * Zero-based difficulty group from MacroMazeLevelFragment, Easy 0 to Level5 4; only the
     * constructor sets it.
     */
    private int dataIndex;

    public MacroMazeStageFragment(int index) {
        super(R.layout.fragment_macro_maze_stage);

        dataIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);

            handler = new Handler();

            btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question);
            btnHome = (DimmableButton) view.findViewById(R.id.btn_home);

            layoutLevelSelection = (LinearLayout) view.findViewById(R.id.layout_level_selection);
            gridViewLevel = (GridView) view.findViewById(R.id.grid_view_level);

            // get(dataIndex) runs before any check, so dataIndex must be a valid position in
            // MazeManager's group list.
            mazeLevelDataList = MazeManager.getInstance().getMazeLevelDataList().get(dataIndex).getDataList();

            btnQuestion.setOnClickListener(this);
            btnHome.setOnClickListener(this);

            // The grid only gets an adapter when the group's stage list exists and holds more than
            // dataIndex entries; for dataIndex 2 that means at least three stages, otherwise the
            // grid stays empty.
            if ( mazeLevelDataList != null && mazeLevelDataList.size() > dataIndex ) {
                // The same saved stage that unlocks cards in MacroMazeLevelFragment goes to the
                // adapter together with the group index.
                int latestStage = Settings.getInteger(getFragmentActivity(), Settings.SETTINGS_MACRO_MAZE_STAGE);
                mazeLevelAdapter = new MazeLevelAdapter(getActivity(), mazeLevelDataList, dataIndex, latestStage);
                mazeLevelAdapter.setMazeLevelClickedListener(this);
                gridViewLevel.setAdapter(mazeLevelAdapter);
            }

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_home:
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
            break;
        case R.id.btn_question:
            Toast.makeText(getActivity(), "Question", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    /**
     * A stage tapped less than a second before the user left does not open.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handler is null when onCreateView returned early for a missing container.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void selected(final String levelData) {
        // Loading is requested now, but its result is only inspected after the delay, by checking
        // whether MazeManager holds maze data.
        MazeManager.getInstance().loadMazeData(getActivity(), levelData);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( MazeManager.getInstance().getMazeData() != null) {
                    // levelData, the string the adapter reported, is passed on to
                    // MacroMazeFragment; getFragmentActivity is reached statically through
                    // BaseViewFragment.
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new MacroMazeFragment(levelData), R.id.view_id_content, false);
                } else {
                    Toast.makeText(getActivity(), levelData + " is not exist." + levelData, Toast.LENGTH_SHORT).show();
                }
            }
        }, DELAY_ONE_SECOND);
    }
}
