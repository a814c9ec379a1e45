/*
 * Builds six check boxes in a three-column grid, with box i standing for bit 1 << i, and keeps
 * their combined value in one int. A click updates the value and tells the listener; setValue sets
 * the boxes without telling it.
 */
package com.fensanix.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.GridLayout;

/**
 * The reasons of a record card row, one box each, three to a line; the value has a bit per ticked
 * reason: 32 点赞, 16 印错, 8 错题, 4 难点, 2 重点, 1 其他. -1 (not read) shows none ticked until the
 * user ticks one.
 */
public class QuesCardReasonWidget extends GridLayout {
	private static final String[] NAMES = { "其他", "重点", "难点", "错题", "印错", "点赞" };
	private int value = -1;
	private View.OnClickListener listener;

	public QuesCardReasonWidget(Context context) {
		super(context);
		init();
	}

	public QuesCardReasonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setColumnCount(3);
		for (int i = 0; i < NAMES.length; i++) {
			final int bit = 1 << i;
			CheckBox box = new CheckBox(getContext());
			box.setText(NAMES[i]);
			box.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The box has already toggled itself, so flipping its bit keeps value matching
					// the boxes. Starting from -1, ticking 难点 gives 0 ^ 4 = 4, and unticking it
					// again gives 0, not -1.
					value = Math.max(value, 0) ^ bit;
					if (listener != null)
						listener.onClick(QuesCardReasonWidget.this);
				}
			});
			addView(box);
		}
	}

	/** Called with the widget when the user ticks or unticks a reason. */
	public void setValueChangedListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/** Ticks the reasons of value; the listener is not told. */
	public void setValue(int value) {
		this.value = value;
		for (int i = 0; i < NAMES.length; i++)
			((CheckBox) getChildAt(i)).setChecked(value > 0 && (value & 1 << i) != 0);
	}

	public int getValue() {
		return value;
	}
}
