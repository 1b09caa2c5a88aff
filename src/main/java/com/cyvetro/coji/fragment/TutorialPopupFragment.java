/*
 * Shows a paged tutorial popup for one of three modes, picking a row of slide descriptions from
 * SLIDE_RESOURCES by the mode's ordinal. The factory stores the mode and a start index in the
 * arguments, and onCreateView reads them back, caches the header views and attaches an adapter
 * that also serves as the pager's page-change listener. The adapter builds one page fragment per
 * slide and, while the pager scrolls, rewrites the shared header: character image, title, content
 * text and text box. The arrow buttons step the shared slideIndex with wrap-around, and close
 * removes the popup from the overlay container. The view fields must be bound in onCreateView
 * before any adapter callback touches them.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.coji.R;
import com.cyvetro.coji.utils.FragmentHelper;

public class TutorialPopupFragment extends CojiRobotBaseFragment implements View.OnClickListener {

    /**
     * Ordinals index the outer SLIDE_RESOURCES array and are stored as ints in the arguments, so
     * the order here must match the row order: FREE_PLAY is row 0, COMMAND_CENTER row 1 and
     * SEQUENCER row 2.
     */
    public enum TYPE {
        FREE_PLAY,
        COMMAND_CENTER,
        SEQUENCER
    }

    /**
     * Resource ids for one slide in one of two forms. The image form leaves stringId at 0, and
     * getItem uses that 0 to choose an image page. The string form leaves every other id at 0, so
     * onPageScrolled shows no character, title or content and hides the text box.
     */
    private class SlideResources {
        private int imageId;
        private int titleId;
        private int contentId;
        private int charId;
        private int stringId;
        /**
         * Pixel size handed to the page fragment together with imageId; not used by the string
         * form.
         */
        private int widthPixel;
        private int heightPixel;

        public SlideResources(int imageId, int titleId, int contentId, int charId, int widthPixel, int heightPixel) {
            this.imageId = imageId;
            this.titleId = titleId;
            this.contentId = contentId;
            this.charId = charId;
            this.widthPixel = widthPixel;
            this.heightPixel = heightPixel;
        }

        public SlideResources(int stringId) {
            this.stringId = stringId;
        }
    }

    /**
     * One row per TYPE ordinal. A titleId of 0 hides the title and shows the spacer instead, and
     * each row ends with the same string-only slide.
     */
    private final SlideResources[][] SLIDE_RESOURCES = {
            // freePlayTutorialContents
            {new SlideResources(R.drawable.fp_hint_01, R.string.tutorial_title_computer, R.string.tutorial_freeplay_p1, R.drawable.char_sequence, 1059, 449),
                    new SlideResources(R.drawable.fp_hint_02, R.string.tutorial_title_computer, R.string.tutorial_freeplay_p2, R.drawable.char_sequence, 1024, 401),
                    new SlideResources(R.drawable.fp_hint_03, R.string.tutorial_title_command, R.string.tutorial_freeplay_p3, R.drawable.char_sequence, 1297, 326),
                    new SlideResources(R.drawable.fp_hint_04, R.string.tutorial_title_sequence, R.string.tutorial_freeplay_p4, R.drawable.char_sequence, 1297, 326),
                    new SlideResources(R.drawable.fp_hint_05, R.string.tutorial_title_macro, R.string.tutorial_freeplay_p5, R.drawable.char_macro, 1152, 362),
                    new SlideResources(R.drawable.fp_hint_06, 0, R.string.tutorial_freeplay_p6, R.drawable.char_sequence, 472, 436),
                    new SlideResources(R.drawable.fp_hint_07, 0, R.string.tutorial_freeplay_p7, R.drawable.char_sequence, 1278, 423),
                    new SlideResources(R.string.tutorial_ss_p5)
            },
            // commandCenterTutorialContents
            {new SlideResources(R.drawable.cc_hint_01, 0, R.string.tutorial_cc_p1, R.drawable.char_macro, 812, 391),
                    new SlideResources(R.drawable.cc_hint_02, 0, R.string.tutorial_cc_p2, R.drawable.char_macro, 1189, 461),
                    new SlideResources(R.drawable.cc_hint_03, 0, R.string.tutorial_cc_p3, R.drawable.char_macro, 1189, 461),
                    new SlideResources(R.drawable.cc_hint_04, 0, R.string.tutorial_cc_p4, R.drawable.char_macro, 949, 433),
                    new SlideResources(R.drawable.cc_hint_05, 0, R.string.tutorial_cc_p5, R.drawable.char_macro, 949, 531),
                    new SlideResources(R.drawable.cc_hint_06, 0, R.string.tutorial_cc_p6, R.drawable.char_macro, 1112, 525),
                    new SlideResources(R.drawable.cc_hint_07, 0, R.string.tutorial_cc_p7, R.drawable.char_macro, 843, 626),
                    new SlideResources(R.drawable.cc_hint_07a, 0, R.string.tutorial_cc_p8, R.drawable.char_macro, 835, 637),
                    new SlideResources(R.string.tutorial_ss_p5)
            },
            // sequencerTutorialContents
            {new SlideResources(R.drawable.ss_hint_01, 0, R.string.tutorial_ss_p1, R.drawable.char_sequence, 1024, 631),
                    new SlideResources(R.drawable.ss_hint_02, 0, R.string.tutorial_ss_p2, R.drawable.char_sequence, 1112, 645),
                    new SlideResources(R.drawable.ss_hint_02b, 0, R.string.tutorial_ss_p2, R.drawable.char_sequence, 1112, 645),
                    new SlideResources(R.drawable.ss_hint_02c, 0, R.string.tutorial_ss_p2, R.drawable.char_sequence, 1112, 635),
                    new SlideResources(0, 0, R.string.tutorial_ss_p3, R.drawable.char_sequence, 1059, 449),
                    new SlideResources(R.string.tutorial_ss_p5)
            },
    };

    /**
     * The ordinal and index go into the arguments bundle rather than fields, so onCreateView can
     * read them back from getArguments().
     */
    public static TutorialPopupFragment createTutorialPopupFragment(TYPE type, int slideIndex) {
        TutorialPopupFragment f = new TutorialPopupFragment();
        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        args.putInt("slideIndex", slideIndex);
        f.setArguments(args);
        return f;
    }

    /**
     * Registered both as the pager's adapter and as its page-change listener in onCreateView, so
     * it reads the resource row it was given and writes the outer fragment's views and slideIndex.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private final SlideResources[] resources;

        private PagerAdapter(FragmentManager fm, SlideResources[] resources) {
            super(fm);
            this.resources = resources;
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs from 0 to getCount() - 1, so it indexes the row directly.
            SlideResources sr = resources[position];
            return sr.stringId == 0 ?
                    TutorialPagerContentFragment.createTutorialPagerContentFragment(sr.imageId, sr.widthPixel, sr.heightPixel) :
                    TutorialPagerContentFragment.createTutorialPagerContentFragment(sr.stringId);
        }

        @Override
        public int getCount() {
            return resources.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during a drag with the leftmost visible page as position, so the
            // header follows that slide. Each character image is visible only when charId matches
            // its drawable, so a charId of 0 hides all three.
            charSequenceImage.setVisibility(resources[position].charId == R.drawable.char_sequence ? View.VISIBLE : View.GONE);
            charMacroImage.setVisibility(resources[position].charId == R.drawable.char_macro ? View.VISIBLE : View.GONE);
            charLoopImage.setVisibility(resources[position].charId == R.drawable.char_loop ? View.VISIBLE : View.GONE);
            spaceLayout.setVisibility(resources[position].titleId == 0 ? View.VISIBLE : View.GONE);
            titleText.setVisibility(resources[position].titleId == 0 ? View.GONE : View.VISIBLE);
            // The > 0 guards skip setText for an id of 0. That view was just set to GONE, so its
            // old text is simply left in place.
            if (resources[position].titleId > 0) {
                titleText.setText(resources[position].titleId);
            }
            contentText.setVisibility(resources[position].contentId == 0 ? View.GONE : View.VISIBLE);
            if (resources[position].contentId > 0) {
                contentText.setText(resources[position].contentId);
            }
            // The text box hides only when both title and content are 0, as for the closing
            // string-only slide of every row.
            textBoxLayout.setVisibility(resources[position].titleId == 0 && resources[position].contentId == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps slideIndex in step with swipes, so the arrow buttons step from the page
            // actually shown.
            slideIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private PagerAdapter pagerAdapter;
    private TYPE type;
    private int slideIndex;

    private ViewPager pager;
    private View charSequenceImage;
    private View charMacroImage;
    private View charLoopImage;
    private TextView titleText;
    private TextView contentText;
    private ViewGroup textBoxLayout;
    private View spaceLayout;
    private int slideLength;

    public TutorialPopupFragment() {
        super(R.layout.fragment_tutorial_popup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and none of the view fields or listeners are set.
        if (container == null) {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_arrow_left).setOnClickListener(this);
        view.findViewById(R.id.btn_arrow_right).setOnClickListener(this);
        charSequenceImage = view.findViewById(R.id.img_char_sequence);
        charMacroImage = view.findViewById(R.id.img_char_macro);
        charLoopImage = view.findViewById(R.id.img_char_loop);
        textBoxLayout = (ViewGroup) view.findViewById(R.id.layout_textbox);
        this.pager = (ViewPager) view.findViewById(R.id.layout_pager);
        spaceLayout = view.findViewById(R.id.layout_space);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        contentText = (TextView) view.findViewById(R.id.txt_content);
        // Turns the stored ordinal back into a TYPE. An int outside the enum's range would throw
        // here.
        this.type = TYPE.values()[getArguments().getInt("type")];
        this.slideIndex = getArguments().getInt("slideIndex");
        // slideLength is cached for the wrap-around arithmetic in onClick and equals the adapter's
        // count.
        this.slideLength = SLIDE_RESOURCES[type.ordinal()].length;
        this.pagerAdapter = new PagerAdapter(getChildFragmentManager(), SLIDE_RESOURCES[type.ordinal()]);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pagerAdapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Closing removes whatever fragment sits in the overlay container through
                // FragmentHelper.
                FragmentHelper.removeFragment(getFragmentManager(), R.id.view_id_overlay);
                break;
            case R.id.btn_arrow_left:
                // The step runs later from the pager's message queue rather than inside the click
                // callback.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Adding slideLength keeps the left operand non-negative before the
                        // modulo. With 8 slides at index 0, (0 + 8 - 1) % 8 = 7, so it wraps to
                        // the last slide.
                        slideIndex = (slideIndex + slideLength - 1) % slideLength;
                        pager.setCurrentItem(slideIndex);
                    }
                });
                break;
            case R.id.btn_arrow_right:
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        // With 8 slides at index 7, (7 + 8 + 1) % 8 = 0, so it wraps back to the
                        // first slide.
                        slideIndex = (slideIndex + slideLength + 1) % slideLength;
                        pager.setCurrentItem(slideIndex);
                    }
                });
                break;
        }
    }
}
