/*
 * Serializable holder of public fields with no behaviour; the sender travels as a whole QaUser and
 * the time as preformatted text.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A message to the user. */
public class QaMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public int MsgType;
	/** 0: not handled or read yet */
	public int IsHandled;
	public QaUser SrcUser;
	public String Content;
	public String CreateTimeString;
}
