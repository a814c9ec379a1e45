/*
 * Drives LoginActivity's form against the server started before each test. submit fills both
 * fields and clicks the login button, and the outcome depends on the input. Empty fields are
 * refused on the device with a toast, a wrong password brings back the server's message, and a
 * good one finishes the activity and starts MainContentActivity. The guest test uses the demo
 * button, which makes a token on the device and checks which features the main screen hides for
 * it.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensanix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void submit(String account, String password) {
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	@Test
	public void loginOpensTheMainScreenWithTheUsersName() {
		submit("teacher1@example.com", Backend.PASSWORD);
		// Login is asynchronous, and finishing is the sign that it succeeded.
		Backend.waitUntil(() -> login.isFinishing());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainContentActivity.class.getName(), next.getComponent().getClassName());
		// The extra defaults to false here, so a true result proves it was set.
		assertTrue(next.getBooleanExtra(MainContentActivity.RECORDCOUNT_ISNULL, false));
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class, next).setup().get();
		TextView name = (TextView) main.findViewById(R.id.userNickNameView);
		// The nickname comes from a later request, so it is awaited.
		Backend.waitUntil(() -> name.getText().toString().equals("王明"));
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndStays() {
		submit("teacher1@example.com", "wrong");
		Backend.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// Null means no screen was started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldSendsNothing() {
		submit("", Backend.PASSWORD);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		submit("teacher1@example.com", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No session was created, so neither empty submission reached the server.
		assertTrue(server.store.sessions.isEmpty());
	}

	@Test
	public void guestEntersWithAKeptDemoTokenAndLimits() {
		login.findViewById(R.id.demoBtn).performClick();
		String token = login.getToken();
		// The demo token carries this prefix and is also kept as the demo token, so the two
		// getters agree.
		assertTrue(token.startsWith("androiddemo_"));
		assertEquals(token, login.getDemoToken());

		Intent next = shadowOf(login).getNextStartedActivity();
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class, next).setup().get();
		assertEquals("注册登录", ((TextView) main.findViewById(R.id.logoutBtn)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.classView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.PersonalCollectionView).getVisibility());
		main.findViewById(R.id.userIconView).performClick();
		assertEquals("请先注册为正式用户", ShadowToast.getTextOfLatestToast());
		// mMenu stays null until the options menu has been created.
		Backend.waitUntil(() -> main.mMenu != null);
		assertFalse(main.mMenu.findItem(R.id.addRecord).isVisible());

		// the guest's logout button leads back to the login screen without a server call
		main.findViewById(R.id.logoutBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, server.store.sessions.size());
	}
}
