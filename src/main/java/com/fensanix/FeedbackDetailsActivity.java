/*
 * Shows the replies to one feedback item whose id arrives in the intent. On creation it marks that
 * item's replies as read on the server. On each resume it fetches the reply list again, so replies
 * written in the submit screen opened from the menu appear on return. An empty list swaps the list
 * for a no-record view; service errors appear as toasts from the base class.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ReplyFeedBackAdapter;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.ReplyFeedBackResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class FeedbackDetailsActivity extends HyActivityBase {

	/**
	 * Intent extra key for the feedback id; a missing extra yields 0, which is sent to the service
	 * as is.
	 */
	public static final String CHILD_ITEM_ID = "CHILD_ITEM_ID";
	private ListView feedBack_list_details;
	private long FeedbackId;
	private TextView noRecordView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_details);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("反馈详情");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		FeedbackId = getIntent().getLongExtra(CHILD_ITEM_ID, 0);

		feedBack_list_details = (ListView) findViewById(R.id.feedback_details);
		noRecordView = (TextView)findViewById(R.id.noRecordView);
		//Add the bottom view.
		View bottomView = getLayoutInflater().inflate(
				R.layout.view_footer, null);
		((TextView) bottomView.findViewById(R.id.text)).setText("没有更多回复信息");
		// Added in onCreate, before the resume fetch calls setAdapter, which older platform
		// versions require for footers; false makes the footer unselectable.
		feedBack_list_details.addFooterView(bottomView, null, false);
		// Runs once per creation, not on every resume.
		MarkReplyFeedbackListRead();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetched on every resume; each successful fetch builds a new adapter instead of
		// updating the old one.
		FeedbackListDetails();
	}
	
	private void MarkReplyFeedbackListRead() {
		ServiceApi sApi = new ServiceApi();
		sApi.MarkReplyFeedbackListRead(getToken(), FeedbackId, new IServiceCompletedListener() {
			
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// A nonzero ResultCode is a refusal from the server, and its message is shown;
				// success shows nothing.
				if (result.ResultCode != 0)
					showToastMessage(result.Message);
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}

	private void FeedbackListDetails() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveReplyFeedbackList(getToken(), FeedbackId, new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// The cast relies on the retrieve call delivering a
							// ReplyFeedBackResult whenever ResultCode is 0; a null ReplyFbList
							// would throw at length.
							ReplyFeedBackResult temp = (ReplyFeedBackResult)result;
							if (temp.ReplyFbList.length > 0) 
					{
								hideNoRecordView();
								ReplyFeedBackAdapter adapter = new ReplyFeedBackAdapter(FeedbackDetailsActivity.this,
										R.layout.feedback_details);
								adapter.addAll(temp.ReplyFbList);
								feedBack_list_details.setAdapter(adapter);
							}else{
								showNoRecordView();
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		// Opens the reply editor; the switch then still falls through to the superclass handler.
		case R.id.answer_details:
			AnswerDetailsWrite();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void AnswerDetailsWrite() {
		Intent intent = new Intent(this, SubmitFeedbackActivity.class);
		// The editor receives the same feedback id, under its own extra key.
		intent.putExtra("COM.FENSANIX.SUBMIT_ANSWER", FeedbackId);
		startActivity(intent);
	}

	private void showNoRecordView()
	{
		noRecordView.setVisibility(View.VISIBLE);
		feedBack_list_details.setVisibility(View.GONE);
	}
	
	private void hideNoRecordView()
	{
		noRecordView.setVisibility(View.GONE);
		feedBack_list_details.setVisibility(View.VISIBLE);
	}
}
