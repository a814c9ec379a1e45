// Placeholder: completed by the [records] issue.
package com.fensanix.view;

import android.widget.Spinner;
import android.widget.EditText;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesCardChsEditText extends LinearLayout {
	public QuesCardChsEditText(Context context) {
		super(context);
	}

	public QuesCardChsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText textControl;
	public Spinner spinnerControl;

	public void SetCellValueChangedListener(QuesCardCellValueChangedListener listener) {
	}

	public void SetValue(int value) {
	}

	public int GetValue() {
		return -1;
	}

	public void EnableLowConf(boolean lowConf) {
	}

	public void setModifyState(boolean modified) {
	}

	public void SetMaxValue(int maxValue) {
	}

	public void EnableChsMode() {
	}

	public void DisableChsMode() {
	}

	public void setGreyBorder() {
	}

	public void SetCustomAdapter(String[] items) {
	}
}
