// Part of the stub server (see StubServer): one request's arguments, by the app's parameter names.
package com.fensanix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class Call {
	public final Store store;
	/** The address this request came to, which also serves as the pre-processing server's. */
	public final String baseUrl;
	private final JsonObject args;

	Call(Store store, JsonObject args, String baseUrl) {
		this.store = store;
		this.args = args;
		this.baseUrl = baseUrl;
	}

	public String str(String name) {
		JsonElement e = args.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public long lng(String name) {
		JsonElement e = args.get(name);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	public int integer(String name) {
		return (int) lng(name);
	}

	public <T> T get(String name, Type type) {
		return Store.gson.fromJson(args.get(name), type);
	}

	/** The signed-in user of the "token" argument; a guest token makes its guest on first use. */
	public Account user() {
		String token = str("token");
		Account user = token == null ? null : store.account(store.sessions.get(token));
		if (user == null && token != null && token.contains("androiddemo_")) {
			user = store.newAccount(0);
			store.sessions.put(token, user.AutoId);
		}
		if (user == null)
			throw new Refused(2, "登录已失效，请重新登录");
		return user;
	}
}
