/*
 * Shows one user as a single padded text on the divider colour; each setUserDetail call replaces
 * the text with the one it picks.
 */
package com.fensanix.view;

import com.fensanix.R;
import com.fensanix.entity.UserDetail;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One user who marked a question: his name, or his number when he has none. */
public class MarkDetailView extends LinearLayout {
	private TextView name;

	public MarkDetailView(Context context) {
		super(context);
		init(context);
	}

	public MarkDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		name = new TextView(context);
		name.setPadding(12, 6, 12, 6);
		name.setBackgroundResource(R.color.divider);
		addView(name);
	}

	public void setUserDetail(UserDetail userDetail) {
		// The string "null" counts as no value, so FormalName wins, then NickName, and otherwise
		// PersonNo written as digits.
		String text = !"null".equals(userDetail.FormalName) ? userDetail.FormalName
				: !"null".equals(userDetail.NickName) ? userDetail.NickName : String.valueOf(userDetail.PersonNo);
		name.setText(text);
	}
}
