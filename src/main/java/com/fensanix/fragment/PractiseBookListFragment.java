// Placeholder: completed by the [books] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class PractiseBookListFragment extends Fragment {
	public void showPractiseBookFilterDialog() {
	}
}
