/*
 * Builds two rows of six equal-width columns: a labelled row of one-digit number fields and an
 * unlabelled row of 32dp pictures beneath it, so digit i sits above picture i. Callers fill and
 * read the public arrays directly, and getBookNo folds the six fields into one number.
 */
package com.fensanix.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The six digits of a book number, each a one-digit field with the picture of that digit as cut
 * from the card below it.
 */
public class QuesCardBookNoWidget extends LinearLayout {
	public EditText[] bookNum_txt = new EditText[6];
	public ImageView[] bookNum_img = new ImageView[6];
	/** the line of the digit fields */
	public View bookNoTextRow;

	public QuesCardBookNoWidget(Context context) {
		super(context);
		init();
	}

	public QuesCardBookNoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LinearLayout textRow = line("书籍编号");
		LinearLayout imgRow = line("");
		for (int i = 0; i < bookNum_txt.length; i++) {
			bookNum_txt[i] = new EditText(getContext());
			bookNum_txt[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			bookNum_txt[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
			bookNum_txt[i].setGravity(Gravity.CENTER);
			textRow.addView(bookNum_txt[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			bookNum_img[i] = new ImageView(getContext());
			bookNum_img[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgRow.addView(bookNum_img[i], new LayoutParams(0, (int) (32 * getResources().getDisplayMetrics().density), 1));
		}
		bookNoTextRow = textRow;
	}

	private LinearLayout line(String label) {
		LinearLayout line = new LinearLayout(getContext());
		line.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(getContext());
		title.setText(label);
		// Both rows give their title the same minimum width, even when it is empty, so the
		// weighted columns after it start at the same x and the pictures stay under their digits.
		title.setMinEms(4);
		line.addView(title);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return line;
	}

	/** The digits as one number; an empty field counts as 0. */
	public long getBookNo() {
		long bookNo = 0;
		for (EditText digit : bookNum_txt) {
			String text = digit.getText().toString();
			// Each field shifts the total one decimal place, so an empty field is a zero in its
			// place: 9, empty, 0, 0, 0, 1 gives 900001, the same as typing 900001.
			bookNo = bookNo * 10 + (text.length() == 1 && Character.isDigit(text.charAt(0)) ? text.charAt(0) - '0' : 0);
		}
		return bookNo;
	}
}
