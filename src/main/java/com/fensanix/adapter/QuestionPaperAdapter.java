/*
 * Binds questions to rows with a tick and keeps at most one question ticked, storing the choice in
 * each question's IsChecked rather than in the adapter. A click clears every item's flag, sets the
 * clicked one and redraws the list, so the other rows lose their tick through getView.
 */
package com.fensanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaQuestion;

/**
 * Questions to choose one from: each row shows its page and question numbers with a tick; ticking
 * a question sets its IsChecked and clears the others.
 */
public class QuestionPaperAdapter extends ArrayAdapter<QaQuestion> {
	private int resource;

	public QuestionPaperAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	/** true: the rows are only chosen from; the item layout has no operation buttons to hide */
	public boolean hiddenOperate;
	/** the list that shows this adapter */
	public ListView listView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		final QaQuestion question = getItem(position);
		((TextView) convertView.findViewById(R.id.questionName)).setText("第" + question.PageNum + "页");
		String numbers = "";
		// Page numbers are joined by - after a single prefix; e.g. [3, 4, 5] gives 题号 3-4-5, and
		// an empty list gives empty text.
		for (int n : question.QNumList)
			numbers += (numbers.length() == 0 ? "题号 " : "-") + n;
		((TextView) convertView.findViewById(R.id.questionInfo)).setText(numbers);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.questionCheck);
		check.setChecked(question.IsChecked);
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read before the loop clears the flags, so clicking an already ticked box unticks
				// it and leaves no question chosen.
				boolean checked = ((CheckBox) v).isChecked();
				for (int i = 0; i < getCount(); i++)
					getItem(i).IsChecked = false;
				question.IsChecked = checked;
				// Redraws every row so the previously ticked one shows its cleared flag.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
