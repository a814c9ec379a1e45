/*
 * Binds messages to rows and lets the user answer pending join requests and invitations in place.
 * A button click sends the answer through ServiceApi with the activity's token. On success the
 * message is marked handled locally, so its buttons disappear on the next bind, and the activity
 * is asked to fetch messages again. The adapter must be built with a MainContentActivity as its
 * context.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.MainContentActivity;
import com.fensanix.R;
import com.fensanix.entity.QaMessage;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

/**
 * Rows of messages: sender, text and time. A join request (type 1) or an invitation (type 2) that
 * is not handled yet offers 同意 and 拒绝.
 */
public class MessageListAdapter extends ArrayAdapter<QaMessage> {
	private int resource;
	private MainContentActivity mContext;

	public MessageListAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
		// Any other kind of context makes this cast throw a ClassCastException.
		mContext = (MainContentActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		final QaMessage msg = getItem(position);
		((TextView) convertView.findViewById(R.id.itemTitle)).setText(ClassDetailAdapter.userName(msg.SrcUser));
		((TextView) convertView.findViewById(R.id.itemDetail)).setText(
				CommonUtil.isNullOrEmpty(msg.Content) ? "" : msg.Content);
		((TextView) convertView.findViewById(R.id.itemTime)).setText(
				CommonUtil.isNullOrEmpty(msg.CreateTimeString) ? "" : msg.CreateTimeString);
		// Both buttons share one visibility; e.g. type 2 with IsHandled 0 shows them, and the same
		// message hides them once it is handled.
		int waiting = (msg.MsgType == 1 || msg.MsgType == 2) && msg.IsHandled == 0 ? View.VISIBLE : View.GONE;
		View agreeBtn = convertView.findViewById(R.id.agreeBtn);
		View refuseBtn = convertView.findViewById(R.id.refuseBtn);
		agreeBtn.setVisibility(waiting);
		refuseBtn.setVisibility(waiting);
		// Listeners are set on every bind so that a recycled row answers the message it now shows.
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleClassMsg(msg, true);
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleClassMsg(msg, false);
			}
		});
		return convertView;
	}

	private void HandleClassMsg(final QaMessage msg, final boolean agree) {
		ServiceApi sApi = new ServiceApi();
		sApi.HandleClassMsg(mContext.getToken(), msg.AutoId, agree, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					mContext.showToastMessage(agree ? "已同意" : "已拒绝");
					// Set locally so the row loses its buttons at once, before the fetched
					// messages arrive.
					msg.IsHandled = 1;
					notifyDataSetChanged();
					// the unread dot follows
					mContext.RetrieveMessages();
				} else {
					// A nonzero result code leaves the message unhandled and its buttons in place,
					// so the user can try again.
					mContext.showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}
}
