// Placeholder: completed by the [feedback] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.ReplyFeedBack;

public class ReplyFeedBackAdapter extends ArrayAdapter<ReplyFeedBack> {
	public ReplyFeedBackAdapter(Context context, int resource) {
		super(context, resource);
	}
}
