// Placeholder: completed by the [answercards] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class AnswerCardCorrectListFragment extends Fragment {
}
