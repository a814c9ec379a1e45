// Placeholder: completed by the [books] issue.
package com.fensanix.adapter;

import java.util.List;
import java.util.ArrayList;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.OfficialPractiseBook;

public class ClassBooksManageAdapter extends ArrayAdapter<OfficialPractiseBook> {
	public ClassBooksManageAdapter(Context context, int resource) {
		super(context, resource);
	}

	public List<Long> getSelectedOPBookIdList() {
		return new ArrayList<Long>();
	}

	public void setClassBooksManage(boolean manage) {
	}
}
