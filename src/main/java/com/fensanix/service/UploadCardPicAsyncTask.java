// Placeholder: completed by the [cardparse] issue.
package com.fensanix.service;

public class UploadCardPicAsyncTask {
	public static boolean Cancel;
}
