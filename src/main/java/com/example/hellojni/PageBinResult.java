// Placeholder: completed by the [cardparse] issue.
package com.example.hellojni;

/** The black-and-white page that ImgProcessor.BinWholePage makes and ServiceApi.UploadCardPix sends. */
public class PageBinResult {
}
