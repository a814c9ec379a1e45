package com.fensanix.entity;

import java.io.Serializable;

/** A reply to a feedback. */
public class ReplyFeedBack implements Serializable {
	private static final long serialVersionUID = 1L;
}
