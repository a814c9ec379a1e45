/*
 * Shows one web page in a WebView, chosen by the integer USETYPESS extra. Type 0 sets its own
 * title and page, types 1 to 5 share one help title with different pages, and any other value
 * loads nothing and leaves the default title. JavaScript is on, zoom is allowed, pages are fitted
 * to the screen width and nothing is cached, so each opening fetches the page again.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebBrowsingActivity extends HyActivityBase {

	private WebView web_view;
	private int useType;
	public static final String USETYPESS = "WebBrowsingFragment.USETYPESS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_web_view);
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true); // 让home按钮可用
		actionBar.setIcon(R.drawable.ic_chevron_left);
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links are loaded in this same WebView, so browsing stays inside the
				// activity.
				web_view.loadUrl(url);
				return false;
			}
		});
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持Js
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 显示缩放
		webSettings.setUseWideViewPort(true); // 完全显示
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true); // 自适应
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 没有缓存

		// A missing extra gives 0, which is how SubmitActivity's terms link, which sends no extra,
		// reaches the type-0 page.
		useType = getIntent().getIntExtra(USETYPESS, 0);
		switch (useType) {
		case 0:
			setTitle("用户须知");
			web_view.loadUrl("http://www.studyhelper.example/DocHtml/UserProtocol.html");
			break;
		case 1:
			setTitle("帮助");
			web_view.loadUrl("http://www.studyhelper.example/help.html");
			break;
		case 2:
			setTitle("帮助");
			web_view.loadUrl("http://www.studyhelper.example/helpPer.html");
			break;
		case 3:
			setTitle("帮助");
			web_view.loadUrl("http://www.studyhelper.example/helpgenpaper.html");
			break;
		case 4:
			setTitle("帮助");
			web_view.loadUrl("http://www.studyhelper.example/helpClass.html");
			break;
		case 5:
			setTitle("帮助");
			web_view.loadUrl("http://www.studyhelper.example/helpClassTea.html");
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing before overridePendingTransition makes the slide-out animation apply to
			// this screen.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
