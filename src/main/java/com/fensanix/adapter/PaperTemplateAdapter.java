// Placeholder: completed by the [collection] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.QaQuestion;

public class PaperTemplateAdapter extends ArrayAdapter<QaQuestion> {
	public PaperTemplateAdapter(Context context, int resource) {
		super(context, resource);
	}
}
