// Placeholder: completed by the [collection] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.PaperTemplate;

public class PersonalPractiseAdapter extends ArrayAdapter<PaperTemplate> {
	public PersonalPractiseAdapter(Context context, int resource) {
		super(context, resource);
	}
}
