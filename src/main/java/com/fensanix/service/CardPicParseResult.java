/*
 * Reply of UploadCardPix, ContinueAnalysisPic, AnalyzeRowState, HistoricParseResult and the
 * answer-card calls; ResultCode and Message still come from Result.
 */
package com.fensanix.service;

import com.fensanix.entity.PaperSliceArg;
import com.fensanix.entity.ParseResultTable;

/** What the server read off a record card or an answer card. */
public class CardPicParseResult extends Result {
	private static final long serialVersionUID = 1L;
	/**
	 * The id that ContinueAnalysisPic, BatchAddRecord and BatchAddAllRecord take back.
	 */
	public long CardPicId;
	public int Ver;
	/** the row version of the record card: 1001..1007 */
	public int RowVer;
	public ParseResultTable[] TableList;
	/** answer cards: how the page is cut into blocks, rows and cells */
	public PaperSliceArg paperSliceArg;
	public int BlockCount;
	public int[] sliceX;
	public int[] sliceY;
	public int[] sliceW;
	public int[] sliceH;
}
