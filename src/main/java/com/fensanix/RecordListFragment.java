// Placeholder: completed by the [mine] issue.
package com.fensanix;

import android.support.v4.app.Fragment;

public class RecordListFragment extends Fragment {
	public static boolean getOrUpdateRecord;

	public void AddToQuestionPaperAll() {
	}

	public void addRecord() {
	}

	public void parseCardPic() {
	}

	public void showExportQuestionsMethodDialog() {
	}

	public void batchDeleteRecord() {
	}
}
