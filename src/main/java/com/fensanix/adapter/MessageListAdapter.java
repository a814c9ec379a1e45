// Placeholder: completed by the [classes] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.QaMessage;

public class MessageListAdapter extends ArrayAdapter<QaMessage> {
	public MessageListAdapter(Context context, int resource) {
		super(context, resource);
	}
}
