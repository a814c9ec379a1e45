// Placeholder: completed by the [classes] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.QaClass;

public class ClassListAdapter extends ArrayAdapter<QaClass> {
	public ClassListAdapter(Context context, int resource) {
		super(context, resource);
	}
}
