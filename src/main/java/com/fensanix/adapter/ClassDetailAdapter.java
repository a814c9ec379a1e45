// Placeholder: completed by the [classes] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.ClassDetail;

public class ClassDetailAdapter extends ArrayAdapter<ClassDetail> {
	public ClassDetailAdapter(Context context, int resource) {
		super(context, resource);
	}
}
