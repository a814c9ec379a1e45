/*
 * Holds one cell that shows either a number field or a spinner, with one of the two visible at a
 * time. SetValue writes both controls, and the value field and the setting flag keep these
 * programmatic changes from reaching the listener, while typing or picking does reach it.
 * SetMaxValue, SetCustomAdapter and EnableChsMode rebuild the spinner items, and GetValue reads
 * whichever control the mode shows.
 */
package com.fensanix.view;

import android.widget.Spinner;
import android.widget.EditText;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fensanix.R;

/**
 * One question-number cell: digits typed into textControl, or in Chs mode a choice in
 * spinnerControl, whose position is the value (一, 二, 三… or the custom items). The value-changed
 * listener hears only the user's changes, never SetValue.
 */
public class QuesCardChsEditText extends LinearLayout {
	public QuesCardChsEditText(Context context) {
		super(context);
		init(context);
	}

	public QuesCardChsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private static final String DIGITS = "零一二三四五六七八九";

	public EditText textControl;
	public Spinner spinnerControl;
	private QuesCardCellValueChangedListener listener;
	private boolean chsMode;
	private int maxValue;
	private String[] customItems;
	/** the value last set or picked; a spinner selection equal to it is no change */
	private int value;
	/** true while SetValue writes the text */
	private boolean setting;
	private int border;
	private boolean lowConf;
	private boolean modified;

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		textControl = new EditText(context);
		textControl.setInputType(InputType.TYPE_CLASS_NUMBER);
		textControl.setSingleLine(true);
		textControl.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs for every text change, typed or not; the setting flag screens out the one
			// change that SetValue makes.
			public void afterTextChanged(Editable s) {
				if (!setting && listener != null)
					listener.OnCellValChanged();
			}
		});
		spinnerControl = new Spinner(context);
		spinnerControl.setVisibility(View.GONE);
		spinnerControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner also reports selections made by setSelection in SetValue and
				// fillSpinner. Both of them set value first, so those reports arrive equal to it
				// and are dropped. A user picking the current item again is dropped too.
				if (pos == value)
					return;
				value = pos;
				if (listener != null)
					listener.OnCellValChanged();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(textControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(spinnerControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void SetCellValueChangedListener(QuesCardCellValueChangedListener listener) {
		this.listener = listener;
	}

	public void SetValue(int value) {
		this.value = value;
		setting = true;
		// A value of 0 or less shows an empty field, so in text mode GetValue then returns -1, not
		// 0.
		textControl.setText(value > 0 ? String.valueOf(value) : "");
		setting = false;
		// Out-of-range values leave the spinner where it is, while value still holds the new
		// number.
		if (spinnerControl.getAdapter() != null && value >= 0 && value < spinnerControl.getAdapter().getCount())
			spinnerControl.setSelection(value);
	}

	/** The number shown; negative when the cell is empty or its text is no number up to the maximum. */
	public int GetValue() {
		if (chsMode)
			return spinnerControl.getSelectedItemPosition();
		try {
			// An empty field throws here and so reads as -1.
			int v = Integer.parseInt(textControl.getText().toString());
			// A maxValue of 0 sets no upper bound; with maxValue 30, typing 31 reads as -1.
			return maxValue > 0 && v > maxValue ? -1 : v;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void EnableLowConf(boolean lowConf) {
		this.lowConf = lowConf;
		showState();
	}

	public void setModifyState(boolean modified) {
		this.modified = modified;
		showState();
	}

	/** A changed cell is marked blue, a doubtful reading yellow; a change outranks the doubt. */
	private void showState() {
		// border is 0 until setGreyBorder is called, and resource 0 leaves the cell without a
		// background.
		setBackgroundResource(modified ? R.drawable.modify_border : lowConf ? R.drawable.edit_border : border);
	}

	/** The largest number; in Chs mode the spinner offers the numerals up to it. */
	public void SetMaxValue(int maxValue) {
		this.maxValue = maxValue;
		// Dropping the custom items means SetCustomAdapter must come after SetMaxValue for its
		// items to last.
		customItems = null;
		if (chsMode)
			fillSpinner();
	}

	public void EnableChsMode() {
		chsMode = true;
		textControl.setVisibility(View.GONE);
		spinnerControl.setVisibility(View.VISIBLE);
		fillSpinner();
	}

	public void DisableChsMode() {
		chsMode = false;
		spinnerControl.setVisibility(View.GONE);
		textControl.setVisibility(View.VISIBLE);
	}

	public void setGreyBorder() {
		border = R.color.divider;
		showState();
	}

	/** The spinner's choices in place of the numerals; position i stands for the value i. */
	public void SetCustomAdapter(String[] items) {
		customItems = items;
		fillSpinner();
	}

	private void fillSpinner() {
		String[] items = customItems;
		if (items == null) {
			// Position 0 is the blank item and positions 1 to maxValue are the numerals; maxValue
			// 3 gives "", 一, 二, 三.
			items = new String[maxValue + 1];
			items[0] = "";
			for (int i = 1; i < items.length; i++)
				items[i] = chs(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A value the new items cannot show falls back to 0, the blank or first item.
		if (value < 0 || value >= items.length)
			value = 0;
		spinnerControl.setAdapter(adapter);
		spinnerControl.setSelection(value);
	}

	/** 1 一, 10 十, 12 十二, 21 二十一 */
	static String chs(int n) {
		if (n < 10)
			return DIGITS.substring(n, n + 1);
		// For 21: 21 / 10 = 2 is above 1, so chs(2) gives 二, then comes 十, then chs(1) gives 一,
		// making 二十一. For 10 to 19 the tens digit is left out, so 12 is 十二.
		return (n / 10 > 1 ? chs(n / 10) : "") + "十" + (n % 10 > 0 ? chs(n % 10) : "");
	}
}
