/*
 * Callback type through which ScannerView passes each barcode it decodes, with the frame, to its
 * owner.
 */
package com.melleren.zxingscanner;

import android.graphics.Bitmap;

public interface OnDecodeCompletionListener {
	// Called with the format's name (e.g. QR_CODE), the decoded text and the frame it was found in.
	void onDecodeCompletion(String barcodeFormat, String barcode, Bitmap bitmap);
}
