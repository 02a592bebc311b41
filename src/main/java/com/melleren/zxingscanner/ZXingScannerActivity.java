/*
 * Scanner screen that shows the zxmain layout, waits for its ScannerView to report a decode, and
 * hands the barcode text and format back to the activity that started it. Layout and view IDs are
 * looked up by name through MResource. The scanner view follows the activity lifecycle: resumed in
 * onResume, paused in onPause and closed in onDestroy. Both ways out put "Format" and "Barcode"
 * extras in the result intent, empty when the user returns without scanning.
 */
package com.melleren.zxingscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ZXingScannerActivity extends Activity implements OnDecodeCompletionListener {
	public ScannerView scannerView;
	private TextView txtResult;
	private Button rtnBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(MResource.getIdByName(getApplication(), "layout", "zxmain"));
	    scannerView = findViewById(MResource.getIdByName(getApplication(), "id", "scanner_view"));
	    txtResult = findViewById(MResource.getIdByName(getApplication(), "id", "txtResult"));
	    // Registers this activity so that a successful decode arrives in onDecodeCompletion.
	    scannerView.setOnDecodeListener(this);
	    rtnBtn = findViewById(MResource.getIdByName(getApplication(), "id", "returnBtn"));

	    rtnBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent i = new Intent();
            	i.putExtra("Format", "");
                i.putExtra("Barcode", "");
                // RESULT_CANCELED with empty extras is what BarcodePlugin turns into its success
                // "0" error reply.
                setResult(RESULT_CANCELED, i);
	        	scannerView.onPause();
		        finish();
	        }
	    });
	    
	}

	@Override
	public void onDecodeCompletion(String barcodeFormat, String barcode, Bitmap bitmap) {
	    txtResult.setText("Barcode Format:" + barcodeFormat + "\nBarcode:" + barcode);
	    Intent i = new Intent();
        i.putExtra("Format", barcodeFormat);
        i.putExtra("Barcode", barcode);
        // RESULT_OK is the only code BarcodePlugin treats as a successful scan.
        setResult(RESULT_OK, i);
        scannerView.onPause();
        finish();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    scannerView.onResume();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    scannerView.onPause();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    scannerView.onClose();
	}

}
