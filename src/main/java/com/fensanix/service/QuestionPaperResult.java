/*
 * Reply of QueryCurrentPaperTemplateQuestion and RetrieveCandidateQuestionList: a list of
 * questions.
 */
package com.fensanix.service;

import com.fensanix.entity.QaQuestion;

public class QuestionPaperResult extends Result {
	private static final long serialVersionUID = 1L;
	public QaQuestion[] QuestionList;
}
