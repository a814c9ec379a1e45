/*
 * Reply of RetrieveAnswerPaperList: the answer papers of a class.
 */
package com.fensanix.service;

import com.fensanix.entity.AnswerPaper;

public class AnswerPaperListResult extends Result {
	private static final long serialVersionUID = 1L;
	public AnswerPaper[] PaperList;
}
