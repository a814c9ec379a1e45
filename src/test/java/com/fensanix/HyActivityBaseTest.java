/*
 * Checks the login state that HyActivityBase keeps across activities, and the operation log it
 * writes to external storage. SaveUserInfo receives a LoginResult from Backend.login, and a second
 * activity built afterwards must read the same values, so they live in storage shared between
 * activities rather than on the instance. The log test moves the log's creation time back to force
 * an upload into the server's store.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fensanix.service.LoginResult;
import com.fensanix.stub.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyActivityBaseTest {
	private StubServer server;
	private HyActivityBase activity;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		activity = Robolectric.buildActivity(HyActivityBase.class).setup().get();
	}

	@Test
	public void saveUserInfoKeepsTheLoginAndSetsThePushAlias() {
		LoginResult login = Backend.login("student1@example.com");
		activity.SaveUserInfo(login);
		// The alias is set asynchronously; for this account it equals the user id, 11, as
		// getUserId_2 confirms below.
		Backend.waitUntil(() -> "11".equals(JPushInterface.getAlias()));

		HyActivityBase other = Robolectric.buildActivity(HyActivityBase.class).setup().get();
		assertEquals(login.token, other.getToken());
		assertEquals(0, other.getRole());
		assertEquals(11, other.getUserId_2());
		assertEquals(20011, other.getPersonNo());
		// The saved service address equals the address the server was started at.
		assertEquals(server.baseUrl(), other.getPrehandleServiceUrls());
	}

	@Test
	public void operationLogIsUploadedOnceOlderThanFifteenMinutes() throws Exception {
		activity.SaveUserInfo(Backend.login("teacher1@example.com"));
		File log = new File(Environment.getExternalStorageDirectory(), "tijingling/UserOperationLog_tijingling.txt");
		// Deleted first, so line counts start from zero whatever an earlier run left behind.
		log.delete();

		activity.writeUserOperationLog("first");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(1, lines.size());
		// Each line is a date and time with milliseconds, a bar, and then the text.
		assertTrue(lines.get(0).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| first"));
		// A fresh log is not uploaded; the test reads this account's uploads under key 1L.
		assertFalse(server.store.operationLogs.containsKey(1L));

		// Sixteen minutes back passes the fifteen-minute limit, so the next write uploads the
		// whole file, both lines, and deletes it.
		activity.putCreateUserOperationLogTime(System.currentTimeMillis() - 16 * 60 * 1000);
		activity.writeUserOperationLog("second");
		assertFalse(log.exists());
		Backend.waitUntil(() -> server.store.operationLogs.containsKey(1L));
		List<String> uploaded = server.store.operationLogs.get(1L);
		assertEquals(2, uploaded.size());
		assertTrue(uploaded.get(1).endsWith(" | second"));

		activity.writeUserOperationLog("third");
		// After an upload a new file starts holding only the newest line.
		assertEquals(1, Files.readAllLines(log.toPath()).size());

		// a screen that has not read the token yet uploads with the saved one
		HyActivityBase other = Robolectric.buildActivity(HyActivityBase.class).setup().get();
		// A creation time of 0 is far older than fifteen minutes, so the first write uploads and
		// appends to the same list, bringing it to four.
		other.putCreateUserOperationLogTime(0);
		other.writeUserOperationLog("fourth");
		Backend.waitUntil(() -> uploaded.size() == 4);
	}
}
