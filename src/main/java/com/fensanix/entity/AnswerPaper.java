/*
 * Plain data for one student's answer paper: its pages as AnswerCardCorrecting entries, with a
 * score and a correcting state. Every field is itself serialisable, so the whole paper can be
 * serialised.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** An answer paper: the pages of one answer card with their correcting. */
public class AnswerPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	public AnswerCardCorrecting[] AnswerCardCorrectingList;
	public int Score;
	public int CorrectingState;
	/** the student's name and the paper's, for the lists */
	public String NickName;
	public String BookName;
}
