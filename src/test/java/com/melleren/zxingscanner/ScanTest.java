/*
 * Checks the barcode scan from the page's call to its answer. scan() calls the plugin's Scan
 * action and builds ZXingScannerActivity from the intent the plugin starts; it also stores the
 * callback id and the started request, which answerOnceFinished needs later. The tests feed the
 * shadow camera synthetic NV21 frames, built by frame(), through the preview callback, and then
 * check the screen's result. The finished screen's result code and intent are then handed back to
 * MainActivity by hand, and the page's answer is read through Page.
 */
package com.melleren.zxingscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lansatec.recharge.MainActivity;
import com.lansatec.recharge.Page;
import com.lansatec.recharge.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The frames must match the preview size the shadow camera reports, since ScannerView reads
     * that size for every frame.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private MainActivity main;
    private Page page;
    /**
     * Set by scan() and read by answerOnceFinished(), so scan() must run first in a test.
     */
    private String call;
    private ShadowActivity.IntentForResult started;

    @Before
    public void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(main);
    }

    @Test
    public void scanAnswersThePageWithTheDecodedBarcode() throws Exception {
        ZXingScannerActivity scanner = scan();

        // invokePreviewCallback calls ScannerView's onPreviewFrame with these bytes on the test
        // thread, so the result is there when the call returns.
        shadowOf(scanner.scannerView.camera).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "4008123123"));

        // The screen shows the format and the code before it finishes.
        assertEquals("Barcode Format:QR_CODE\nBarcode:4008123123",
                ((TextView) scanner.findViewById(R.id.txtResult)).getText().toString());
        assertTrue(scanner.isFinishing());
        // Robolectric doesn't return the finished screen's result on its own, so it is handed over
        // by hand.
        Page.Answer answer = answerOnceFinished(scanner);
        assertTrue(answer.success);
        // The page gets a JSON object whose success field is "1" on a scan; a cancel gives "0"
        // with an empty format and code.
        assertEquals("{\"success\":\"1\",\"format\":\"QR_CODE\",\"code\":\"4008123123\"}", answer.message);
    }

    @Test
    public void returnButtonCancelsTheScan() throws Exception {
        ZXingScannerActivity scanner = scan();

        scanner.findViewById(R.id.returnBtn).performClick();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        Page.Answer answer = answerOnceFinished(scanner);
        assertFalse(answer.success);
        assertEquals("{\"success\":\"0\",\"format\":\"\",\"code\":\"\"}", answer.message);
    }

    @Test
    public void frameWithoutBarcodeIsSkippedAndTheNextDecoded() throws Exception {
        // Built without the plugin's intent, so only the screen's own result code and extras are
        // checked.
        ZXingScannerActivity scanner = Robolectric.buildActivity(ZXingScannerActivity.class).setup().get();
        // 640*480*3/2 = 460,800 bytes: 307,200 of luminance, then 153,600 of colour. All set to
        // 255, the frame is plain white and holds no barcode.
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(blank, (byte) 255);

        shadowOf(scanner.scannerView.camera).invokePreviewCallback(blank);
        // The skipped frame leaves the screen open and waiting for the next one.
        assertFalse(scanner.isFinishing());

        shadowOf(scanner.scannerView.camera).invokePreviewCallback(frame(BarcodeFormat.CODE_128, "LS-0042"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("CODE_128", shadowOf(scanner).getResultIntent().getStringExtra("Format"));
        assertEquals("LS-0042", shadowOf(scanner).getResultIntent().getStringExtra("Barcode"));
    }

    @Test
    public void pauseStopsThePreviewAndResumeRestartsIt() {
        ActivityController<ZXingScannerActivity> controller = Robolectric.buildActivity(ZXingScannerActivity.class).setup();
        Camera camera = controller.get().scannerView.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        // Pausing stops the preview but keeps the camera open.
        assertFalse(shadowOf(camera).isReleased());

        controller.resume();
        // Resuming reuses the open camera rather than opening another.
        assertSame(camera, controller.get().scannerView.camera);
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause().stop().destroy();
        // Only the later steps, up to destroy, release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Calls Scan as the page does and starts the scan screen that the plugin asks for. */
    private ZXingScannerActivity scan() throws Exception {
        call = page.exec("BarcodePlugin", "Scan");
        started = page.startedForResult();
        // Built from the started intent, so the screen sees whatever extras the plugin put in it.
        return Robolectric.buildActivity(ZXingScannerActivity.class, started.intent).setup().get();
    }

    /** Hands the finished scan screen's result back to MainActivity, as Android does, and waits for the answer. */
    private Page.Answer answerOnceFinished(ZXingScannerActivity scanner) throws Exception {
        // Passes on the code and intent as the scanner set them before finishing.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return page.answer(call);
    }

    /** An NV21 camera frame that shows the barcode: black on white in the Y plane, grey colour. */
    private static byte[] frame(BarcodeFormat format, String text) throws Exception {
        // The 400x300 symbol fits inside the 640x480 frame, so it is drawn whole at the top-left
        // with white around it.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, 300);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // The colour bytes start right after the luminance plane, at 640*480 = 307,200.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean black = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                // Luminance is stored row by row, so pixel (x, y) is at y*WIDTH+x; black is 0 and
                // white is 255.
                frame[y * WIDTH + x] = black ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
