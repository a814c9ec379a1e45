// Placeholder: completed by the [cardparse] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesCardRowTitleLayout extends LinearLayout {
	public QuesCardRowTitleLayout(Context context) {
		super(context);
	}

	public QuesCardRowTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Init(Context context, int rowVer) {
	}
}
