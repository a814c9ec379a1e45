// Part of the stub server (see StubServer): a user as the server keeps it, with the password hash.
package com.fensanix.stub;

import com.fensanix.entity.QaUser;
import com.fensanix.entity.UserDetail;

public class Account extends QaUser {
	private static final long serialVersionUID = 1L;
	/** StringEncrypt.Encrypt(password + salt, null), as the app sends it. */
	public String Password;
	/** an editor's: 1 教辅商, 2 自由编者 */
	public int PublisherType;

	/** The user as other users see it (a copy, without the password). */
	public QaUser toUser() {
		return Store.copy(this, QaUser.class);
	}

	public UserDetail toDetail() {
		UserDetail detail = Store.copy(this, UserDetail.class);
		detail.Current_id = AutoId;
		return detail;
	}
}
