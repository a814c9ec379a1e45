/*
 * A Result subtype adding one user's details as userInfo.
 */
package com.fensanix.service;

import com.fensanix.entity.UserDetail;

public class UserDetailResult extends Result {
	private static final long serialVersionUID = 1L;
	public UserDetail userInfo;
}
