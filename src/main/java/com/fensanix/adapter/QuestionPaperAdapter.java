// Placeholder: completed by the [cardparse] issue.
package com.fensanix.adapter;

import android.widget.ListView;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fensanix.entity.QaQuestion;

public class QuestionPaperAdapter extends ArrayAdapter<QaQuestion> {
	public QuestionPaperAdapter(Context context, int resource) {
		super(context, resource);
	}

	public boolean hiddenOperate;
	public ListView listView;
}
