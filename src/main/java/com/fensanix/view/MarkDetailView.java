// Placeholder: completed by the [records] issue.
package com.fensanix.view;

import com.fensanix.entity.UserDetail;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MarkDetailView extends LinearLayout {
	public MarkDetailView(Context context) {
		super(context);
	}

	public MarkDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserDetail(UserDetail userDetail) {
	}
}
