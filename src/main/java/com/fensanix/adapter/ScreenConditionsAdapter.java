// Placeholder: completed by the [records] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.ScreenCondition;

public class ScreenConditionsAdapter extends ArrayAdapter<ScreenCondition> {
	public ScreenConditionsAdapter(Context context, int resource) {
		super(context, resource);
	}
}
