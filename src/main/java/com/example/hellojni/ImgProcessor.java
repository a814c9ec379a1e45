// Placeholder: completed by the [cardparse] issue.
package com.example.hellojni;

import android.graphics.Bitmap;

public class ImgProcessor {

	public PageBinResult BinWholePage(Bitmap bmp, int mode, boolean whole) {
		return null;
	}

	public void CardPicSliceBlocks(int[] sliceX, int[] sliceY, int[] sliceW, int[] sliceH, int blockCount) {
	}

	public Bitmap GetTableRemarkImg(int[] sptaX, int[] sptaY, int[] dptaX, int[] dptaY, int row, int cell,
			int table) {
		return null;
	}
}
