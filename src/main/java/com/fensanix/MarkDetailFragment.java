/*
 * Builds a read-only breakdown of a QaClassRecord's six mark groups, each an array of UserDetail.
 * onCreateView inflates the layout and reads the record from the fragment arguments. For each
 * group it either fills a new PredicateLayout with one MarkDetailView per user through
 * createMarkDetailView, or hides that group's section and counts it as missing. When all six
 * groups are missing, a single no-marks text view is shown instead.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.UserDetail;
import com.fensanix.view.MarkDetailView;
import com.fensanix.view.PredicateLayout;

public class MarkDetailFragment extends Fragment {

	/**
	 * Set in onCreateView before any child view is built, because createMarkDetailView uses it as
	 * the context for each new view.
	 */
	private FragmentActivity mContext;
	/**
	 * Inner containers that each receive the filled PredicateLayout for one group.
	 */
	private LinearLayout goodProblemMark,poorProblemMark,eeMark,diffMark,keyMark,otherMark;
	/**
	 * Whole sections, including their headers, hidden when the matching group array is null.
	 */
	private LinearLayout goodProblemView,poorProblemView,eeView,diffView,keyView,otherView;
	private TextView noMemberMarkView;
	private QaClassRecord markDetail;
	/**
	 * Counts null groups and is compared against 6, the number of groups checked in onCreateView.
	 */
	private int noMarkCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_mark_detail, container, false);

		mContext = getActivity();
		// Reset because onCreateView can run again for the same fragment instance, for example
		// after coming back from the back stack. Without the reset a second pass would count from
		// 6 up to 12, the equality check would fail, and the empty hint would never show.
		noMarkCount = 0;
		
		// The caller must put a QaClassRecord under this key, since the record's fields are
		// dereferenced below with no null check on the record itself.
		markDetail = (QaClassRecord)getArguments().getSerializable("COM.QASSIT.RECORD");
		
		PredicateLayout itemLayout;

		noMemberMarkView=(TextView)rootView.findViewById(R.id.noMemberMarkView);
		
		goodProblemView=(LinearLayout)rootView.findViewById(R.id.goodProblemView);
		poorProblemView=(LinearLayout)rootView.findViewById(R.id.poorProblemView);
		eeView=(LinearLayout)rootView.findViewById(R.id.eeView);
		diffView=(LinearLayout)rootView.findViewById(R.id.diffView);
		keyView=(LinearLayout)rootView.findViewById(R.id.keyView);
		otherView=(LinearLayout)rootView.findViewById(R.id.otherView);

		goodProblemMark = (LinearLayout)rootView.findViewById(R.id.goodProblemMark);
		poorProblemMark = (LinearLayout)rootView.findViewById(R.id.poorProblemMark);
		eeMark=(LinearLayout)rootView.findViewById(R.id.eeMark);
		diffMark=(LinearLayout)rootView.findViewById(R.id.diffMark);
		keyMark=(LinearLayout)rootView.findViewById(R.id.keyMark);
		otherMark=(LinearLayout)rootView.findViewById(R.id.otherMark);
		// Only null hides a section; an empty array keeps it visible with an empty PredicateLayout
		// and does not add to noMarkCount. The same pattern repeats for the five groups that
		// follow.
		if (markDetail.goodProblemMark!=null) {
			// A fresh PredicateLayout is created per group because a view can have only one
			// parent.
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.goodProblemMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.goodProblemMark[i]), new LayoutParams(2, 5));
			}
			goodProblemMark.addView(itemLayout);
		}else{
			goodProblemView.setVisibility(View.GONE);
			noMarkCount++;
		}
		
		if (markDetail.poorProblemMark!=null) {
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.poorProblemMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.poorProblemMark[i]), new LayoutParams(2, 5));
			}
			poorProblemMark.addView(itemLayout);
		}else{
			poorProblemView.setVisibility(View.GONE);
			noMarkCount++;
		}

		if (markDetail.eeMark!=null) {
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.eeMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.eeMark[i]), new LayoutParams(2, 5));
			}
			eeMark.addView(itemLayout);
		}else{
			eeView.setVisibility(View.GONE);
			noMarkCount++;
		}

		if (markDetail.diffMark!=null) {
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.diffMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.diffMark[i]), new LayoutParams(2, 5));
			}
			diffMark.addView(itemLayout);
		}else{
			diffView.setVisibility(View.GONE);
			noMarkCount++;
		}

		if (markDetail.keyMark!=null) {
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.keyMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.keyMark[i]), new LayoutParams(2, 5));
			}
			keyMark.addView(itemLayout);
		}else{
			keyView.setVisibility(View.GONE);
			noMarkCount++;
		}

		if (markDetail.otherMark!=null) {
			itemLayout=new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			for(int i=0;i<markDetail.otherMark.length;i++){
				itemLayout.addView(createMarkDetailView(markDetail.otherMark[i]), new LayoutParams(2, 5));
			}
			otherMark.addView(itemLayout);
		}else{
			otherView.setVisibility(View.GONE);
			noMarkCount++;
		}

		// For example, if only keyMark is non-null the count ends at 5 and the hint stays hidden;
		// it appears only when all six arrays are null.
		if (noMarkCount==6) {
			noMemberMarkView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	/**
	 * Wraps one user in a MarkDetailView sized to its own content, ready to be added to a group's
	 * PredicateLayout.
	 */
	private MarkDetailView createMarkDetailView(UserDetail user) {
		MarkDetailView markDetailView = new MarkDetailView(mContext);
		markDetailView.setUserDetail(user);
		markDetailView.setLayoutParams(new ActionBar.LayoutParams(
		LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		return markDetailView;

	}

}
