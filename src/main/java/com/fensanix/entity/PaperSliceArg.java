/*
 * Plain data for cutting an answer card into blocks, with each block's rows held in a
 * BlockSliceArg.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** How an answer card is cut into blocks (one per table). */
public class PaperSliceArg implements Serializable {
	private static final long serialVersionUID = 1L;
	public BlockSliceArg[] Blocks;
	public float[] BlocksStandardHeightWidthRations;
}
