// Part of the stub server (see StubServer): logging in and out, registration and the user's own
// data. SMS codes and e-mails are not sent but kept in Store.outbox; a new e-mail address takes
// effect at once (the activation link of the mail is not rebuilt).
package com.fensanix.stub;

import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.UserDetailResult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

public class AccountCalls {
	/** An SMS or e-mail the server would send. */
	public static class Sent {
		public String To;
		/** SMS: 1 registration, 3 a new phone number; 0 an e-mail */
		public int Purpose;
		public String Code;
		public String Text;
	}

	private final Random random = new Random();

	public Result Login(Call c) {
		String account = c.str("account");
		for (Account a : c.store.users)
			if ((a.Email.equals(account) || a.TelePhoneNum.equals(account)) && a.Password.equals(c.str("password"))) {
				LoginResult r = new LoginResult();
				r.token = UUID.randomUUID().toString();
				c.store.sessions.put(r.token, a.AutoId);
				r.User = a.toUser();
				r.PrehandleServiceUrls = new String[] { c.baseUrl };
				r.RecordCount = RecordCalls.count(c.store, a.AutoId);
				return r;
			}
		throw new Refused(1, "账号或密码错误");
	}

	public Result Logout(Call c) {
		c.user();
		c.store.sessions.remove(c.str("token"));
		return new Result();
	}

	/** Registers an account; the guest of demoToken, if any, becomes it and keeps its data. */
	public Result Submit(Call c) {
		String email = c.str("email"), tel = c.str("tel");
		for (Account a : c.store.users)
			if (!email.isEmpty() && email.equals(a.Email) || !tel.isEmpty() && tel.equals(a.TelePhoneNum))
				throw new Refused(1, "该账号已存在");
		if (!tel.isEmpty())
			checkCode(c, tel, 1, c.str("identityCode"));
		String demoToken = c.str("demoToken");
		Account a = c.store.account(demoToken == null ? null : c.store.sessions.remove(demoToken));
		if (a == null)
			a = c.store.newAccount(0);
		a.Role = c.integer("role");
		a.PublisherType = c.integer("publisherType");
		a.Email = text(email);
		a.TelePhoneNum = text(tel);
		a.NickName = text(c.str("nickName"));
		a.Password = c.str("password");
		return new Result();
	}

	public Result SendTelValidCode(Call c) {
		Sent sms = new Sent();
		sms.To = c.str("tel");
		sms.Purpose = c.integer("purpose");
		sms.Code = String.format("%06d", random.nextInt(1000000));
		sms.Text = "您的验证码是" + sms.Code;
		c.store.outbox.add(sms);
		return new Result();
	}

	public Result ModifyUserTelphone(Call c) {
		Account user = c.user();
		String tel = c.str("tel");
		checkCode(c, tel, 3, c.str("validCode"));
		for (Account a : c.store.users)
			if (a != user && tel.equals(a.TelePhoneNum))
				throw new Refused(1, "该手机号已被使用");
		user.TelePhoneNum = tel;
		return new Result();
	}

	public Result SendValidEmailActive(Call c) {
		Account user = c.user();
		String email = c.str("email");
		for (Account a : c.store.users)
			if (a != user && email.equals(a.Email))
				throw new Refused(1, "该邮箱已被使用");
		user.Email = email;
		Sent mail = new Sent();
		mail.To = email;
		mail.Text = "您的账号" + user.PersonNo + "已绑定此邮箱，请激活";
		c.store.outbox.add(mail);
		return new Result();
	}

	public Result ModifyUserInfo(Call c) {
		Account user = c.user();
		user.NickName = text(c.str("nickName"));
		user.FormalName = text(c.str("formalName"));
		user.BirthdayString = text(c.str("birthday"));
		return new Result();
	}

	public Result ModifyPassword(Call c) {
		Account user = c.user();
		if (!user.Password.equals(c.str("oldPassword")))
			throw new Refused(1, "原密码错误");
		user.Password = c.str("newPassword");
		return new Result();
	}

	/** The code must be the one last sent to tel for this purpose. */
	private static void checkCode(Call c, String tel, int purpose, String code) {
		for (int i = c.store.outbox.size() - 1; i >= 0; i--) {
			Sent sms = c.store.outbox.get(i);
			if (sms.Purpose == purpose && sms.To.equals(tel)) {
				if (sms.Code.equals(code))
					return;
				break;
			}
		}
		throw new Refused(3, "验证码错误");
	}

	/** Empty text is kept as "null", the app's word for a value not set. */
	private static String text(String s) {
		return s == null || s.isEmpty() ? "null" : s;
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
