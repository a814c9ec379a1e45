// Placeholder: completed by the [account] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	public EmailAutoCompleteTextView(Context context) {
		super(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
