// Placeholder: completed by the [mine] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SegmentControl extends LinearLayout {
	public SegmentControl(Context context) {
		super(context);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
	}
}
