/*
 * Shows each paper template's name along with the export contents chosen by the bits of its
 * ExportOption, decoded against CONTENTS.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.PaperTemplate;

/** Rows of paper templates: the name and the contents its export option gives. */
public class PersonalPractiseAdapter extends ArrayAdapter<PaperTemplate> {
	/**
	 * Index i names bit i of ExportOption, from bit 0 (value 1), 备注, up to bit 4 (value 16), 答题卡.
	 */
	private static final String[] CONTENTS = { "备注", "解析", "答案", "原题", "答题卡" };
	private int resource;

	public PersonalPractiseAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		PaperTemplate paper = getItem(position);
		((TextView) convertView.findViewById(R.id.paperName)).setText(paper.PaperTemplateName);
		// bits 16..1: answer card, question, answer, analysis, remarks
		String info = "导出内容：";
		// Bits are read from high to low so the text starts with the answer card; e.g.
		// ExportOption 7 gives 导出内容：答案 解析 备注. Bits above the fifth are ignored, and 0 leaves only
		// the label.
		for (int bit = 4; bit >= 0; bit--)
			if ((paper.ExportOption & (1 << bit)) != 0)
				info += CONTENTS[bit] + " ";
		((TextView) convertView.findViewById(R.id.paperInfo)).setText(info.trim());
		return convertView;
	}
}
