// Placeholder: completed by the [mine] issue.
package com.fensanix.fragment;

import android.support.v4.app.Fragment;

public class HistoricCardPicsPragment extends Fragment {
}
