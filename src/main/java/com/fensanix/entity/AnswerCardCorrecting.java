/*
 * Plain data for one page of a corrected answer card, linking the correcting record, the paper's
 * correcting, the card, the class and the user, and serialised with the AnswerPaper that holds it.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** One page of an answer paper. */
public class AnswerCardCorrecting implements Serializable {
	private static final long serialVersionUID = 1L;
	public long CorrectingAutoId;
	public long RelatedPaperCorrectingId;
	public long AnswerCardId;
	public long ClassId;
	public long UserId;
	/** 1-based */
	public int PageNum;
}
