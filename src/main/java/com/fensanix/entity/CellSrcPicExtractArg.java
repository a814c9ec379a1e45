/*
 * Plain data holding the source and target points of one cell, as separate x and y integer arrays.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** Where a cell's picture lies on the page (source points) and where it goes (target points). */
public class CellSrcPicExtractArg implements Serializable {
	private static final long serialVersionUID = 1L;
	public int[] sptaX;
	public int[] sptaY;
	public int[] dptaX;
	public int[] dptaY;
}
