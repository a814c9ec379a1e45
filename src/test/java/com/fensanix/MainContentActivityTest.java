/*
 * Exercises MainContentActivity's start rules, drawer buttons and settings against the server
 * started before each test. open signs an account in and waits for the user's details, and
 * clickForDialog clicks a drawer button and waits for the alert dialog it raises. Tests also
 * change global state that the app reads: the server address in ServiceApi, the store's
 * AndroidVersion, and a download URL in shared preferences. Some tests rely on
 * ShadowAlertDialog.reset to tell a new dialog from the previous one.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.fensanix.fragment.OfficialPractiseBookListFragment;
import com.fensanix.fragment.PractiseBookListFragment;
import com.fensanix.service.AppUpgradeService;
import com.fensanix.service.ServiceApi;
import com.fensanix.stub.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainContentActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private MainContentActivity open(String account) {
		Backend.signIn(account);
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Backend.waitForUser(main);
		return main;
	}

	private AlertDialog clickForDialog(MainContentActivity main, int id) {
		main.findViewById(id).performClick();
		// The dialog appears only after a server reply, so the latest one is polled for.
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void withoutATokenTheLauncherSendsTheUserToLogin() {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		// With no saved token, the main screen starts login and finishes itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void editorStartsOnTheOfficialBooksAndSeesTheAvatar() {
		MainContentActivity main = open("editor1@example.com");
		// The first fragment depends on the account; this one starts on the official books list.
		Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OfficialPractiseBookListFragment);
		ImageView avatar = (ImageView) main.findViewById(R.id.userIconView);
		// The avatar becomes a bitmap only after it has been downloaded.
		Backend.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void practiseBooksOpenWhenTheUsersDetailsNeverArrived() {
		Backend.signIn("student1@example.com");
		// Set after signing in, so the request for the user's details fails; the button must still
		// open the practise book list.
		ServiceApi.SetServerBaseUrl("http://127.0.0.1:1/");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.PractiseBookBtn).performClick();
		Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PractiseBookListFragment);
	}

	@Test
	public void logoutClearsTheLoginAndOpensTheLoginScreen() {
		MainContentActivity main = open("student1@example.com");
		main.findViewById(R.id.logoutBtn).performClick();
		Backend.waitUntil(() -> main.isFinishing());

		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Logout removes the server session, clears the push alias and drops the saved token, so a
		// new LoginActivity reads null.
		assertTrue(server.store.sessions.isEmpty());
		Backend.waitUntil(() -> "".equals(JPushInterface.getAlias()));
		assertNull(Robolectric.buildActivity(LoginActivity.class).create().get().getToken());
	}

	@Test
	public void versionCheckSaysLatestOrDownloadsTheUpdateForTheInstaller() {
		MainContentActivity main = open("teacher1@example.com");
		// The up-to-date message; the carriage return inside the expected text is part of the
		// message as built.
		assertEquals("当前已是最新版本(V\r1.0)", shadowOf(clickForDialog(main, R.id.VersionUpdateBtn)).getMessage().toString());

		// Cleared so that the wait in clickForDialog cannot return the first dialog again.
		ShadowAlertDialog.reset();
		// A higher server version together with a saved download URL makes the check offer an
		// update.
		server.store.AndroidVersion = "1.1";
		main.getSharedPreferences("UserPreference", 0).edit().putString("DownloadUrl", server.baseUrl() + "tijingling.apk").commit();
		AlertDialog update = clickForDialog(main, R.id.VersionUpdateBtn);
		assertEquals("有新版本需要更新，是否需要更新？", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> shadowOf(main).peekNextStartedService() != null);
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), start.getComponent().getClassName());
		// The service is built from the very intent the activity started, and is run once with
		// start id 1.
		AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1).get();
		Backend.waitUntil(() -> shadowOf(service).isStoppedBySelf());

		File apk = new File(Environment.getExternalStorageDirectory(), "tijingling/tijingling.apk");
		// The saved file must be as long as the expected download body, 14 characters.
		assertEquals("tijingling 1.1".length(), apk.length());
		// When done, the service starts the package installer's view on the saved file.
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void savedServerAddressIsUsedByTheNextCallAndTheNextRun() {
		MainContentActivity main = open("teacher1@example.com");
		String stubAddress = ServiceApi.GetServerBaseUrl();
		// Another spelling of the same address, so calls still reach the server after the change.
		String other = stubAddress.replace("127.0.0.1", "localhost");
		shadowOf(main).clickMenuItem(R.id.settingMenu);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText address = (EditText) dialog.findViewById(R.id.ipView);
		// The settings dialog is prefilled with the address now in use.
		assertEquals(stubAddress, address.getText().toString());
		address.setText(other);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> other.equals(ServiceApi.GetServerBaseUrl()));

		// a new run starts from the saved address
		ServiceApi.SetServerBaseUrl("http://localhost:1/");
		Robolectric.buildActivity(LoginActivity.class).create();
		assertEquals(other, ServiceApi.GetServerBaseUrl());
		assertEquals(0, Backend.await(l -> new ServiceApi().Logout(main.getToken(), l)).result.ResultCode);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainContentActivity main = open("teacher1@example.com");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only arms the two-second window; the second press inside it
		// finishes the activity and starts the home screen.
		assertEquals(false, main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
