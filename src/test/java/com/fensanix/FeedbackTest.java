/*
 * Drives the help-and-feedback flow of the main screen through Robolectric, against a server
 * brought up by Backend.start before each test. openMain signs an account in and builds the main
 * activity, and openFeedbackList walks from the drawer button through the common-problems web page
 * to the feedback list; next and submit then follow the started intent into the submit form and
 * fill it. The main controller and the captured page URL are fields written by those helpers and
 * read later in the same test, so the helpers must run first. The last two tests call ServiceApi
 * directly through Backend.await, to set up or check server state that the screens never show.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.FeedBack;
import com.fensanix.fragment.FeedbackFragment;
import com.fensanix.fragment.WebBrowsingFragment;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Kept so a test can pause and resume the same main activity to make its list load again; only
	 * openMain writes it.
	 */
	private ActivityController<MainContentActivity> main;
	/**
	 * Read from the web view before the feedback button is clicked, because that click replaces
	 * the fragment holding the page.
	 */
	private String commonProblemsPage;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Signs in before building, so the activity finds a saved login during setup, then waits for
	 * the user's details so that later clicks act on a loaded screen.
	 */
	private MainContentActivity openMain(String account) {
		Backend.signIn(account);
		main = Robolectric.buildActivity(MainContentActivity.class).setup();
		Backend.waitForUser(main.get());
		return main.get();
	}

	/**
	 * The fragment now shown in the content frame, or null before any fragment has been added.
	 */
	private static Fragment content(MainContentActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The drawer's help and feedback, then the common-problems page's feedback button. */
	private ListView openFeedbackList(MainContentActivity m) {
		m.findViewById(R.id.FeedbackBtn).performClick();
		// The click replaces the fragment asynchronously, so the wait also requires its view to
		// exist before findViewById is called on it.
		Backend.waitUntil(() -> content(m) instanceof WebBrowsingFragment && content(m).getView() != null);
		commonProblemsPage = shadowOf((WebView) content(m).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
		content(m).getView().findViewById(R.id.feedbackBtn).performClick();
		// Also waits for the options menu to hold the feedback item, because
		// newFeedbackIsSubmittedAndListed clicks that item right after.
		Backend.waitUntil(() -> content(m) instanceof FeedbackFragment && m.mMenu.findItem(R.id.feedback) != null);
		return (ListView) content(m).getView().findViewById(R.id.feedback_list);
	}

	/**
	 * Takes the activity most recently started from the given one, checks its class, and builds it
	 * with that same intent so its extras reach it. getNextStartedActivity consumes the intent, so
	 * a second call returns the one after it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void submit(SubmitFeedbackActivity form, String contact, String text) {
		((EditText) form.findViewById(R.id.contect_way)).setText(contact);
		((EditText) form.findViewById(R.id.Feedback_note)).setText(text);
		// Submitting is a menu action on the form, not a button.
		shadowOf(form).clickMenuItem(R.id.backtofeedback);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the caller's feedback list straight from the server; the cast is needed because await
	 * hands back a general result.
	 */
	private static FeedBack[] feedbacks(String token) {
		return ((FeedBackResult) Backend.await(l -> new ServiceApi().FeedbackList(token, l)).result).FbList;
	}

	@Test
	public void commonProblemsPageLeadsToTheEmptyFeedbackList() {
		MainContentActivity m = openMain("student1@example.com");
		openFeedbackList(m);
		assertEquals("http://www.studyhelper.example/DocHtml/CommonProblems.html", commonProblemsPage);
		// A new account has no feedback, so once the load returns the list fragment shows its
		// empty view.
		Backend.waitUntil(() -> content(m).getView().findViewById(R.id.noRecordView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void newFeedbackIsSubmittedAndListed() {
		MainContentActivity m = openMain("student1@example.com");
		ListView list = openFeedbackList(m);
		shadowOf(m).clickMenuItem(R.id.feedback);
		SubmitFeedbackActivity form = next(m, SubmitFeedbackActivity.class);
		// The same activity serves both new feedback and staff replies; its action bar title shows
		// which mode it opened in.
		assertEquals("提交反馈", form.getActionBar().getTitle());
		submit(form, "13900000011", "导出的试卷缺少答案");
		Backend.waitUntil(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the main activity is what makes the list load again after the form
		// has finished.
		main.pause().resume();
		Backend.waitUntil(() -> list.getChildCount() == 1);
		assertEquals("导出的试卷缺少答案", text(list.getChildAt(0), R.id.feedbackContent));
		// The owner's own new entry carries no new-reply marker.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.newReplyView).getVisibility());
	}

	@Test
	public void staffReplyIsNewToTheOwnerUntilTheDetailsAreOpened() {
		// The feedback is created through the API rather than the screens, so the test starts from
		// a single known entry whose AutoId opens the staff view.
		LoginResult student = Backend.signIn("student1@example.com");
		Backend.await(l -> new ServiceApi().SubmitFeedBack(student.token, "", "无法识别记录卡", l));
		long id = feedbacks(student.token)[0].AutoId;

		Backend.signIn("staff@example.com");
		FeedbackDetailsActivity staffView = Robolectric.buildActivity(FeedbackDetailsActivity.class,
				new Intent().putExtra(FeedbackDetailsActivity.CHILD_ITEM_ID, id)).setup().get();
		// The staff view of a feedback with no replies shows its empty view before the reply
		// action is used.
		Backend.waitUntil(() -> staffView.findViewById(R.id.noRecordView).getVisibility() == View.VISIBLE);
		shadowOf(staffView).clickMenuItem(R.id.answer_details);
		SubmitFeedbackActivity reply = next(staffView, SubmitFeedbackActivity.class);
		assertEquals("回复", reply.getActionBar().getTitle());
		// In reply mode the contact field is hidden, which is why submit is given an empty
		// contact.
		assertEquals(View.GONE, reply.findViewById(R.id.contect_way).getVisibility());
		submit(reply, "", "请在光线充足处重拍");
		Backend.waitUntil(reply::isFinishing);

		MainContentActivity m = openMain("student1@example.com");
		View dot = m.findViewById(R.id.tipViewForFB);
		// The drawer dot appears once the main screen learns that the owner has an unread reply.
		Backend.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		ListView list = openFeedbackList(m);
		// Opening the list clears the drawer dot at once, while the row's own marker stays until
		// the details are read.
		assertEquals(View.GONE, dot.getVisibility());
		Backend.waitUntil(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.newReplyView).getVisibility());

		shadowOf(list).performItemClick(0);
		FeedbackDetailsActivity details = next(m, FeedbackDetailsActivity.class);
		ListView replies = (ListView) details.findViewById(R.id.feedback_details);
		// Two rows are awaited, and the first of them is the staff reply.
		Backend.waitUntil(() -> replies.getChildCount() == 2);
		assertEquals("客服", text(replies.getChildAt(0), R.id.replyUser));
		assertEquals("请在光线充足处重拍", text(replies.getChildAt(0), R.id.replyContent));
		// Opening the details marks the reply read on the server, so HaveNewMsg drops to 0 only
		// after that request completes, hence the wait.
		Backend.waitUntil(() -> feedbacks(student.token)[0].HaveNewMsg == 0);
	}

	@Test
	public void serverRefusesEmptyTextOthersFeedbackAndRepliesAsStaffFromUsers() {
		LoginResult student = Backend.signIn("student1@example.com");
		SubmitFeedbackActivity form = Robolectric.buildActivity(SubmitFeedbackActivity.class).setup().get();
		// A text of a single space is not refused on the device; the refusal arrives as a toast
		// after a round trip, and the form stays open.
		submit(form, "", " ");
		Backend.waitUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		ServiceApi api = new ServiceApi();
		Backend.await(l -> api.SubmitFeedBack(student.token, "", "建议增加夜间模式", l));
		long id = feedbacks(student.token)[0].AutoId;
		String other = Backend.login("student2@example.com").token;
		// A second student can neither read the first student's replies nor see that feedback in
		// their own list.
		assertEquals("该反馈不存在", Backend.await(l -> api.RetrieveReplyFeedbackList(other, id, l)).result.Message);
		assertEquals(0, feedbacks(other).length);
		// The last argument set to 1 asks for a staff reply, which a user is refused; with 0 the
		// owner may add to the thread, and that does not flag the entry as new for them.
		assertEquals("只有客服可以回复", Backend.await(l -> api.SubmitReplyFeedback(student.token, id, "好", 1, l)).result.Message);
		assertEquals(0, Backend.await(l -> api.SubmitReplyFeedback(student.token, id, "补充一点", 0, l)).result.ResultCode);
		assertEquals(0, feedbacks(student.token)[0].HaveNewMsg);

		// the staff reading the replies leaves the owner's mark
		String staff = Backend.login("staff@example.com").token;
		Backend.await(l -> api.SubmitReplyFeedback(staff, id, "已收到", 1, l));
		// Marking read as staff leaves the owner's HaveNewMsg at 1, because only the owner's
		// reading clears it.
		assertEquals(0, Backend.await(l -> api.MarkReplyFeedbackListRead(staff, id, l)).result.ResultCode);
		assertEquals(1, feedbacks(student.token)[0].HaveNewMsg);
	}
}
