/*
 * Sets up one shared stub server for the UI tests and lets them wait for the app's asynchronous
 * replies. start() builds the server once, resets it to the seed data and points ServiceApi at it.
 * await() and waitUntil() step the Robolectric main looper until a condition holds or 20 seconds
 * pass. login() and signIn() build on await() to get a seeded account's LoginResult and save it as
 * the app does. waitForUser() blocks until the main screen is ready to drive.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.stub.StubServer;
import com.fensanix.tool.StringEncrypt;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Starts the stub server for tests and waits on the main looper for the app's replies. */
public final class Backend {
	public static final String PASSWORD = "123456";
	/**
	 * Created on the first start() and kept for every later test in the same run, so tests share
	 * one server and only its state is reset.
	 */
	private static StubServer server;

	/** Starts the server once, puts its state back to the seed and points ServiceApi at it. */
	public static StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer(0);
			server.start();
		}
		// Runs on every call, not just the first, so each test starts from the seed whatever
		// earlier tests added or removed.
		server.reset();
		ServiceApi.SetServerBaseUrl(server.baseUrl());
		return server;
	}

	/** A call's reply: result on success, else the status it failed with. */
	public static class Reply implements IServiceCompletedListener {
		/**
		 * Both fields stay null until the matching callback runs, and await() polls them. A failed
		 * call leaves result null, so callers must check which one is set.
		 */
		public Result result;
		public Integer failedStatus;

		public void OnServiceSuccessCompleted(Result result) {
			this.result = result;
		}

		public void OnServiceFailed(int statusCode) {
			failedStatus = statusCode;
		}
	}

	public static Reply await(Consumer<IServiceCompletedListener> call) {
		final Reply reply = new Reply();
		call.accept(reply);
		waitUntil(() -> reply.result != null || reply.failedStatus != null);
		return reply;
	}

	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, 20000 ms from now. The looper's virtual clock moves
		// only by the idleFor steps below.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// a little virtual time, so that frame callbacks (the options menu) run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (System.currentTimeMillis() > end)
				fail("no reply in time");
			try {
				// The short real sleep gives background threads, such as the network call to the
				// stub server, time to post their replies to the main looper.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Once the condition holds, drain the tasks still queued so that views touched by the
		// reply are settled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs a seeded account in through ServiceApi, with the hash the app sends. */
	public static LoginResult login(String account) {
		Reply reply = await(l -> new ServiceApi().Login(account,
				StringEncrypt.Encrypt(PASSWORD + "PASSWORD_SALT_PLACEHOLDER", null), l));
		// A failed login leaves result null, so this line fails the test instead of returning a
		// half-filled result.
		assertEquals(0, reply.result.ResultCode);
		return (LoginResult) reply.result;
	}

	/** Logs a seeded account in and keeps the login as the app does (HyActivityBase.SaveUserInfo). */
	public static LoginResult signIn(String account) {
		LoginResult login = login(account);
		// The activity is only created, never shown, just to call SaveUserInfo, so screens built
		// later read this login.
		Robolectric.buildActivity(HyActivityBase.class).create().get().SaveUserInfo(login);
		return login;
	}

	/** Waits until the main screen has the user's details, which pick its first view. */
	public static void waitForUser(MainContentActivity main) {
		TextView name = (TextView) main.findViewById(R.id.userNickNameView);
		// Readiness needs three things: the nickname view no longer shows its default label, the
		// options menu exists, and content_frame holds a fragment.
		waitUntil(() -> !"个人信息".equals(name.getText().toString()) && main.mMenu != null
				&& main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
	}
}
