/*
 * Plain data listing the row slicing of one block; PaperSliceArg holds one of these for each
 * block.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** The rows of one block of an answer card. */
public class BlockSliceArg implements Serializable {
	private static final long serialVersionUID = 1L;
	public RowSliceArg[] Rows;
}
