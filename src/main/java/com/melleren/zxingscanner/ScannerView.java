/*
 * The owning screen drives the camera through onResume, onPause and onClose, while the surface
 * callbacks report when the drawing surface exists. The camera and the surface can become ready in
 * either order, so the shared surfaceReady flag and the camera field let whichever arrives second
 * attach the preview display. Each preview frame reaches onPreviewFrame, which runs the shared
 * ZXing reader over the frame's luminance and resets it afterwards. A frame that decodes goes to
 * the listener as format name, text and a reduced bitmap.
 */
package com.melleren.zxingscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes its NV21 frames with ZXing. A frame without a barcode is
 * skipped; the first barcode found goes to the listener.
 */
public class ScannerView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "ScannerView";
	/**
	 * One reader serves every frame, so it is reset after each attempt, whether the attempt
	 * succeeded or failed.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private OnDecodeCompletionListener listener;
	/**
	 * Set and cleared by the surface callbacks; onResume reads it to decide whether it may attach
	 * the display now or must leave that to surfaceCreated.
	 */
	private boolean surfaceReady;
	/**
	 * Package-visible, and ScanTest reads it directly; null before the first onResume and again
	 * after onClose.
	 */
	Camera camera;

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnDecodeListener(OnDecodeCompletionListener listener) {
		this.listener = listener;
	}

	// Opens the camera on the first call and (re)starts its preview.
	public void onResume() {
		if (camera == null) {
			camera = Camera.open();
		}
		if (surfaceReady) {
			setPreviewDisplay(getHolder());
		}
		// Set again on every resume because onPause clears it.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	// Stops the preview; the camera stays open for onResume.
	public void onPause() {
		if (camera != null) {
			// The callback is removed before the preview stops, so no frame reaches the decoder
			// after a pause.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
	}

	public void onClose() {
		if (camera != null) {
			camera.release();
			// Cleared so that the next onResume opens a fresh camera instead of using the released
			// one.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read for every frame, and the data is taken as NV21, whose first
		// width*height bytes are the luminance plane; at 640x480 that is 307,200 of the frame's
		// 460,800 bytes. The crop spans the whole frame with no mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			// decodeWithState reuses the reader as it was set up by earlier calls rather than
			// configuring it again for each frame.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// Covers frames with no barcode and frames whose barcode fails its checks; the
			// listener hears nothing and the next frame gets a new attempt.
			return;
		} finally {
			reader.reset();
		}
		// The thumbnail is a greyscale copy at half the preview's width and height, so a 640x480
		// preview gives a 320x240 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		// With no listener set, the decoded result is dropped. While the preview keeps running,
		// every frame that decodes calls the listener again.
		if (listener != null) {
			listener.onDecodeCompletion(result.getBarcodeFormat().name(), result.getText(), bitmap);
		}
	}

	// The preview may have started before the surface existed: it is shown once the surface is made.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before the display is attached, so an onResume that comes later also attaches it.
		surfaceReady = true;
		if (camera != null) {
			setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, onResume skips attaching the display until surfaceCreated reports a new
		// surface.
		surfaceReady = false;
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// Failing to attach is only logged; onResume still starts the preview.
			Log.d(TAG, e.getMessage());
		}
	}
}
