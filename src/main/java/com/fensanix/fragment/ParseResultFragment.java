/*
 * Embeds the card screen in a fragment: CardPicParseUnionActivity.showIn builds it on this
 * fragment's inflated layout and returns the object every public method here delegates to.
 * cardPicVersion and time are copied from that object once in onCreateView, so later changes on it
 * are not seen here. mMenu must be set by the host before the menu is prepared and before
 * continueAnalysisPic runs.
 */
package com.fensanix.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.fensanix.CardPicParseUnionActivity;
import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.service.CardPicParseResult;

/**
 * The parse result of argument "COM.PARSE.RESULT" inside the main screen: the card screen's
 * (CardPicParseUnionActivity) views and rules, whose menu items the main screen passes on here.
 */
public class ParseResultFragment extends Fragment {
	/** Set by the host screen, which inflated parse_result_menu into it. */
	public Menu mMenu;
	/** 1 for one table, paged five rows at a time; 2 for several tables, a table a page */
	public int cardPicVersion;
	/** Fades the tip out 3 s after start(). */
	public CountDownTimer time;
	private CardPicParseUnionActivity card;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_card_pic_parse_union, container, false);
		// getArguments must hold a CardPicParseResult under PARSE_RESULT; showIn receives it
		// together with the host activity and the root view.
		card = CardPicParseUnionActivity.showIn((HyActivityBase) getActivity(), rootView,
				(CardPicParseResult) getArguments().getSerializable(CardPicParseUnionActivity.PARSE_RESULT));
		cardPicVersion = card.cardPicVersion;
		time = card.time;
		// Without this, onPrepareOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The host's mMenu is handed on, not the menu argument.
		card.setMenu(mMenu);
	}

	/** Parses the card again with the corrected tables, as the card screen's 重新解析 does. */
	public void continueAnalysisPic() {
		// Replays selection of the continueParse item, so mMenu must contain that item.
		card.onOptionsItemSelected(mMenu.findItem(R.id.continueParse));
	}

	public void addRecordWithSelected_v102() {
		card.addRecordWithSelected_v102();
	}

	public void addRecordWithSelected_v101() {
		card.addRecordWithSelected_v101();
	}

	public void AlphaInformationTip(String text, float fromAlpha, float toAlpha) {
		card.AlphaInformationTip(text, fromAlpha, toAlpha);
	}
}
