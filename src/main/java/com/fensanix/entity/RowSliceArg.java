/*
 * Serializable holder describing one row's cells: a cell count, per-cell arrays of format, type,
 * digit limit and width, and a single height value.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** The cells of one row of an answer card. */
public class RowSliceArg implements Serializable {
	private static final long serialVersionUID = 1L;
	public int CellsCount;
	public int[] CellContentFormat;
	public int[] CellContentType;
	public int[] CellMaxDigit;
	public float[] CellWidthRations;
	public float HeightRation;
}
