/*
 * Switches a camera's flash off by reading its parameters, setting the flash mode to off and
 * writing them back.
 */
package com.lansatec.barcode.plugin;

import android.hardware.Camera;

public class FlashlightManager {
	public static void turnLightOff(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
