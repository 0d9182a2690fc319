/*
 * Shows the live camera preview on a SurfaceView and restarts that preview each time the surface
 * changes. Frames are delivered with buffers to the hosting context. The view's height comes from
 * the canvas width and camera size in MainZoomInActivity's static fields, and the results are
 * written back as prevSzer and prevWys. The same layout goes to imageV, and a matching RGB_565
 * bitmap is allocated into prevImage.
 */
package com.bratavia.extrazoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

class PreviewZoomingActivity extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder mHolder;
	Camera mCamera;
	Context parentContext;
	/**
	 * Static, so shared by every instance; it is true from the first surfaceChanged that has a
	 * surface until surfaceDestroyed.
	 */
	static boolean utworzonoPowierzchnie=false;
	public PreviewZoomingActivity(Context context, Camera camera) {
		super(context);
		mHolder = getHolder();
		parentContext = context;
		mCamera = camera;

		mHolder.addCallback(this);

		// Before Honeycomb a camera preview surface must use push buffers; later versions set this
		// automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		utworzonoPowierzchnie = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mHolder.getSurface() == null){
			return;
		}
		
			
		utworzonoPowierzchnie = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		if (mCamera != null) {

			try {
				// The preview is stopped before its display changes; a failure is ignored because
				// the preview may not be running yet.
				mCamera.stopPreview();
			} catch (Exception e) {

			}
			try {
				// The context must implement Camera.PreviewCallback, or this cast throws, the
				// error is logged below and the preview is not started.
				mCamera.setPreviewCallbackWithBuffer(
						(Camera.PreviewCallback) parentContext);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.d("MainZoomInActivity", "Error starting camera preview: "
						+ e.getMessage());
			}

			// Scale the preview height to the canvas width, keeping the camera aspect ratio
			// (width and height swap roles when the image is rotated by 90 degrees).
			if (MainZoomInActivity.resultRotation == 90) {
				// For example, with csize 640x480 and canvasSzer 1080, the height is 640 * (1080 /
				// 480) = 1440.
				params.height = (int) (MainZoomInActivity.csize.width * ((float) (MainZoomInActivity.canvasSzer)
						/ MainZoomInActivity.csize.height));
				params.width = LayoutParams.MATCH_PARENT;
				MainZoomInActivity.prevSzer = MainZoomInActivity.canvasSzer;
				MainZoomInActivity.prevWys = params.height;
			} else {

				params.height = (int) (MainZoomInActivity.csize.height * ((float) (MainZoomInActivity.canvasSzer)
						/ MainZoomInActivity.csize.width));
				params.width = LayoutParams.MATCH_PARENT;
			
				MainZoomInActivity.prevSzer = MainZoomInActivity.canvasSzer;
				MainZoomInActivity.prevWys = params.height;
			}

			params.gravity = Gravity.CENTER;

			MainZoomInActivity.mPreview.setLayoutParams(params);
			MainZoomInActivity.prevImage = Bitmap.createBitmap(MainZoomInActivity.canvasSzer, params.height,
					Bitmap.Config.RGB_565);
			MainZoomInActivity.imageV.setLayoutParams(params);
		}
		Log.i("MainZoomInActivity", "surface changed " + w + " x " + h);
	}

}
