/*
 * Binds the replies to one feedback to rows. Each row shows 客服 when ReplyType is 1 and 用户
 * otherwise, followed by the reply text and time.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.ReplyFeedBack;

/** The replies to one feedback: who replied, the text and the time. */
public class ReplyFeedBackAdapter extends ArrayAdapter<ReplyFeedBack> {
	private int resource;

	public ReplyFeedBackAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ReplyFeedBack reply = getItem(position);
		((TextView) convertView.findViewById(R.id.replyUser)).setText(reply.ReplyType == 1 ? "客服" : "用户");
		((TextView) convertView.findViewById(R.id.replyContent)).setText(reply.Content);
		((TextView) convertView.findViewById(R.id.replyTime)).setText(reply.CreateTimeString);
		return convertView;
	}
}
