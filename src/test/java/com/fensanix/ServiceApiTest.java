/*
 * Calls ServiceApi directly against a stub server that Backend.start brings up before each test,
 * and checks what reaches the listener. A reply arrives parsed into its own result class, nested
 * objects included, and a refused login keeps its code and message. A failure carries the HTTP
 * status, or 0 when no connection is made.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserDetailResult;
import com.fensanix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@Test
	public void replyArrivesInItsResultClassWithNestedFields() {
		LoginResult login = Backend.login("13800000001");
		assertEquals(1, login.User.Role);
		assertEquals(1, login.User.UserId);
		assertEquals(20001, login.User.PersonNo);
		assertEquals(server.baseUrl(), login.PrehandleServiceUrls[0]);

		UserDetailResult detail = (UserDetailResult) Backend.await(
				l -> new ServiceApi().RetrieveUserDetail(login.token, l)).result;
		assertEquals("王明", detail.userInfo.FormalName);
		// a text field the user has not set arrives as "null"
		String bareToken = Backend.login("13900000013").token;
		UserDetailResult bare = (UserDetailResult) Backend.await(
				l -> new ServiceApi().RetrieveUserDetail(bareToken, l)).result;
		assertEquals("null", bare.userInfo.Email);
	}

	@Test
	public void wrongPasswordIsRefusedWithAMessage() {
		Backend.Reply reply = Backend.await(l -> new ServiceApi().Login("13800000001", "bad", l));
		assertEquals(1, reply.result.ResultCode);
		assertEquals("账号或密码错误", reply.result.Message);
	}

	@Test
	public void httpErrorStatusReachesOnServiceFailed() {
		// The base URL is set statically, so every ServiceApi built afterwards uses it. The stub
		// answers this path with 404, which arrives as failedStatus with no parsed result.
		ServiceApi.SetServerBaseUrl(server.baseUrl() + "missing/");
		Backend.Reply reply = Backend.await(l -> new ServiceApi().Logout("t", l));
		assertNull(reply.result);
		assertEquals(Integer.valueOf(404), reply.failedStatus);
	}

	@Test
	public void serverDownGivesOnServiceFailed() {
		// Nothing answers on port 1 of the loopback address, so no HTTP status exists and the
		// failure reports 0.
		ServiceApi.SetServerBaseUrl("http://127.0.0.1:1/");
		Backend.Reply reply = Backend.await(l -> new ServiceApi().Logout("t", l));
		assertEquals(Integer.valueOf(0), reply.failedStatus);
	}
}
