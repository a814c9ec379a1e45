/*
 * Serializable holder of three public fields: the reply type code, the reply text and a
 * preformatted time.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A reply to a feedback. */
public class ReplyFeedBack implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1: a reply of the staff, 0: of the user */
	public int ReplyType;
	public String Content;
	public String CreateTimeString;
}
