// Placeholder: completed by the [answercards] issue.
package com.fensanix.view;

import android.widget.SeekBar;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesSubjectiveGrade extends LinearLayout {
	public QuesSubjectiveGrade(Context context) {
		super(context);
	}

	public QuesSubjectiveGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBar gradeSeekBar;
}
