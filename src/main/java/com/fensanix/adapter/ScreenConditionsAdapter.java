/*
 * Shows filters in a book row layout, hiding its tick and using the info line for the filter's
 * name.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.ScreenCondition;

/** Rows of filters: the book each belongs to, and the filter's name when it has one. */
public class ScreenConditionsAdapter extends ArrayAdapter<ScreenCondition> {
	private int resource;

	public ScreenConditionsAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ScreenCondition condition = getItem(position);
		// Hidden on every bind, so this book row's tick never shows in the filter list.
		convertView.findViewById(R.id.bookCheck).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.bookName)).setText(condition.RelatedBookName);
		TextView name = (TextView) convertView.findViewById(R.id.bookInfo);
		name.setText(condition.name);
		// A null name hides the line; an empty name keeps the line visible but blank.
		name.setVisibility(condition.name == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
