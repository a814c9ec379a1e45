// Placeholder: completed by the [collection] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class PersonalCollectionFragment extends Fragment {
	public void exportAllQuestionsToDocx() {
	}

	public void clearRecordDialog() {
	}

	public void setPaperProperties() {
	}
}
