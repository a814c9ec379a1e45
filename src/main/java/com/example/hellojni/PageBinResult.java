/*
 * Holds the page as BinWholePage fills it, where Pixels has ((Width + 7) / 8) * Height bytes.
 */
package com.example.hellojni;

/**
 * The black-and-white page that ImgProcessor.BinWholePage makes and ServiceApi.UploadCardPix
 * sends: Width x Height pixels, packed a row at a time, eight pixels a byte with the leftmost in the
 * top bit, each row starting on a new byte; a set bit is black.
 */
public class PageBinResult {
	public int Width;
	public int Height;
	public byte[] Pixels;
}
