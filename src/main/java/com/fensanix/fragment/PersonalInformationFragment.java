// Placeholder: completed by the [account] issue.
package com.fensanix.fragment;

import android.widget.TextView;
import android.support.v4.app.Fragment;

public class PersonalInformationFragment extends Fragment {
	public static TextView EmailView;
}
