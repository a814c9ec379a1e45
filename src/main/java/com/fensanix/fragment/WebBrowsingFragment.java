/*
 * Shows one of two help pages in a WebView, picked by an int argument, and sets the window title
 * to match. The common-problems page also shows a feedback button, which asks MainContentActivity
 * to switch to its feedback fragment.
 */
package com.fensanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensanix.MainContentActivity;
import com.fensanix.R;
import com.fensanix.WebBrowsingActivity;

/**
 * A help page inside the main screen, chosen by the argument "WebBrowsingFragment.USETYPESS": 0
 * the introduction, 1 the common problems, which also leads on to the user's feedback.
 */
public class WebBrowsingFragment extends Fragment {
	private WebView web_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web_browsing, container, false);
		web_view = (WebView) rootView.findViewById(R.id.web_view);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.getSettings().setJavaScriptEnabled(true);
		View feedbackBtn = rootView.findViewById(R.id.feedbackBtn);
		// The fragment must be created with arguments; a value other than 0 or 1 leaves the page
		// blank and the title untouched.
		switch (getArguments().getInt(WebBrowsingActivity.USETYPESS, 0)) {
		case 0:
			getActivity().getWindow().setTitle("产品介绍");
			web_view.loadUrl("http://www.studyhelper.example/DocHtml/Introduction.html");
			break;
		case 1:
			getActivity().getWindow().setTitle("常见问题");
			web_view.loadUrl("http://www.studyhelper.example/DocHtml/CommonProblems.html");
			feedbackBtn.setVisibility(View.VISIBLE);
			feedbackBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainContentActivity main = (MainContentActivity) getActivity();
					main.navigateToFeedbackFragment();
					// Rebuilds the options menu so it matches the fragment now shown.
					main.invalidateOptionsMenu();
				}
			});
			break;
		}
		return rootView;
	}
}
