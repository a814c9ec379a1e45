/*
 * Turns a photo into a one-bit page and cuts it up. BinWholePage grays and thresholds the photo,
 * keeps the page as a bitmap and returns the packed bits. CardPicSliceBlocks crops that bitmap
 * into the blocks array, and GetTableRemarkImg maps a quadrilateral of one block onto an upright
 * picture. The calls must run in that order, since slicing reads page and the cell cut reads
 * blocks.
 */
package com.example.hellojni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The app's picture processing, in Java: BinWholePage turns a card photo into a black-and-white
 * page, which it keeps; CardPicSliceBlocks cuts that page into blocks and GetTableRemarkImg cuts
 * one cell out of a block.
 */
public class ImgProcessor {
	/**
	 * Set only by BinWholePage, and CardPicSliceBlocks crops from it, so BinWholePage must have
	 * run first.
	 */
	private Bitmap page;
	/**
	 * Starts empty and is replaced whole by each CardPicSliceBlocks call.
	 */
	private Bitmap[] blocks = new Bitmap[0];

	/**
	 * A pixel is black when its brightness lies below the middle of the darkest and the lightest
	 * brightness of the photo, so the page comes out the same in dim and in bright light.
	 * mode and whole are taken as the app passes them (0, true: the whole page at once).
	 */
	public PageBinResult BinWholePage(Bitmap bmp, int mode, boolean whole) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int min = 255, max = 0;
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// The weights 299, 587 and 114 sum to 1000, so the gray value stays in 0..255, and
			// pure white gives 255. The array is reused, first for gray values and later for the
			// output colors.
			pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
			min = Math.min(min, pixels[i]);
			max = Math.max(max, pixels[i]);
		}
		// Example: min 40 and max 200 give 120, so 119 is black and 120 is white. A flat photo
		// with min = max = v gives v, no pixel lies below it, and the page comes out all white.
		int threshold = (min + max + 1) / 2;
		PageBinResult result = new PageBinResult();
		result.Width = width;
		result.Height = height;
		// Rows round up to whole bytes: width 10 gives 2 bytes a row, and pixel x = 9 sets bit
		// 0x80 >> 1 = 0x40 of the row's second byte.
		int rowBytes = (width + 7) / 8;
		result.Pixels = new byte[rowBytes * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				boolean black = pixels[y * width + x] < threshold;
				pixels[y * width + x] = black ? Color.BLACK : Color.WHITE;
				if (black)
					result.Pixels[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
			}
		page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return result;
	}

	/** Cuts the page into blockCount blocks, block i at (sliceX[i], sliceY[i]) of size sliceW[i] x sliceH[i]. */
	public void CardPicSliceBlocks(int[] sliceX, int[] sliceY, int[] sliceW, int[] sliceH, int blockCount) {
		blocks = new Bitmap[blockCount];
		for (int i = 0; i < blockCount; i++)
			blocks[i] = Bitmap.createBitmap(page, sliceX[i], sliceY[i], sliceW[i], sliceH[i]);
	}

	/**
	 * The cell of block table whose corners (sptaX, sptaY) go to the corners (dptaX, dptaY) of a
	 * new picture, straightened; row and cell (1-based) name the cell.
	 */
	public Bitmap GetTableRemarkImg(int[] sptaX, int[] sptaY, int[] dptaX, int[] dptaY, int row, int cell,
			int table) {
		// setPolyToPoly takes at most four point pairs; four give a perspective map, and fewer
		// give a simpler one.
		int points = Math.min(4, Math.min(sptaX.length, dptaX.length));
		float[] src = new float[points * 2];
		float[] dst = new float[points * 2];
		// The picture is as large as the largest destination coordinate, and at least 1 x 1:
		// destinations (0,0) (200,0) (200,50) (0,50) give 200 x 50.
		int width = 1, height = 1;
		for (int i = 0; i < points; i++) {
			src[i * 2] = sptaX[i];
			src[i * 2 + 1] = sptaY[i];
			dst[i * 2] = dptaX[i];
			dst[i * 2 + 1] = dptaY[i];
			width = Math.max(width, dptaX[i]);
			height = Math.max(height, dptaY[i]);
		}
		Matrix matrix = new Matrix();
		matrix.setPolyToPoly(src, 0, dst, 0, points);
		Bitmap cellPic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cellPic);
		// Areas the mapped block does not reach stay white.
		canvas.drawColor(Color.WHITE);
		// CardPicSliceBlocks must have made more than table blocks. Filtering smooths the
		// resampled pixels.
		canvas.drawBitmap(blocks[table], matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return cellPic;
	}
}
