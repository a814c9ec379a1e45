/*
 * Checks the screens that only show pages or pictures, together with the retry of the push alias.
 * The help test opens WebBrowsingActivity once for each USETYPESS value from 0 to 5 and compares
 * the loaded URL with the page at the same index, then opens the introduction inside the main
 * activity. The guide test goes from the photo button through the guide link into GuideActivity
 * and closes it. The push test advances the main looper's clock to show that a failed alias set is
 * repeated after sixty seconds.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpGuideAndPushTest {
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private MainContentActivity openMain() {
		Backend.signIn("student1@example.com");
		MainContentActivity m = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Backend.waitForUser(m);
		return m;
	}

	/**
	 * Returns null while the frame holds no fragment, so the waits can poll before a fragment
	 * arrives.
	 */
	private static View content(MainContentActivity m) {
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return f == null ? null : f.getView();
	}

	@Test
	public void helpPagesLoadThePageOfTheirType() {
		// Each index is the USETYPESS value: type 0 is the user notice and every later type is a
		// help page, which is the split the title check follows.
		String[] pages = { "DocHtml/UserProtocol.html", "help.html", "helpPer.html", "helpgenpaper.html",
				"helpClass.html", "helpClassTea.html" };
		for (int type = 0; type < pages.length; type++) {
			WebBrowsingActivity help = Robolectric.buildActivity(WebBrowsingActivity.class,
					new Intent().putExtra(WebBrowsingActivity.USETYPESS, type)).setup().get();
			assertEquals(type == 0 ? "用户须知" : "帮助", help.getTitle());
			WebView page = (WebView) help.findViewById(R.id.web_view);
			assertEquals("http://www.studyhelper.example/" + pages[type], shadowOf(page).getLastLoadedUrl());
		}

		MainContentActivity m = openMain();
		m.navigateToIntroductionFragment();
		Backend.waitUntil(() -> content(m) != null && content(m).findViewById(R.id.web_view) != null);
		WebView intro = (WebView) content(m).findViewById(R.id.web_view);
		assertEquals("http://www.studyhelper.example/DocHtml/Introduction.html", shadowOf(intro).getLastLoadedUrl());
		// The introduction reuses the web page fragment with its feedback button hidden, unlike
		// the common-problems page.
		assertEquals(View.GONE, content(m).findViewById(R.id.feedbackBtn).getVisibility());
	}

	@Test
	public void photoGuideShowsAndCloses() {
		MainContentActivity m = openMain();
		m.findViewById(R.id.takePhotoBtn).performClick();
		Backend.waitUntil(() -> content(m) != null && content(m).findViewById(R.id.GuideView) != null);
		content(m).findViewById(R.id.GuideView).performClick();
		// The guide link starts GuideActivity instead of replacing the fragment, so its intent is
		// read from the shadow.
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		assertEquals("拍照指南", guide.getTitle());
		assertNotNull(((ImageView) guide.findViewById(R.id.guideView)).getDrawable());
		guide.findViewById(R.id.closeBtn).performClick();
		// Close finishes the guide rather than starting another screen.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void pushAliasIsSetAgainAMinuteAfterATimeout() {
		HyActivityBase activity = Robolectric.buildActivity(HyActivityBase.class).setup().get();
		// Starts from an empty alias, so the checks below can tell that no later set has taken
		// effect yet.
		activity.setAlias("");
		Backend.waitUntil(() -> "".equals(JPushInterface.getAlias()));

		// Makes the next alias call report code 6002, which the activity answers by setting the
		// alias again a minute later.
		JPushInterface.nextCode = 6002;
		activity.SaveUserInfo(Backend.login("student2@example.com"));
		// At 59 seconds the retry has not yet run; one more second reaches 60, and the new login's
		// alias is then in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("", JPushInterface.getAlias());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("12", JPushInterface.getAlias());
	}
}
