// Placeholder: completed by the [feedback] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class WebBrowsingFragment extends Fragment {
}
