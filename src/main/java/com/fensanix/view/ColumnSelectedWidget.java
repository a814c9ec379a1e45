/*
 * Builds a row of equal-width text options from parallel name and value arrays and keeps one
 * chosen value. setColumnName picks the option set, setOptions rebuilds the children, and setValue
 * repaints each child by comparing its value with the chosen one. A click sets the value before
 * calling the listener with the widget, so getValue already returns the new choice.
 */
package com.fensanix.view;

import android.view.Gravity;
import android.view.View;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.R;

/**
 * One choice out of a few options side by side; the chosen one shows blue. On a record card row it
 * is the column (1 to 4) of the question on its page; setColumnName(-1) makes it the grade of a
 * corrected paper instead: 优 1, 良 2, 中 4, 差 8. A value no option has (-1: not read) shows none
 * chosen.
 */
public class ColumnSelectedWidget extends LinearLayout {
	private int value = -1;
	private int[] values;
	private View.OnClickListener listener;

	public ColumnSelectedWidget(Context context) {
		super(context);
		setColumnName(0);
	}

	public ColumnSelectedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnName(0);
	}

	/** Called with the widget when the user chooses an option. */
	public void SetCellValueChangedListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/** Shows value as chosen; the listener is not told. */
	public void setValue(int value) {
		this.value = value;
		for (int i = 0; i < getChildCount(); i++) {
			TextView option = (TextView) getChildAt(i);
			// Child i pairs with values[i] because setOptions adds the children in array order.
			option.setBackgroundResource(values[i] == value ? R.color.blue : 0);
			option.setTextColor(values[i] == value ? Color.WHITE : Color.BLACK);
		}
	}

	public int getValue() {
		return value;
	}

	/** cardRowVersion -1: the grades; any row version: the four columns of a page. */
	public void setColumnName(int cardRowVersion) {
		if (cardRowVersion == -1)
			setOptions(new String[] { "优", "良", "中", "差" }, new int[] { 1, 2, 4, 8 });
		else
			setOptions(new String[] { "1栏", "2栏", "3栏", "4栏" }, new int[] { 1, 2, 3, 4 });
	}

	void setOptions(String[] names, int[] optionValues) {
		values = optionValues;
		removeAllViews();
		for (int i = 0; i < names.length; i++) {
			final int optionValue = optionValues[i];
			TextView option = new TextView(getContext());
			option.setText(names[i]);
			option.setGravity(Gravity.CENTER);
			option.setPadding(6, 6, 6, 6);
			option.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setValue(optionValue);
					if (listener != null)
						listener.onClick(ColumnSelectedWidget.this);
				}
			});
			// Zero width with weight 1 splits the row evenly among the options.
			addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Reapplying the kept value after a rebuild keeps a shared value chosen: 2 shows 2栏, then
		// 良 after switching to grades.
		setValue(value);
	}
}
