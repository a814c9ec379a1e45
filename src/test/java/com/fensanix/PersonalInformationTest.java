/*
 * Drives the profile screen of the main activity against a stub backend that is started fresh
 * before each test. A teacher account is signed in, and the name in the drawer header opens the
 * profile. The tests then read its fields, save edits, follow its links to the e-mail, phone and
 * password screens, and check what the stub stored or sent. The server handle kept from setUp is
 * read through lastSent to see the newest outgoing mail or SMS. controller keeps the main activity
 * so a test can stop it while another screen is in front and resume it afterwards.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fensanix.entity.UserDetail;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserDetailResult;
import com.fensanix.stub.AccountCalls;
import com.fensanix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile page and the e-mail, phone and password changes it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {
	/**
	 * Stub backend of the current test; its store's outbox collects every message sent, oldest
	 * first, and lastSent reads its end.
	 */
	private StubServer server;
	/**
	 * Set by openProfile, so a test can pause and later resume the same main screen.
	 */
	private ActivityController<MainContentActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/**
	 * The cast accepts any TextView, EditText included, so the same helper reads both labels and
	 * typed fields.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Ends as soon as the newest toast has this text; an older toast that is still the latest and
	 * has the same text would also end it.
	 */
	private static void awaitToast(String text) {
		Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens teacher 1's profile from the drawer's name, once the first view is up. */
	private MainContentActivity openProfile() {
		Backend.signIn("teacher1@example.com");
		// setup() runs create through resume and makes the activity visible, so the screen starts
		// loading the signed-in account at once.
		controller = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity main = controller.get();
		// The profile opens from the header name, so the header must show the account before the
		// click. The personal number check below then proves the profile view exists and is
		// filled.
		Backend.waitUntil(() -> text(main, R.id.userNickNameView).equals("王明"));
		main.findViewById(R.id.userNickNameView).performClick();
		// PersonNoView is looked up before it is read, because it may not exist until the profile
		// view has replaced the first one.
		Backend.waitUntil(() -> main.findViewById(R.id.PersonNoView) != null && text(main, R.id.PersonNoView).equals("20001"));
		return main;
	}

	/**
	 * Newest message the stub recorded; callers first make sure something was sent, since an empty
	 * outbox has no last element.
	 */
	private AccountCalls.Sent lastSent() {
		return server.store.outbox.get(server.store.outbox.size() - 1);
	}

	/** Logs in through the login screen; true when it lets the user in. */
	private static boolean logsIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		// Clears earlier toasts, so the wait below ends only on this attempt's outcome: the screen
		// finishing or a new toast.
		ShadowToast.reset();
		login.findViewById(R.id.loginBtn).performClick();
		Backend.waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A finishing login screen counts as success; a toast while the screen stays open counts
		// as a refusal.
		return login.isFinishing();
	}

	@Test
	public void profileShowsTheUserAndSavesNamesAndBirthday() {
		MainContentActivity main = openProfile();
		assertEquals("教师", text(main, R.id.UserRoleView));
		assertEquals("13800000001", text(main, R.id.TelePhoneNumView));
		assertEquals("teacher1@example.com", text(main, R.id.EmailView));
		assertEquals("王老师", text(main, R.id.NickNameView));
		assertEquals("1980-5-1", text(main, R.id.BirthdayView));

		type(main, R.id.NickNameView, "小王");
		type(main, R.id.FormalNameView, "王小明");
		main.findViewById(R.id.pickdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 is the sixth month and the field shows
		// 1981-6-2.
		picker.updateDate(1981, 5, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> text(main, R.id.BirthdayView).equals("1981-6-2"));
		// Saving changes the drawer header to the new formal name, and the wait uses that change
		// as the sign that the update reply arrived.
		main.findViewById(R.id.updateBtn).performClick();
		Backend.waitUntil(() -> text(main, R.id.userNickNameView).equals("王小明"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Reads the detail back from the stub through the service, proving the edit was stored and
		// not only shown.
		UserDetail saved = ((UserDetailResult) Backend.await(l -> new ServiceApi().RetrieveUserDetail(main.getToken(), l)).result).userInfo;
		assertEquals("小王", saved.NickName);
		assertEquals("1981-6-2", saved.BirthdayString);
	}

	@Test
	public void rowsAndMenuOpenTheChangeScreens() {
		MainContentActivity main = openProfile();
		main.findViewById(R.id.UpdateEmailView).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// screen started by the click just before it.
		assertEquals(ModifyUserEmailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.UpdateTelePhoneView).performClick();
		assertEquals(ModifyUserTelphoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The options menu is built after the activity starts, and clickMenuItem needs the item to
		// exist.
		Backend.waitUntil(() -> main.mMenu.findItem(R.id.modifyPassword) != null);
		shadowOf(main).clickMenuItem(R.id.modifyPassword);
		assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newEmailIsMailedAndShownInTheProfile() {
		MainContentActivity main = openProfile();
		ModifyUserEmailActivity change = Robolectric.buildActivity(ModifyUserEmailActivity.class).setup().get();
		EditText email = (EditText) change.findViewById(R.id.email);
		// Tries an address another account already uses first: the error toast appears and the
		// screen stays open.
		email.setText("teacher2@example.com");
		((ViewGroup) email.getParent()).getChildAt(1).performClick();
		awaitToast("该邮箱已被使用");
		assertFalse(change.isFinishing());

		email.setText("wang@qq.com");
		((ViewGroup) email.getParent()).getChildAt(1).performClick();
		// Success finishes the screen, updates the profile's e-mail row and leaves a mail to the
		// new address at the end of the outbox.
		Backend.waitUntil(() -> change.isFinishing());
		assertEquals("已发送到您的邮箱，请注意查收！", ShadowToast.getTextOfLatestToast());
		assertEquals("wang@qq.com", text(main, R.id.EmailView));
		assertEquals("wang@qq.com", lastSent().To);
		// The new address is then used to log in.
		Backend.login("wang@qq.com");
	}

	@Test
	public void newPhoneNeedsTheSmsCodeAndShowsInTheProfile() {
		MainContentActivity main = openProfile();
		// Stops the main screen as if the change screen covered it; restarting it at the end is
		// what lets the profile show the new number.
		controller.pause().stop();
		ModifyUserTelphoneActivity change = Robolectric.buildActivity(ModifyUserTelphoneActivity.class).setup().get();
		type(change, R.id.telNum, "13512345678");
		change.findViewById(R.id.identityCodeBtn).performClick();
		Backend.waitUntil(() -> !server.store.outbox.isEmpty());
		assertEquals(3, lastSent().Purpose);
		// After the request, the button becomes a countdown whose label ends in the seconds
		// character.
		Backend.waitUntil(() -> text(change, R.id.identityCodeBtn).endsWith("秒"));

		// Appending a digit makes the code wrong, and it is refused by toast; the real code is
		// then accepted.
		type(change, R.id.identityCodeTxt, lastSent().Code + "1");
		change.findViewById(R.id.nextBtn).performClick();
		awaitToast("验证码错误");
		type(change, R.id.identityCodeTxt, lastSent().Code);
		change.findViewById(R.id.nextBtn).performClick();
		Backend.waitUntil(() -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new number now logs in as the same user, id 1.
		assertEquals(1, Backend.login("13512345678").User.UserId);
		controller.start().resume();
		Backend.waitUntil(() -> text(main, R.id.TelePhoneNumView).equals("13512345678"));
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() {
		Backend.signIn("student1@example.com");
		ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// Each row gives the old password, the new one, the confirmation and the toast expected.
		// Order matters because only the last row changes the password. Before it come an empty
		// old password, a confirmation that differs by one digit and a wrong old password.
		String[][] tries = { { "", "654321", "654321", "密码不能为空" }, { "123456", "654321", "654320", "密码不一致" },
				{ "111111", "654321", "654321", "原密码错误" }, { "123456", "654321", "654321", "修改成功" } };
		for (String[] t : tries) {
			type(change, R.id.oldPassword, t[0]);
			type(change, R.id.password, t[1]);
			type(change, R.id.confirmPassword, t[2]);
			change.findViewById(R.id.modifyBtn).performClick();
			awaitToast(t[3]);
		}
		Backend.waitUntil(() -> change.isFinishing());
		// After the change the old password is refused and the new one lets the user in.
		assertFalse(logsIn("student1@example.com", "123456"));
		assertTrue(logsIn("student1@example.com", "654321"));
	}
}
