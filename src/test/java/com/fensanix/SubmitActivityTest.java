/*
 * Drives the registration screen under Robolectric against the stub server. Each test starts on a
 * fresh form, reached through the login screen's register button. The helpers fill fields, click
 * radio buttons by their label and submit. Codes are requested and then read back from the
 * server's outbox, and the helpers wait for the replies that arrive asynchronously. The assertions
 * check the toasts and the server's user store, and through Backend.login the role and user id a
 * new account logs in with.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.webkit.WebView;

import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserDetailResult;
import com.fensanix.stub.AccountCalls;
import com.fensanix.stub.StubServer;
import com.fensanix.view.EmailAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {
	private StubServer server;
	private SubmitActivity submit;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerBtn).performClick();
		// The intent LoginActivity started on the register click is handed to SubmitActivity, so
		// the form is opened as a real launch would open it.
		submit = Robolectric.buildActivity(SubmitActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) submit.findViewById(id)).setText(text);
	}

	/**
	 * Clicks every button whose text equals the label exactly; a label with no match clicks
	 * nothing and fails silently.
	 */
	private void pick(int groupId, String label) {
		RadioGroup group = (RadioGroup) submit.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++)
			if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label))
				group.getChildAt(i).performClick();
	}

	/** Types both passwords, ticks the agreement and submits. */
	private void submit(String pass, String confirm) {
		type(R.id.password, pass);
		type(R.id.confirmPassword, confirm);
		// The agreement box is clicked only while the submit button is still disabled, so repeated
		// submits in one test do not click it again.
		if (!submit.findViewById(R.id.submitBtn).isEnabled())
			submit.findViewById(R.id.UserMustCheck).performClick();
		submit.findViewById(R.id.submitBtn).performClick();
	}

	private AccountCalls.Sent requestCode(String tel) {
		type(R.id.telNum, tel);
		submit.findViewById(R.id.identityCodeBtn).performClick();
		// The code is sent asynchronously, so this waits until the stub has recorded a message and
		// then returns the newest one.
		Backend.waitUntil(() -> !server.store.outbox.isEmpty());
		return server.store.outbox.get(server.store.outbox.size() - 1);
	}

	private void awaitToast(String text) {
		// Used for refusals that come back from the server; checks made locally are read from the
		// latest toast directly.
		Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestRegistersByPhoneWithTheSmsCodeAndLogsIn() {
		// Registering from this guest token keeps the guest's user: the id read next must equal
		// the UserId the new phone account later logs in with.
		submit.putDemoToken("androiddemo_guest");
		long guestId = ((UserDetailResult) Backend.await(l -> new ServiceApi().RetrieveUserDetail("androiddemo_guest", l)).result).userInfo.Current_id;
		AccountCalls.Sent sms = requestCode("13512345678");
		assertEquals(1, sms.Purpose);
		Button codeBtn = (Button) submit.findViewById(R.id.identityCodeBtn);
		// While the countdown runs, the button text ends in seconds and the button refuses clicks.
		Backend.waitUntil(() -> codeBtn.getText().toString().endsWith("秒"));
		assertFalse(codeBtn.isClickable());

		type(R.id.identityCodeTxt, sms.Code);
		pick(R.id.radioGroup, "教师");
		submit(Backend.PASSWORD, Backend.PASSWORD);
		Backend.waitUntil(() -> submit.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals("androiddemo_guest", submit.getDemoToken());
		assertEquals(guestId, Backend.login("13512345678").User.UserId);
		// Picking the teacher label gives role 1, and the editor label in the next test gives role
		// 2.
		assertEquals(1, Backend.login("13512345678").User.Role);

		// Advancing the main looper's clock by 60 seconds runs the countdown to its end, after
		// which the button offers a new request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", codeBtn.getText().toString());
	}

	@Test
	public void editorChoosesThePublisherTypeAndRegistersByEmail() {
		pick(R.id.radioGroup, "编者");
		assertEquals(View.VISIBLE, submit.findViewById(R.id.PublisherSelectedView).getVisibility());
		pick(R.id.radioGroupOfPublisher, "自由编者");
		// An email account is registered with no phone number or code typed.
		type(R.id.account, "editor9@example.com");
		submit(Backend.PASSWORD, Backend.PASSWORD);
		Backend.waitUntil(() -> submit.isFinishing());
		assertEquals(2, Backend.login("editor9@example.com").User.Role);
		// The newest entry in the user store is the account just registered, and it got publisher
		// type 2 from the label picked above.
		assertEquals(2, server.store.users.get(server.store.users.size() - 1).PublisherType);
		pick(R.id.radioGroup, "学生");
		// GONE, not INVISIBLE: the publisher choice leaves the layout once a non-editor role is
		// picked.
		assertEquals(View.GONE, submit.findViewById(R.id.PublisherSelectedView).getVisibility());
	}

	@Test
	public void refusalsShowTheirToastAndRegisterNoOne() {
		// Taken first so the end of the test can show that no refusal added a user.
		int users = server.store.users.size();
		submit(Backend.PASSWORD, Backend.PASSWORD);
		// The checks run in order: empty account, empty password, then mismatched passwords, which
		// also shows invalidPassView. Each toast is read without waiting because it appears during
		// the click itself.
		assertEquals("注册账号不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.account, "new@example.com");
		submit("", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(Backend.PASSWORD, "654321");
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, submit.findViewById(R.id.invalidPassView).getVisibility());
		type(R.id.telNum, "1351234");
		submit.findViewById(R.id.identityCodeBtn).performClick();
		assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
		// The short number is refused before any message is sent, so the outbox stays empty.
		assertTrue(server.store.outbox.isEmpty());

		type(R.id.account, "teacher1@example.com");
		// Clears the short number typed above so that it plays no part in this submission.
		type(R.id.telNum, "");
		submit(Backend.PASSWORD, Backend.PASSWORD);
		awaitToast("该账号已存在");
		type(R.id.account, "");
		// Appending a digit makes the code differ from the one sent, so the server must refuse it.
		type(R.id.identityCodeTxt, requestCode("13512345678").Code + "1");
		submit(Backend.PASSWORD, Backend.PASSWORD);
		awaitToast("验证码错误");
		assertEquals(users, server.store.users.size());
	}

	@Test
	public void agreementLinkOpensTheUserAgreement() {
		submit.findViewById(R.id.UserKnowText).performClick();
		WebBrowsingActivity web = Robolectric.buildActivity(WebBrowsingActivity.class,
				shadowOf(submit).getNextStartedActivity()).setup().get();
		// The agreement text opens WebBrowsingActivity, which loads a fixed address.
		assertEquals("http://www.studyhelper.example/DocHtml/UserProtocol.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void accountFieldSuggestsTheNameWithMailDomains() {
		EmailAutoCompleteTextView account = (EmailAutoCompleteTextView) submit.findViewById(R.id.account);
		account.setText("zhang@1");
		// Suggestions are filtered asynchronously, so this waits for the list. Only two domains
		// begin with "1", and they come in this order.
		Backend.waitUntil(() -> account.getAdapter().getCount() == 2);
		assertEquals("zhang@163.com", account.getAdapter().getItem(0));
		assertEquals("zhang@126.com", account.getAdapter().getItem(1));
	}
}
