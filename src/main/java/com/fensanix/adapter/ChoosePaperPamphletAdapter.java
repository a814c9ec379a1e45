/*
 * Binds each PaperVolume's Name and CreateTimeString into a row inflated from the layout given to
 * the constructor, and reuses recycled rows.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.PaperVolume;

/** Rows of paper volumes: the name and the creation time. */
public class ChoosePaperPamphletAdapter extends ArrayAdapter<PaperVolume> {
	private int resource;

	public ChoosePaperPamphletAdapter(Context context, int resource) {
		super(context, resource);
		// Kept because getView inflates this same layout for each new row.
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, since the list attaches rows itself.
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		PaperVolume volume = getItem(position);
		((TextView) convertView.findViewById(R.id.pamphletName)).setText(volume.Name);
		((TextView) convertView.findViewById(R.id.pamphletTime)).setText(volume.CreateTimeString);
		return convertView;
	}
}
