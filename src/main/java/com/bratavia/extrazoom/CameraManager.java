/*
 * Provides static helpers about the device's back camera, using a Context that the constructor
 * stores in a static field. findBackFacingCamera scans camera ids in order. getCameraOrientation
 * combines that camera's sensor angle with the current display rotation to give a rotation in
 * degrees. A CameraManager must be constructed before getCameraOrientation runs, because that
 * method reads the static Context.
 */
package com.bratavia.extrazoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

public class CameraManager {
	private Camera mCamera;
	private PreviewZoomingActivity mPreview;
	private Camera.PictureCallback mPicture;
	private boolean cameraFront = false;
	/**
	 * Static and overwritten by every construction, so all calls use the Context passed most
	 * recently.
	 */
	private static Context mContext;
	
	public CameraManager(Context con) {
		mContext = con;
	}
	
	@SuppressLint("NewApi")
	public static int findBackFacingCamera() {
	    // Stays -1 when no camera reports back facing, including on a device with zero cameras.
	    int cameraId = -1;
	    // Search for the first back facing camera
	    int numberOfCameras = Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++) {
	      Camera.CameraInfo info = new Camera.CameraInfo();
	      Camera.getCameraInfo(i, info);
	      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	        cameraId = i;
	        break;
	      }
	    }
	    return cameraId;
	  }
	
	public boolean hasCamera() {
	    // Checks only the declared system feature; no camera is opened.
	    if (mContext.getPackageManager().hasSystemFeature(
	        PackageManager.FEATURE_CAMERA)) {
	      return true;
	    } else {
	      return false;
	    }
	 }
	
	public static int getCameraOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(findBackFacingCamera(), info);
		
		@SuppressWarnings("deprecation")
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		int rotation = windowManager.getDefaultDisplay().getRotation();
		int degrees = 0;
		// A rotation value without a case leaves degrees at 0.
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		// For a back camera the display rotation is subtracted from the sensor mounting angle; with
		// a sensor at 90 and the display at 270, (90 - 270 + 360) % 360 = 180.
		int result = (info.orientation - degrees + 360) % 360;

		return result;
	}
  
}
