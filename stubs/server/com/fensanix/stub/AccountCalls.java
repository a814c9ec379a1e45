// Part of the stub server (see StubServer): logging in and out and the user's own data.
package com.fensanix.stub;

import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.UserDetailResult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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

	/** 0 when the app's version is the newest, else 1 with a message. */
	public Result CheckAndroidVersion(Call c) {
		String[] have = c.str("versionName").split("\\.");
		String[] newest = c.store.AndroidVersion.split("\\.");
		for (int i = 0; i < newest.length; i++) {
			int h = i < have.length ? Integer.parseInt(have[i]) : 0;
			if (h != Integer.parseInt(newest[i])) {
				if (h > Integer.parseInt(newest[i]))
					break;
				throw new Refused(1, "有新版本" + c.store.AndroidVersion);
			}
		}
		return new Result();
	}

	/** The user's portrait: a disc in a colour of the user's own. */
	public byte[] RetrieveUserHeadPortrait(Call c) {
		c.user();
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((c.lng("userId") * 0.13f) % 1, 0.5f, 0.85f));
		g.fillOval(0, 0, 96, 96);
		g.dispose();
		return Store.png(img);
	}
}
