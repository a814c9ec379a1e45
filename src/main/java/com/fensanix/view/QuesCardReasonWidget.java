// Placeholder: completed by the [cardparse] issue.
package com.fensanix.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesCardReasonWidget extends LinearLayout {
	public QuesCardReasonWidget(Context context) {
		super(context);
	}

	public QuesCardReasonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValueChangedListener(View.OnClickListener listener) {
	}

	public void setValue(int value) {
	}

	public int getValue() {
		return 0;
	}
}
