// Part of the stub server (see StubServer): logging in and out and the user's own data.
package com.fensanix.stub;

import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.UserDetailResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class AccountCalls {

	public Result Login(Call c) {
		String account = c.str("account");
		for (Account a : c.store.users)
			if ((a.Email.equals(account) || a.TelePhoneNum.equals(account)) && a.Password.equals(c.str("password"))) {
				LoginResult r = new LoginResult();
				r.token = UUID.randomUUID().toString();
				c.store.sessions.put(r.token, a.AutoId);
				r.User = a.toUser();
				r.PrehandleServiceUrls = new String[] { c.baseUrl };
				return r;
			}
		throw new Refused(1, "账号或密码错误");
	}

	public Result Logout(Call c) {
		c.user();
		c.store.sessions.remove(c.str("token"));
		return new Result();
	}

	public Result RetrieveUserDetail(Call c) {
		UserDetailResult r = new UserDetailResult();
		r.userInfo = c.user().toDetail();
		return r;
	}

	public Result UploadUserOperationLog(Call c) {
		Account user = c.user();
		String[] lines = c.get("operations", String[].class);
		c.store.operationLogs.computeIfAbsent(user.AutoId, k -> new ArrayList<String>()).addAll(Arrays.asList(lines));
		return new Result();
	}
}
