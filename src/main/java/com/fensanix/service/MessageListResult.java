/*
 * Reply of RetrieveMessages: the user's messages.
 */
package com.fensanix.service;

import com.fensanix.entity.QaMessage;

public class MessageListResult extends Result {
	private static final long serialVersionUID = 1L;
	public QaMessage[] MessageList;
}
