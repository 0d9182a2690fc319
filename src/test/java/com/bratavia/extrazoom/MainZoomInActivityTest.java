package com.bratavia.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.View;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainZoomInActivityTest {
	private MainZoomInActivity activity;

	/**
	 * Registers a back camera with its sensor at 90 degrees and the given "key=value;..."
	 * parameters, starts the app from its launcher intent and reports the surface.
	 */
	private void start(String parameters) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera camera = Camera.open(0);
		for (String pair : parameters.split(";")) {
			if (!pair.isEmpty()) {
				camera.getParameters().set(pair.split("=")[0], pair.split("=")[1]);
			}
		}
		camera.release();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bratavia.extrazoom");
		assertEquals(MainZoomInActivity.class.getName(), launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainZoomInActivity.class, launcher).setup().get();
		shadowOf(MainZoomInActivity.mPreview).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGB_565, 320, 470);
	}

	@Test
	public void startsWithItsControls() {
		start("");
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkBox1).getVisibility());
		assertEquals(View.VISIBLE, MainZoomInActivity.imageV.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btncamera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btngallery).getVisibility());
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp-mdpi")
	public void previewTakesTheSupportedSizeNearestTheScreen() {
		start("preview-size-values=176x144,320x240,960x540,1280x720");
		assertEquals("960x540", previewSize());
		start("preview-size-values=320x240,640x480");
		assertEquals("320x240", previewSize());
	}

	private String previewSize() {
		Camera.Size size = MainZoomInActivity.mPreview.mCamera.getParameters().getPreviewSize();
		return size.width + "x" + size.height;
	}
}
