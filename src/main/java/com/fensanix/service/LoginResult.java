/*
 * Reply of Login: the session token, the user, the pre-handling addresses and the record count.
 */
package com.fensanix.service;

import com.fensanix.entity.QaUser;

public class LoginResult extends Result {
	private static final long serialVersionUID = 1L;
	public String token;
	public QaUser User;
	public String[] PrehandleServiceUrls;
	/** How many question records the user has; 0 sends a new user to the take-photo page. */
	public long RecordCount;
}
