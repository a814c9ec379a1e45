/*
 * Lists a paper's questions by position, text and page, reusing a question row layout whose tick
 * and picture views are hidden.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaQuestion;

/** Rows of a paper's questions: the number in the list, the text and the page in its book. */
public class PaperTemplateAdapter extends ArrayAdapter<QaQuestion> {
	private int resource;

	public PaperTemplateAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			// These are hidden only when a row is first inflated; a recycled row keeps them hidden
			// because nothing here shows them again.
			convertView.findViewById(R.id.questionCheck).setVisibility(View.GONE);
			convertView.findViewById(R.id.questionImg).setVisibility(View.GONE);
		}
		QaQuestion question = getItem(position);
		((TextView) convertView.findViewById(R.id.questionName)).setText((position + 1) + ". "
				+ question.AllPreviewText);
		((TextView) convertView.findViewById(R.id.questionInfo)).setText("第" + question.PageNum + "页");
		return convertView;
	}
}
