/*
 * Hosts AnswerCardAty fragments for an answer paper. If a card parse result is passed in, one
 * fragment gets it and the pager is hidden. Otherwise a paper with exactly one page also gets a
 * single fragment in content_frame. Any other page count uses a ViewPager whose adapter builds one
 * fragment per AnswerCardCorrecting entry. The string constants name both the intent extras read
 * here and the argument keys placed in each fragment's Bundle.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fensanix.entity.AnswerCardCorrecting;
import com.fensanix.entity.AnswerPaper;
import com.fensanix.service.CardPicParseResult;

public class PaperPageListActivity extends HyActivityBase {

    /**
     * Keys are prefixed with the class name. The same key is used for the incoming intent extra
     * and for the fragment argument where both exist.
     */
    public static final String PAGE_COUNT = "PaperPageListActivity.PAGE_COUNT";
    public static final String CLASS_ID = "PaperPageListActivity.CLASS_ID";
    public static final String ANSWERCARDCORRECTING = "PaperPageListActivity.ANSWERCARDCORRECTING";
    public static final String PAPER_CORRECTING_STATE = "PaperPageListActivity.PAPER_CORRECTING_STATE";
    public static final String PAPER_SCORE = "PaperPageListActivity.PAPER_SCORE";
    public static final String ANSWERCARDCORRECTINGLIST = "PaperPageListActivity.ANSWERCARDCORRECTINGLIST";
    public static final String ANALIZE_ANSWER_CARD = "PaperPageListActivity.ANALIZE_ANSWER_CARD";
    public static final String GETSTATES = "PaperPageListActivity.GETSTATES";
    public static final String USETYPESS = "PaperPageListActivity.USETYPESS";

    private AnswerPaper answerPaper;
    private AnswerCardCorrecting[] AnswerCardCorrectingList;
    private int CorrectingUserId;
    private long RelatedsubmitsrcIds;
    private long CorrectingAutoId;
    private long AnswerCardId;
    private int positions;
    private int PageNum;
    private int state;
    private int useType;//使用来源
    private long classId;
    private CardPicParseResult parseResult;
    /**
     * Holds only the most recently created fragment; every getItem call replaces it.
     */
    private AnswerCardAty answerCardAty;
    private RecordFragmentPagerAdapter mPaperAdapter;
    private ViewPager mViewPager;
    private int pageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_manage_activity);

        Intent intent = getIntent();
        parseResult = (CardPicParseResult) intent.getSerializableExtra(ANALIZE_ANSWER_CARD);

        answerPaper = (AnswerPaper) intent.getSerializableExtra(ANSWERCARDCORRECTINGLIST);
        mViewPager = (ViewPager) findViewById(R.id.correctPaper);

        // When no paper is passed, pageCount stays 0 and the list stays null.
        if (answerPaper != null) {
            AnswerCardCorrectingList = answerPaper.AnswerCardCorrectingList;
            pageCount = AnswerCardCorrectingList.length;
        }
        state = intent.getIntExtra(GETSTATES, 0);
        useType = intent.getIntExtra(USETYPESS, 0);
        classId = intent.getLongExtra(CLASS_ID, 0);

        // A parse result takes priority over any paper data. Its fragment gets the class id from
        // the intent instead of from a card.
        if (parseResult != null) {
            mViewPager.setVisibility(View.GONE);
            Bundle args = new Bundle();
            args.putLong(CLASS_ID, classId);
            args.putInt(GETSTATES, state);
            args.putInt(USETYPESS, useType);
            args.putSerializable(ANALIZE_ANSWER_CARD, parseResult);
            navigateToRecordListView(args);
        } else {
            // With no paper and no parse result, pageCount is 0, so control reaches the pager
            // branch and shows an adapter with zero pages.
            if (pageCount == 1) {
                mViewPager.setVisibility(View.GONE);
                Bundle args = new Bundle();
                args.putInt(GETSTATES, state);
                args.putInt(USETYPESS, useType);
                args.putInt(PAGE_COUNT, pageCount);
                args.putInt(PAPER_SCORE, answerPaper.Score);
                // For a single page the class id comes from the card itself, not from the CLASS_ID
                // extra.
                args.putLong(CLASS_ID, AnswerCardCorrectingList[0].ClassId);
                args.putInt(PAPER_CORRECTING_STATE, answerPaper.CorrectingState);
                args.putSerializable(ANSWERCARDCORRECTING,
                    AnswerCardCorrectingList[0]);
                navigateToRecordListView(args);
            } else {
                // The adapter reads the paper, the state values and pageCount from the activity's
                // fields, so they must be set before this point.
                mPaperAdapter = new RecordFragmentPagerAdapter(
                    getSupportFragmentManager());
                mViewPager.setAdapter(mPaperAdapter);
            }
        }
    }

    public void navigateToRecordListView(Bundle args) {
        Fragment fragment = getAnswerCardFragment(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replaces whatever is in content_frame. commit() schedules the change rather than
        // applying it at once.
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Besides returning the new fragment, this stores it in answerCardAty.
     */
    public AnswerCardAty getAnswerCardFragment(Bundle args) {
        answerCardAty = new AnswerCardAty();
        answerCardAty.setArguments(args);
        return answerCardAty;
    }

    public class RecordFragmentPagerAdapter extends FragmentPagerAdapter {

        public RecordFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment for the page at position, with the same argument keys as the
         * single-page path, taking the class id and card from that list entry.
         */
        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            args.putInt(GETSTATES, state);
            args.putInt(USETYPESS, useType);
            args.putInt(PAGE_COUNT, pageCount);
            args.putLong(CLASS_ID, AnswerCardCorrectingList[position].ClassId);
            args.putInt(PAPER_CORRECTING_STATE, answerPaper.CorrectingState);
            args.putSerializable(ANSWERCARDCORRECTING,
                AnswerCardCorrectingList[position]);
            answerCardAty = new AnswerCardAty();
            answerCardAty.setArguments(args);

            return answerCardAty;
        }

        @Override
        public int getCount() {
            // Equals the list length, so getItem is only asked for valid indices.
            return pageCount;
        }

        /**
         * Overriding without calling super skips FragmentPagerAdapter's detach, so pages scrolled
         * away keep their fragments attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returned when position lies outside 0..pageCount-1.
            String con = "unknown";
            for (int i = 0; i < pageCount; i++) {
                if (position == i) {
                    // Uses the card's own PageNum rather than the position, so a card with PageNum
                    // 2 is titled "第2页" wherever it sits.
                    con = "第"
                        + AnswerCardCorrectingList[position].PageNum
                        + "页";
                    return con;
                }
            }
            return con;

        }
    }
}
