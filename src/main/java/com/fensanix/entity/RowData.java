/*
 * Serializable holder of public fields with no behaviour; the question-number fields (QNo,
 * QNoConf, QNoModify, QNoPicId) and the per-cell arrays are separate containers, and nothing here
 * keeps their lengths in step.
 */
package com.fensanix.entity;

import java.io.Serializable;
import java.util.List;

/** One row of a parsed card. */
public class RowData implements Serializable {
	private static final long serialVersionUID = 1L;
	public long parsedRowId;
	public int rowNo;
	public long rowNoPicId;
	public long remarkPicId;
	/** 0 normal, 1 added already, 2 needs attention, 3 cannot be added, 4 ambiguous */
	public int rowState;
	public boolean rowIsChecked;
	public int questionId;
	public int[] QNo;
	public List<Integer> QNoConf;
	public boolean[] QNoModify;
	public List<Long> QNoPicId;
	/** answer cards: each cell's value, score and picture size */
	public int[] Values;
	public int[] ScoreList;
	public int[] ImgByteCount;
	public CellSrcPicExtractArg[] CellSrcPicArgs;
}
