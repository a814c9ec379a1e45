/*
 * Init rebuilds the whole row for a row version. First comes a line of cells: an optional lead
 * EitherWidget, then cellCount question-number cells, each a picture above a QuesCardChsEditText.
 * Next comes a line with the column widget beside the remark picture, then the reason widget.
 * Callers reach the parts through the public fields, which Init replaces, so references taken
 * before an Init point at views that have been removed.
 */
package com.fensanix.view;

import com.fensanix.entity.RowData;
import android.view.View;
import android.widget.ImageView;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of a record card as Init builds it for a row version: the lead cell (version 1005
 * only), the question-number cells (the page number first) each under its picture, then the
 * column, the reason and the picture of the remark.
 */
public class QuesCardRowLinearLayout extends LinearLayout {
	public QuesCardRowLinearLayout(Context context) {
		super(context);
	}

	public QuesCardRowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuesCardChsEditText[] QNoText = new QuesCardChsEditText[0];
	public ImageView[] QNoImg = new ImageView[0];
	public ImageView remarks_img;
	/** set only when HeadColumn is 1 */
	public QuesCardEitherWidget EitherWidget;
	public ColumnSelectedWidget ColumnSelectedView;
	public QuesCardReasonWidget reasonTypeView;
	/** the line of the cells, coloured with the row's state */
	public View pic_parse_bgColor_txt;
	/** 1 when the row starts with the lead cell */
	public int HeadColumn;
	/** the book and the row that the question picker of this row works on */
	public long bookNo;
	public RowData rowdata;

	/** The number of question-number cells (the page number and one per number column) of rowVer. */
	public static int cellCount(int rowVer) {
		// Example: 1004 gives 5 cells, the page number and four number columns; any unlisted
		// version gets 3.
		switch (rowVer) {
		case 1003:
			return 4;
		case 1004:
			return 5;
		case 1005:
		case 1007:
			return 2;
		default:
			return 3;
		}
	}

	/** Builds the row for rowVer anew, dropping what an earlier Init built. */
	public void Init(Context context, int rowVer) {
		removeAllViews();
		setOrientation(VERTICAL);
		HeadColumn = rowVer == 1005 ? 1 : 0;
		LinearLayout cells = new LinearLayout(context);
		// Cleared so that a row rebuilt for another version keeps no lead cell from an earlier
		// 1005 build.
		EitherWidget = null;
		if (HeadColumn == 1) {
			EitherWidget = new QuesCardEitherWidget(context);
			cells.addView(EitherWidget, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		QNoText = new QuesCardChsEditText[cellCount(rowVer)];
		QNoImg = new ImageView[QNoText.length];
		for (int i = 0; i < QNoText.length; i++) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			QNoImg[i] = picture(context);
			cell.addView(QNoImg[i]);
			QNoText[i] = new QuesCardChsEditText(context);
			cell.addView(QNoText[i]);
			// Width 0 with weight 1 splits the line evenly among the lead cell and the number
			// cells, which matches the weighted titles of QuesCardRowTitleLayout.
			cells.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pic_parse_bgColor_txt = cells;
		addView(cells);
		LinearLayout marks = new LinearLayout(context);
		ColumnSelectedView = new ColumnSelectedWidget(context);
		marks.addView(ColumnSelectedView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		remarks_img = picture(context);
		// The remark picture keeps the 24dp height that picture gave it while sharing the width
		// evenly with the column widget.
		marks.addView(remarks_img, new LayoutParams(0, remarks_img.getLayoutParams().height, 1));
		addView(marks);
		reasonTypeView = new QuesCardReasonWidget(context);
		addView(reasonTypeView);
	}

	private ImageView picture(Context context) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (24 * getResources().getDisplayMetrics().density)));
		return img;
	}
}
