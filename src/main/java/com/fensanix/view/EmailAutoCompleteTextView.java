/*
 * Refills an ArrayAdapter just before each filter pass, so the field's own filtering always works
 * on entries built from the current text.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/** An e-mail field that suggests the typed name with the common mail domains. */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "gmail.com", "hotmail.com" };
	private ArrayAdapter<String> adapter;

	public EmailAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
		setAdapter(adapter);
		// Threshold 1 starts suggesting after the first character.
		setThreshold(1);
	}

	// The suggestions are the name before "@" with each domain; the adapter keeps those that
	// start with the typed text.
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String name = text.toString();
		if (name.indexOf('@') >= 0)
			name = name.substring(0, name.indexOf('@'));
		// Cleared first so the entries of the last pass don't pile up.
		adapter.clear();
		for (String domain : DOMAINS)
			adapter.add(name + "@" + domain);
		super.performFiltering(text, keyCode);
	}
}
