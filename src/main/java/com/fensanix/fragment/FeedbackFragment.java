/*
 * Fetches the user's feedback entries with the token and switches between the list and a no-record
 * view. The fetch runs from onResume, so a newly submitted entry or a read reply is reflected on
 * return. submitFeedback is public for the host to call and only opens the submit screen. A tap
 * passes just the entry's AutoId to FeedbackDetailsActivity.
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

import com.fensanix.FeedbackDetailsActivity;
import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.SubmitFeedbackActivity;
import com.fensanix.entity.FeedBack;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/**
 * The user's feedback, reloaded on every resume; a dot marks the ones with an unread reply. A tap
 * opens the replies.
 */
public class FeedbackFragment extends Fragment {
	/**
	 * The host activity, cast to HyActivityBase for the token and toasts.
	 */
	private HyActivityBase mContext;
	private ListView feedbackListView;
	private TextView noRecordView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feedback_list, container, false);
		// The window title is set each time this view is built.
		getActivity().getWindow().setTitle("意见反馈");
		mContext = (HyActivityBase) getActivity();
		noRecordView = (TextView) rootView.findViewById(R.id.noRecordView);
		feedbackListView = (ListView) rootView.findViewById(R.id.feedback_list);
		feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Taken from the adapter of the latest load, so the position matches the shown
				// rows.
				FeedBack feedback = (FeedBack) feedbackListView.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, FeedbackDetailsActivity.class);
				// Only the AutoId travels in the intent, not the FeedBack object.
				intent.putExtra(FeedbackDetailsActivity.CHILD_ITEM_ID, feedback.AutoId);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		FeedbackList();
	}

	private void FeedbackList() {
		ServiceApi sApi = new ServiceApi();
		sApi.FeedbackList(mContext.getToken(), new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				// Non-zero ResultCode shows the server's message and leaves the previous list as
				// it was.
				if (result.ResultCode == 0) {
					FeedBackResult temp = (FeedBackResult) result;
					// Both views are set in each branch so that a state left by an earlier load is
					// overwritten, e.g. a list that became empty.
					if (temp.FbList.length > 0) {
						noRecordView.setVisibility(View.GONE);
						feedbackListView.setVisibility(View.VISIBLE);
						// A new adapter per load replaces all rows rather than merging.
						FeedbackAdapter adapter = new FeedbackAdapter();
						adapter.addAll(temp.FbList);
						feedbackListView.setAdapter(adapter);
					} else {
						noRecordView.setVisibility(View.VISIBLE);
						feedbackListView.setVisibility(View.GONE);
					}
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				// Transport failure: the raw status code follows the 服务异常 prefix.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	/**
	 * Opens the submit screen; the list refreshes through onResume when the user comes back.
	 */
	public void submitFeedback() {
		startActivity(new Intent(getActivity(), SubmitFeedbackActivity.class));
	}

	private class FeedbackAdapter extends ArrayAdapter<FeedBack> {
		FeedbackAdapter() {
			super(mContext, R.layout.feedback_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; only a new row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.feedback_list_item, parent, false);
			}
			FeedBack feedback = getItem(position);
			((TextView) convertView.findViewById(R.id.feedbackContent)).setText(feedback.Content);
			((TextView) convertView.findViewById(R.id.feedbackTime)).setText(feedback.CreateTimeString);
			// HaveNewMsg 1 shows the dot and any other value hides it; both cases are set because
			// a recycled row may carry the previous row's visibility.
			convertView.findViewById(R.id.newReplyView).setVisibility(
					feedback.HaveNewMsg == 1 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
