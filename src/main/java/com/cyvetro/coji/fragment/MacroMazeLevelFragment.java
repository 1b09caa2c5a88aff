/*
 * Builds the Macro Maze difficulty picker: five cards, of which only as many are enabled as the
 * player's saved Macro Maze stage allows. onCreateView reads that stage from Settings and turns it
 * into an unlock count. For each unlocked card it swaps in the lit background and attaches this
 * fragment as click listener. onClick then maps each card id to a MacroMazeStageFragment built
 * with a zero-based index from 0 to 4, which that fragment uses to pick its entry in MazeManager's
 * level list. Home returns to the main menu and Question shows a toast.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvetro.coji.R;
import com.cyvetro.coji.maze.MazeLevelData;
import com.cyvetro.coji.maze.MazeManager;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.Settings;

import java.util.List;

public class MacroMazeLevelFragment extends CojiRobotBaseFragment implements View.OnClickListener {

    /**
     * Refreshed from the MazeManager singleton each time the view is built.
     */
    private List<MazeLevelData> mazeLevelDataList;

    private DimmableButton btnQuestion;
    private DimmableButton btnHome;

    /**
     * Difficulty cards in order; their zero-based position, Easy 0 through Level5 4, is the index
     * onClick passes to MacroMazeStageFragment.
     */
    private DimmableButton btnEasy;
    private DimmableButton btnNormal;
    private DimmableButton btnHard;
    private DimmableButton btnLevel4;
    private DimmableButton btnLevel5;

    /**
     * Root returned by the base class's onCreateView; every findViewById lookup below runs against
     * it.
     */
    private View view;

    public MacroMazeLevelFragment() {
        super(R.layout.fragment_macro_maze_level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container nothing is built, every button field stays null and no
        // listener is attached.
        if (container == null) {
            return null;
        } else {
            // The root comes from the base class, which received the layout id through the
            // constructor.
            view = super.onCreateView(inflater, container, savedInstanceState);

            btnQuestion = (DimmableButton) view.findViewById(R.id.btn_question);
            btnHome = (DimmableButton) view.findViewById(R.id.btn_home);

            btnEasy = (DimmableButton) view.findViewById(R.id.btn_easy);
            btnNormal = (DimmableButton) view.findViewById(R.id.btn_normal);
            btnHard = (DimmableButton) view.findViewById(R.id.btn_hard);
            btnLevel4 = (DimmableButton) view.findViewById(R.id.btn_level4);
            btnLevel5 = (DimmableButton) view.findViewById(R.id.btn_level5);

            mazeLevelDataList = MazeManager.getInstance().getMazeLevelDataList();

            btnQuestion.setOnClickListener(this);
            btnHome.setOnClickListener(this);

            // Easy is clickable whatever the saved stage; the other cards get a listener only
            // inside the switch below, so a locked card ignores taps.
            btnEasy.setOnClickListener(this);

            // The highest Macro Maze stage saved in Settings; MacroMazeStageFragment reads the
            // same key for its stage grid.
            int latestStage = Settings.getInteger(getFragmentActivity(), Settings.SETTINGS_MACRO_MAZE_STAGE);
            // Integer division by ten gives the number of extra cards to unlock. For example, 27 /
            // 10 = 2 unlocks Normal and Hard, anything from 0 to 9 gives 0, and 40 or more unlocks all.
            int unlockLevel = Math.min(latestStage / 10, 4);
            // Each case sets all four upper backgrounds, lit for unlocked cards and _off for
            // locked ones, so every card shows its state explicitly; a negative saved stage also
            // falls to default because its quotient is zero or below.
            switch (unlockLevel) {
            case 1:
                btnNormal.setBackgroundResource(R.drawable.card_level2);
                btnHard.setBackgroundResource(R.drawable.card_level3_off);
                btnLevel4.setBackgroundResource(R.drawable.card_level4_off);
                btnLevel5.setBackgroundResource(R.drawable.card_level5_off);

                btnNormal.setOnClickListener(this);
                break;
            case 2:
                btnNormal.setBackgroundResource(R.drawable.card_level2);
                btnHard.setBackgroundResource(R.drawable.card_level3);
                btnLevel4.setBackgroundResource(R.drawable.card_level4_off);
                btnLevel5.setBackgroundResource(R.drawable.card_level5_off);

                btnNormal.setOnClickListener(this);
                btnHard.setOnClickListener(this);
                break;
            // For example, a saved stage of 35 gives 3: Normal, Hard and Level4 become lit and
            // clickable, while Level5 stays off.
            case 3:
                btnNormal.setBackgroundResource(R.drawable.card_level2);
                btnHard.setBackgroundResource(R.drawable.card_level3);
                btnLevel4.setBackgroundResource(R.drawable.card_level4);
                btnLevel5.setBackgroundResource(R.drawable.card_level5_off);

                btnNormal.setOnClickListener(this);
                btnHard.setOnClickListener(this);
                btnLevel4.setOnClickListener(this);
                break;
            case 4:
                btnNormal.setBackgroundResource(R.drawable.card_level2);
                btnHard.setBackgroundResource(R.drawable.card_level3);
                btnLevel4.setBackgroundResource(R.drawable.card_level4);
                btnLevel5.setBackgroundResource(R.drawable.card_level5);

                btnNormal.setOnClickListener(this);
                btnHard.setOnClickListener(this);
                btnLevel4.setOnClickListener(this);
                btnLevel5.setOnClickListener(this);
                break;
            // A quotient of 0 leaves only Easy clickable and keeps the layout's own backgrounds for
            // the rest.
            default:
                break;
            }

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids of locked cards only arrive here once the switch in onCreateView has given them a
        // listener, so no lock check is needed at click time.
        switch (v.getId()) {
        case R.id.btn_home:
            // Every destination here goes into view_id_content with the last argument false; Home
            // opens a fresh MainMenuFragment.
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
            break;
        case R.id.btn_question:
            Toast.makeText(getActivity(), "Question", Toast.LENGTH_SHORT).show();
            break;
        case R.id.btn_easy:
            // The argument is the card's zero-based position; MacroMazeStageFragment uses it to
            // index MazeManager's level list, so it must stay below that list's size.
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MacroMazeStageFragment(0), R.id.view_id_content, false);
            break;
        case R.id.btn_normal:
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MacroMazeStageFragment(1), R.id.view_id_content, false);
            break;
        case R.id.btn_hard:
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MacroMazeStageFragment(2), R.id.view_id_content, false);
            break;
        case R.id.btn_level4:
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MacroMazeStageFragment(3), R.id.view_id_content, false);
            break;
        case R.id.btn_level5:
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MacroMazeStageFragment(4), R.id.view_id_content, false);
            break;
        default:
            break;
        }
    }
}
