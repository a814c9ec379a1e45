/*
 * Behaviour-free Serializable holder; beside the profile text fields it carries two ids, a role
 * code, a person number and userInClass, all read and written directly with no checks.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A user as other screens see it; text fields that are not set hold "null". */
public class QaUser implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public long UserId;
	public int Role;
	public long PersonNo;
	public String NickName;
	public String FormalName;
	public String Email;
	public String TelePhoneNum;
	public String BirthdayString;
	public int userInClass;
}
