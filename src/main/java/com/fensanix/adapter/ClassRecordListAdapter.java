/*
 * Binds class records to rows with a tick and a count line whose wording depends on three
 * settings: the user's role, whether the list belongs to an official book, and orgType. Ticks are
 * kept in a set of CollectionValue so they survive row recycling. The two getters walk the list in
 * order and return either each ticked row's questionId or its CollectionValue. The setters only
 * change rows bound afterwards, so they should be called before the list is shown or be followed
 * by a refresh.
 */
package com.fensanix.adapter;

import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaClassRecord;

/**
 * Rows of a record list at one level (0 questions, 1 trainings, 2 books): a tick, the row's text
 * (the question, the training or the book) and its counts. Ticked question rows give their
 * question ids, ticked training and book rows their training numbers or book ids.
 */
public class ClassRecordListAdapter extends ArrayAdapter<QaClassRecord> {
	private int resource;
	/**
	 * 0 adds the repeat count to each row; any other value leaves it out.
	 */
	private int orgType;
	private boolean officialPractiseBook;
	/**
	 * Defaults to 1, so counts include the student figure unless setUserRole(0) is called.
	 */
	private int role = 1;
	/**
	 * Holds the CollectionValue of each ticked row; rows with the same value share one tick.
	 */
	private Set<Long> selected = new HashSet<Long>();

	public ClassRecordListAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		final QaClassRecord record = getItem(position);
		((TextView) convertView.findViewById(R.id.recordName)).setText(record.AllPreviewText);
		// A student's own list has only himself, so it counts records alone.
		String counts = role == 0 ? "" : (officialPractiseBook ? "用户 " : "学生 ") + record.StudentCount + " 人  ";
		// E.g. role 1, not an official book, 12 students and 30 records give 学生 12 人  记录 30 次;
		// with orgType 0 and 4 repeats, 重复 4 次 is added at the end.
		counts += "记录 " + record.QuesCount + " 次";
		if (orgType == 0)
			counts += "  重复 " + record.RepeatQuesCount + " 次";
		((TextView) convertView.findViewById(R.id.recordCounts)).setText(counts);
		convertView.findViewById(R.id.recordPreview).setVisibility(View.GONE);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.recordCheck);
		// The tick is restored and the listener replaced on every bind, so a recycled box acts on
		// the record it now shows.
		check.setChecked(selected.contains(record.CollectionValue));
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked())
					selected.add(record.CollectionValue);
				else
					selected.remove(record.CollectionValue);
			}
		});
		return convertView;
	}

	/** The question ids of the ticked rows, in list order. */
	public List<Long> getSelectedQuestionIdList() {
		List<Long> ids = new ArrayList<Long>();
		// Ticks are looked up by CollectionValue, but the row's questionId is what gets returned.
		for (int i = 0; i < getCount(); i++)
			if (selected.contains(getItem(i).CollectionValue))
				ids.add(getItem(i).questionId);
		return ids;
	}

	/** The training numbers or book ids of the ticked rows, in list order. */
	public List<Long> getSelectedStatisticQuestionIdList() {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < getCount(); i++)
			if (selected.contains(getItem(i).CollectionValue))
				ids.add(getItem(i).CollectionValue);
		return ids;
	}

	/** The rows are every user's records of an official book, not a class's. */
	public void setOfficialPractiseBook(boolean officialPractiseBook) {
		this.officialPractiseBook = officialPractiseBook;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	public void setUserRole(int role) {
		this.role = role;
	}
}
