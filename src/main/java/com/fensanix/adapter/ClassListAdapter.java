/*
 * Binds classes to rows of three text views, inflating the given layout only when there is no row
 * to recycle. The brief and start date fall back to empty text when unset, and the date gets its
 * 入学时间 label only when present.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaClass;
import com.fensanix.tool.CommonUtil;

/**
 * Rows of classes: school and class name, the brief and the start date.
 */
public class ClassListAdapter extends ArrayAdapter<QaClass> {
	private int resource;

	public ClassListAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// School and class name are joined with no separator; a null part shows as "null" through
		// string concatenation.
		QaClass item = getItem(position);
		((TextView) convertView.findViewById(R.id.itemTitle)).setText(item.schoolName + item.className);
		((TextView) convertView.findViewById(R.id.itemDetail)).setText(
				CommonUtil.isNullOrEmpty(item.brief) ? "" : item.brief);
		((TextView) convertView.findViewById(R.id.itemTime)).setText(
				CommonUtil.isNullOrEmpty(item.EduStartStr) ? "" : "入学时间：" + item.EduStartStr);
		return convertView;
	}
}
