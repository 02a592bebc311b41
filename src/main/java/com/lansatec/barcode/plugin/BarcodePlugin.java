/*
 * Cordova plugin that, on the "Scan" action, starts ZXingScannerActivity for a result and answers
 * the JavaScript caller with a JSON object holding success, format and code. execute stores the
 * callback context that scan and onActivityResult use later, so execute must run before either of
 * them. A RESULT_OK reply reads the "Barcode" and "Format" extras and goes to success; any other
 * result code goes to error with success "0" and empty strings.
 */
package com.lansatec.barcode.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;

import com.melleren.zxingscanner.ZXingScannerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodePlugin extends CordovaPlugin {

	public static final String TAG = "BarCodeScanner";
	private CallbackContext callback;
	/**
	 * Compared with equals in execute, so the match is exact and case-sensitive.
	 */
	private String cmd = "Scan";//Action name.

	public BarcodePlugin() {
		Log.d("BarcodePlugin", "Constructor: " + this);
	}

	@Override
	public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		Log.d("BarcodePlugin", "Action: " + action);
		// Only the latest callback is kept, so a second Scan before a result arrives means the
		// first call is never answered.
		if ( action.equals( cmd )) {
			callback = callbackContext;
			scan();
			return true;
		}
		
		// Returning false tells Cordova the action is not handled here.
		return false;
	 }
	 
	public void scan() {
	         Intent intentScan = new Intent();
			 try{
				intentScan.setClass(cordova.getActivity(), ZXingScannerActivity.class);				
				// Passing this plugin as the handler makes Cordova deliver the result to
				// onActivityResult; the request code 0 is never checked there.
				cordova.startActivityForResult(this, intentScan, 0);
			} catch (ActivityNotFoundException e) {
				// If the scanner cannot be started, the camera is opened only to hand it to
				// FlashlightManager.turnLightOff and then released, before the message is reported
				// as an error.
				Camera camera = Camera.open();
				FlashlightManager.turnLightOff(camera);
				camera.release();
				Log.d(TAG,e.getMessage());
				callback.error(e.getMessage());
			}
	}
	
	// Handles the result returned by ZXingScannerActivity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		JSONObject r = new JSONObject();
		// Every code other than RESULT_OK, including the RESULT_CANCELED sent by the return
		// button, takes the cancel branch, which never reads the intent.
		if (resultCode == Activity.RESULT_OK) {
			String contents = intent.getStringExtra("Barcode");
			String format = intent.getStringExtra("Format");
			try {
				// success is the string "1" here and "0" on cancel, not a boolean.
				r.put("success","1");
				r.put("format", format);
				r.put("code", contents);
			} catch (Exception e) {
				Log.d(TAG,e.getMessage());
			}
			callback.success(r);
		} 
		else {	// Cancel
			try {
				r.put("success","0");
				r.put("format", "");
				r.put("code", "");
			} catch (Exception e) {
				Log.d(TAG,e.getMessage());
			}			
			// error receives the same JSON shape as success, so the JavaScript error handler can
			// read format and code too.
			callback.error(r);
		}
	} 
}
