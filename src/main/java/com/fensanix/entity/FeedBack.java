/*
 * Plain data for one feedback the user sent: its text, its creation time as a display string and a
 * flag for unread replies.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A feedback of the user. */
public class FeedBack implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	/** 1: a reply came that the user has not read */
	public int HaveNewMsg;
	public String Content;
	public String CreateTimeString;
}
