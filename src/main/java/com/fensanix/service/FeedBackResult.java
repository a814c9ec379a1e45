/*
 * Reply of FeedbackList: the user's feedback entries.
 */
package com.fensanix.service;

import com.fensanix.entity.FeedBack;

public class FeedBackResult extends Result {
	private static final long serialVersionUID = 1L;
	public FeedBack[] FbList;
}
