// Placeholder: completed by the [collection] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class MyDocumentFragment extends Fragment {
}
