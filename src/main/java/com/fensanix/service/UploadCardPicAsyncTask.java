/*
 * Holds only a static cancel flag, shared by all code that reads or sets it.
 */
package com.fensanix.service;

/**
 * The flag with which the card screen, as it closes, asks a card-picture upload task to stop. The
 * screen itself uploads through ServiceApi, so only the flag is called for.
 */
public class UploadCardPicAsyncTask {
	public static boolean Cancel;
}
