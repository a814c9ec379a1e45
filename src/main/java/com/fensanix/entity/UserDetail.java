/*
 * Behaviour-free Serializable holder of a user's id, role code, person number and text profile
 * fields, all public and unchecked.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** The profile of a user; text fields that are not set hold "null". */
public class UserDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public long Current_id;
	public int Role;
	public long PersonNo;
	public String TelePhoneNum;
	public String Email;
	public String NickName;
	public String FormalName;
	public String BirthdayString;
}
