/*
 * Shows the answer papers that ServiceApi returns for the class id, paper state and use type given
 * in the fragment's arguments. onCreateView reads those arguments and wires the click handler;
 * onResume fetches again and swaps in a new adapter, so coming back from the page screen shows
 * current states and scores. A tap hands the chosen paper, with the same class, state and use
 * type, to PaperPageListActivity.
 */
package com.fensanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.AnswerCardManagementActivity;
import com.fensanix.HyActivityBase;
import com.fensanix.PaperPageListActivity;
import com.fensanix.R;
import com.fensanix.entity.AnswerPaper;
import com.fensanix.service.AnswerPaperListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/**
 * The answer papers of a class in one state (0 waiting, 1 corrected): for correcting (use type 1)
 * those the user corrects, otherwise the user's own; reloaded on every resume. A tap opens the
 * paper's pages.
 */
public class AnswerCardCorrectListFragment extends Fragment {
	/**
	 * The host activity, cast to HyActivityBase; it supplies the token and the toasts.
	 */
	private HyActivityBase mContext;
	private ListView paperListView;
	private TextView noPaperView;
	private long classId;
	private int state;
	private int useType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_answer_paper_list, container, false);
		// The cast throws if the fragment is placed in any activity that is not a HyActivityBase.
		mContext = (HyActivityBase) getActivity();
		// getArguments must be non-null and should hold all three keys; a missing key reads as 0.
		Bundle args = getArguments();
		classId = args.getLong(AnswerCardManagementActivity.AUTO_CLASS_ID_PAPER);
		state = args.getInt(AnswerCardManagementActivity.PAPER_STATE);
		useType = args.getInt(AnswerCardManagementActivity.USETYPENUM);
		noPaperView = (TextView) rootView.findViewById(R.id.noPaperView);
		paperListView = (ListView) rootView.findViewById(R.id.paper_list);
		paperListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Read from the adapter set by the latest load, so the position always matches
				// what is on screen.
				AnswerPaper paper = (AnswerPaper) paperListView.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, PaperPageListActivity.class);
				intent.putExtra(PaperPageListActivity.ANSWERCARDCORRECTINGLIST, paper);
				intent.putExtra(PaperPageListActivity.GETSTATES, state);
				intent.putExtra(PaperPageListActivity.USETYPESS, useType);
				intent.putExtra(PaperPageListActivity.CLASS_ID, classId);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		RetrieveAnswerPaperList();
	}

	private void RetrieveAnswerPaperList() {
		ServiceApi sApi = new ServiceApi();
		// The token is read on every call rather than cached, so a fresh one is used on each
		// resume.
		sApi.RetrieveAnswerPaperList(mContext.getToken(), classId, state, useType, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					// ResultCode 0 means success; only then is the result cast to
					// AnswerPaperListResult.
					AnswerPaperListResult temp = (AnswerPaperListResult) result;
					// A new adapter per load replaces the old rows wholesale instead of merging
					// them.
					PaperAdapter adapter = new PaperAdapter();
					adapter.addAll(temp.PaperList);
					paperListView.setAdapter(adapter);
					// Only the placeholder is toggled: 0 papers shows it, 3 papers hides it; the
					// list itself stays visible, just empty.
					noPaperView.setVisibility(temp.PaperList.length > 0 ? View.GONE : View.VISIBLE);
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				// Transport failure: the raw status code follows the 服务异常 prefix, e.g. 服务异常500.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	private class PaperAdapter extends ArrayAdapter<AnswerPaper> {
		PaperAdapter() {
			super(mContext, R.layout.answer_paper_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; only a new row is inflated, and both texts are always rewritten
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.answer_paper_list_item, parent, false);
			}
			// CorrectingState 1 shows the score, e.g. Score 85 gives "NickName  85分"; any other
			// state shows 待批改.
			AnswerPaper paper = getItem(position);
			((TextView) convertView.findViewById(R.id.paperName)).setText(paper.BookName);
			((TextView) convertView.findViewById(R.id.paperState)).setText(paper.NickName + "  "
					+ (paper.CorrectingState == 1 ? paper.Score + "分" : "待批改"));
			return convertView;
		}
	}
}
