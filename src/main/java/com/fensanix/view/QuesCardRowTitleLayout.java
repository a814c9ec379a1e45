/*
 * Init clears the row and adds one equal-width title per cell column, so the titles line up with
 * the columns that QuesCardRowLinearLayout.Init builds for the same version.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The titles above the cells of the record card rows, as Init lays them out for a row version. */
public class QuesCardRowTitleLayout extends LinearLayout {
	public QuesCardRowTitleLayout(Context context) {
		super(context);
	}

	public QuesCardRowTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Titles the lead cell (version 1005), the page number and each question-number cell. */
	public void Init(Context context, int rowVer) {
		removeAllViews();
		if (rowVer == 1005)
			title(context, "选题");
		title(context, "页码");
		// The loop starts at 1 because the page number takes the first cell: 1003 has 4 cells,
		// giving 页码 and then 题号1 to 题号3.
		for (int i = 1; i < QuesCardRowLinearLayout.cellCount(rowVer); i++)
			title(context, "题号" + i);
	}

	private void title(Context context, String text) {
		TextView title = new TextView(context);
		title.setText(text);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
