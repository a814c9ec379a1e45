/*
 * Builds the two segments as equal-width TextViews; a tap recolours them through select and then
 * reports the tapped index. The starting selection of 0 is drawn without any listener call, and
 * tapping the segment that is already selected reports it again.
 */
package com.fensanix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.R;

/**
 * Two segments side by side, index 0 "解析结果" and 1 "个人记录"; a tap selects one (white on blue)
 * and tells the listener its index. Segment 0 starts selected.
 */
public class SegmentControl extends LinearLayout {
	private static final String[] TEXTS = { "解析结果", "个人记录" };
	private OnSegmentControlClickListener listener;

	public SegmentControl(Context context) {
		super(context);
		init();
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TEXTS.length; i++) {
			final int index = i;
			TextView segment = new TextView(getContext());
			segment.setText(TEXTS[i]);
			segment.setGravity(Gravity.CENTER);
			segment.setPadding(8, 12, 8, 12);
			segment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Recolouring comes first, so the listener already sees the new look.
					select(index);
					if (listener != null)
						listener.onSegmentControlClick(index);
				}
			});
			addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(0);
	}

	private void select(int index) {
		// select repaints every segment, so only the given index stays blue and all the others
		// turn back to white.
		int blue = getResources().getColor(R.color.blue);
		for (int i = 0; i < getChildCount(); i++) {
			TextView segment = (TextView) getChildAt(i);
			segment.setBackgroundColor(i == index ? blue : Color.WHITE);
			segment.setTextColor(i == index ? Color.WHITE : blue);
		}
	}

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		this.listener = listener;
	}
}
