/*
 * Screen that either posts new feedback or replies to existing feedback, chosen by whether the
 * launching intent carries a positive id under SUBMIT_ANSWER. onCreate reads that id into
 * FeedbackId, then changes the title and hides the contact field for replies. The menu action
 * makes the same test and calls SubmitAnswer or HandFeedback. Both send the typed text through
 * ServiceApi with the stored token, close the screen when ResultCode is 0, and otherwise show the
 * server's message.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class SubmitFeedbackActivity extends HyActivityBase {

	public static final String SUBMIT_ANSWER = "COM.FENSANIX.SUBMIT_ANSWER";
	private EditText messageView;
	private EditText contactInfoView;
	/**
	 * Id of the feedback being answered; 0 when the extra is absent, which selects new-feedback
	 * mode.
	 */
	private long FeedbackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitfeedback);
		FeedbackId = getIntent().getLongExtra(SUBMIT_ANSWER, 0);
		contactInfoView = (EditText) findViewById(R.id.contect_way);
		messageView = (EditText) findViewById(R.id.Feedback_note);
		// 设置相关信息
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle("提交反馈");
		actionBar.setHomeButtonEnabled(true); // 让home按钮可用
		actionBar.setIcon(R.drawable.ic_chevron_left);
		if (FeedbackId > 0) {
			// HandFeedback is the only reader of the contact field, and reply mode never calls it.
			contactInfoView.setVisibility(View.GONE);
			actionBar.setTitle("回复");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.submitfeedback_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	// 事件监听，对不同的事件进行不同的操作
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 这里是主界面的左上角点击事件
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.backtofeedback:
			// 这里才是右上角点击事件
			if (FeedbackId > 0) {
				// A getRole() of 99 sends reply type 1; any other role sends 0.
				if (getRole() == 99)
					SubmitAnswer(1);
				else
					SubmitAnswer(0);
			} else {
				HandFeedback();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 回复反馈
	public void SubmitAnswer(final int replyType) {
		// The text is sent as typed, including empty, with FeedbackId and the given reply type.
		ServiceApi sApi = new ServiceApi();
		String content = messageView.getText().toString();
		sApi.SubmitReplyFeedback(getToken(), FeedbackId, content,
				replyType, new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							showToastMessage("提交成功");
							finish();
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}

	// 发表反馈
	public void HandFeedback() {
		// Contact info and text are sent without any local check; the screen stays open on failure
		// so the user can retry.
		String Feedback_content = messageView.getText().toString();
		String contect = contactInfoView.getText().toString();
		ServiceApi sApi = new ServiceApi();
		sApi.SubmitFeedBack(getToken(), contect, Feedback_content,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							showToastMessage("提交成功");
							finish();
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}
}
