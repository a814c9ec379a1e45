// Placeholder: completed by the [records] issue.
package com.fensanix.adapter;

import java.util.List;
import java.util.ArrayList;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.QaClassRecord;

public class ClassRecordListAdapter extends ArrayAdapter<QaClassRecord> {
	public ClassRecordListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public List<Long> getSelectedQuestionIdList() {
		return new ArrayList<Long>();
	}

	public List<Long> getSelectedStatisticQuestionIdList() {
		return new ArrayList<Long>();
	}

	public void setOfficialPractiseBook(boolean officialPractiseBook) {
	}

	public void setOrgType(int orgType) {
	}

	public void setUserRole(int role) {
	}
}
