// Placeholder: completed by the [collection] issue.
package com.fensanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.PaperVolume;

public class ChoosePaperPamphletAdapter extends ArrayAdapter<PaperVolume> {
	public ChoosePaperPamphletAdapter(Context context, int resource) {
		super(context, resource);
	}
}
