/*
 * A Result subtype adding an array of users as UserList.
 */
package com.fensanix.service;

import com.fensanix.entity.QaUser;

public class UserListResult extends Result {
	private static final long serialVersionUID = 1L;
	public QaUser[] UserList;
}
