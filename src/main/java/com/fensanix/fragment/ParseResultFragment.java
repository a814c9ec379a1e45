// Placeholder: completed by the [quickparse] issue.
package com.fensanix.fragment;

import android.view.Menu;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

public class ParseResultFragment extends Fragment {
	public Menu mMenu;
	public int cardPicVersion;
	public CountDownTimer time = new CountDownTimer(3000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
		}
	};

	public void continueAnalysisPic() {
	}

	public void addRecordWithSelected_v102() {
	}

	public void addRecordWithSelected_v101() {
	}

	public void AlphaInformationTip(String text, float fromAlpha, float toAlpha) {
	}
}
