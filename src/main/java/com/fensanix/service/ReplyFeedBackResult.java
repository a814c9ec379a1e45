/*
 * Reply of RetrieveReplyFeedbackList: the replies to one feedback.
 */
package com.fensanix.service;

import com.fensanix.entity.ReplyFeedBack;

public class ReplyFeedBackResult extends Result {
	private static final long serialVersionUID = 1L;
	public ReplyFeedBack[] ReplyFbList;
}
