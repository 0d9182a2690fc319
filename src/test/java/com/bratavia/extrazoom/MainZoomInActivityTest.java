/*
 * Tests MainZoomInActivity end to end in Robolectric: each test registers camera info, launches
 * the app from its launcher intent, reports a 320x470 surface and then drives clicks, keys, frames
 * and the lifecycle. The app keeps its preview and overlay in static fields, so tests read the
 * current camera through mPreview every time rather than holding one across a restart. Some tests
 * call start twice, relaunching the app with new camera parameters. Saved pictures are read from
 * DCIM/Zoom Camera and deleted straight away, so a count of files reflects only the current test.
 */
package com.bratavia.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainZoomInActivityTest {
	private ActivityController<MainZoomInActivity> controller;
	private MainZoomInActivity activity;

	/**
	 * Registers a back camera with its sensor at 90 degrees and the given "key=value;..."
	 * parameters ("key=" removes one), starts the app from its launcher intent and reports the
	 * 320x470 surface.
	 */
	private void start(String parameters) {
		// The camera has to be registered before it can be opened.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		Camera camera = Camera.open(0);
		// For "max-zoom=30;flash-mode=", the first pair sets max-zoom to 30, and the second splits
		// to just "flash-mode" because split drops the trailing empty string, so that key is
		// removed; an empty string yields one empty pair and changes nothing.
		for (String pair : parameters.split(";")) {
			String[] keyValue = pair.split("=");
			if (keyValue.length == 2) {
				camera.getParameters().set(keyValue[0], keyValue[1]);
			} else if (!pair.isEmpty()) {
				camera.getParameters().remove(keyValue[0]);
			}
		}
		camera.release();
		launch();
	}

	private void launch() {
		// This static outlives a single activity, so each launch clears it and starts as a fresh
		// process would.
		PreviewZoomingActivity.utworzonoPowierzchnie = false;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bratavia.extrazoom");
		// Checks that the manifest's launcher entry resolves to MainZoomInActivity.
		assertEquals(MainZoomInActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainZoomInActivity.class, launcher).setup();
		activity = controller.get();
		// 320x470 stands in for a portrait phone screen; the layout checks below expect the 320
		// width.
		shadowOf(MainZoomInActivity.mPreview).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGB_565, 320, 470);
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static Camera camera() {
		return MainZoomInActivity.mPreview.mCamera;
	}

	private static void setFeature(String feature, boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(feature, on);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted, such as toasts, dialogs and picture callbacks, before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 320x240 NV21 frame, grey but for the centre crop of zoom 50: white left, black right. */
	private static byte[] frame() {
		// 320*240*3/2 = 115200 bytes; filling with 128 gives mid grey with neutral chroma.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// The centre 55% each way: (320-176)/2 = 72 and (240-132)/2 = 54, giving columns 72 to 247
		// and rows 54 to 185.
		for (int y = 54; y < 186; y++) {
			for (int x = 72; x < 248; x++) {
				nv21[y * 320 + x] = (byte) (x < 160 ? 255 : 0);
			}
		}
		return nv21;
	}

	private static File[] pictures() {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Zoom Camera").listFiles();
	}

	/** Takes a picture with the camera button; returns the one picture saved, deleting it. */
	private Bitmap capture() {
		click(R.id.btncamera);
		File[] saved = pictures();
		// Exactly one file is expected, so every earlier picture must already have been deleted.
		assertEquals(1, saved.length);
		// Names carry the date, time and milliseconds.
		assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		saved[0].delete();
		return picture;
	}

	private static boolean white(Bitmap image, int x, int y) {
		// The loose thresholds tolerate JPEG error around white and black.
		return Color.red(image.getPixel(x, y)) > 200 && Color.blue(image.getPixel(x, y)) > 200;
	}

	private static boolean black(Bitmap image, int x, int y) {
		return Color.red(image.getPixel(x, y)) < 60 && Color.blue(image.getPixel(x, y)) < 60;
	}

	@Test
	public void startsWithItsControls() {
		start("");
		// With no zoom parameters the switch is hidden and the overlay is shown.
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkBox1).getVisibility());
		assertEquals(View.VISIBLE, MainZoomInActivity.imageV.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btncamera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btngallery).getVisibility());
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp-mdpi")
	public void previewTakesTheSupportedSizeNearestTheScreen() {
		// On a 540x960 screen, 960x540 is chosen over both smaller and larger sizes; with only
		// 320x240 and 640x480 offered, the expected choice is 320x240.
		start("preview-size-values=176x144,320x240,960x540,1280x720");
		assertEquals("960x540", previewSize());
		start("preview-size-values=320x240,640x480");
		assertEquals("320x240", previewSize());
	}

	private String previewSize() {
		Camera.Size size = camera().getParameters().getPreviewSize();
		return size.width + "x" + size.height;
	}

	@Test
	public void previewRunsOnTheSurfaceInTheCamerasShape() {
		start("");
		ShadowCamera camera = shadowOf(camera());
		assertTrue(camera.isPreviewing());
		assertSame(MainZoomInActivity.mPreview.getHolder(), camera.getPreviewDisplay());
		// The activity itself is registered as the preview callback.
		assertSame(activity, ReflectionHelpers.getField(camera, "previewCallback"));
		for (View view : new View[] { MainZoomInActivity.mPreview, MainZoomInActivity.imageV }) {
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
			// A 320x240 frame turned upright is 240x320; scaled to 320 wide it becomes 320*320/240
			// = 426 tall, with integer division dropping the 0.67.
			assertEquals(320 * 320 / 240, view.getLayoutParams().height);
		}
	}

	@Test
	public void sliderDrivesTheHardwareZoom() {
		start("zoom-supported=true;max-zoom=30");
		// With hardware zoom the switch is shown and the overlay hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkBox1).getVisibility());
		assertEquals(View.INVISIBLE, MainZoomInActivity.imageV.getVisibility());
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(50);
		// Progress 50 of 100 is half of max-zoom 30, which is 15.
		assertEquals(15, camera().getParameters().getZoom());
	}

	@Test
	public void bigZoomShowsTheCentreCropTurnedAndScaled() {
		start("");
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(50);
		byte[] frame = frame();
		shadowOf(camera()).invokePreviewCallback(frame);
		Bitmap overlay = ((BitmapDrawable) MainZoomInActivity.imageV.getDrawable()).getBitmap();
		assertEquals(320, overlay.getWidth());
		assertEquals(426, overlay.getHeight());
		// The frame is turned, so its white left half lands at the top of the overlay and its
		// black right half at the bottom.
		assertTrue(white(overlay, 5, 5));
		assertTrue(white(overlay, 314, 5));
		assertTrue(black(overlay, 5, 420));
		// The frame's buffer is handed back to the camera for reuse.
		assertTrue(shadowOf(camera()).getAddedCallbackBuffers().contains(frame));
	}

	@Test
	public void bigZoomSwitchChoosesWhatIsShownAndSaved() {
		start("zoom-supported=true;max-zoom=30");
		click(R.id.checkBox1);
		assertEquals(View.VISIBLE, MainZoomInActivity.imageV.getVisibility());
		assertEquals("BigZoom enable", ShadowToast.getTextOfLatestToast());
		assertEquals(426, capture().getHeight());
		// The switch state has to survive a pause and resume.
		controller.pause().resume();
		assertEquals(426, capture().getHeight());
		click(R.id.checkBox1);
		assertEquals(View.INVISIBLE, MainZoomInActivity.imageV.getVisibility());
		assertEquals("BigZoom disable", ShadowToast.getTextOfLatestToast());
		// With the switch off, the camera's own picture is saved at 320 tall instead of the
		// overlay's 426.
		assertEquals(320, capture().getHeight());
	}

	@Test
	public void captureSavesTheOverlayOrTheCamerasPicture() throws InterruptedException {
		start("");
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(50);
		shadowOf(camera()).invokePreviewCallback(frame());
		Bitmap picture = capture();
		assertEquals("Picture Save into Gallery!", ShadowToast.getTextOfLatestToast());
		assertEquals(426, picture.getHeight());
		assertTrue(white(picture, 314, 5));
		// Two saves within one second are two pictures.
		click(R.id.btncamera);
		// The one-millisecond sleep keeps the two file names apart through their millisecond
		// field.
		Thread.sleep(1);
		click(R.id.btncamera);
		File[] saved = pictures();
		assertEquals(2, saved.length);
		saved[0].delete();
		saved[1].delete();

		// From here the picture comes from the camera's takePicture rather than from the overlay.
		start("zoom-supported=true;max-zoom=30");
		shadowOf(camera()).invokePreviewCallback(frame());
		// A second press while the camera's picture is pending saves nothing more.
		activity.findViewById(R.id.btncamera).performClick();
		int toasts = ShadowToast.shownToastCount();
		picture = capture();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The 320x240 frame is saved turned upright, at 240x320.
		assertEquals(240, picture.getWidth());
		assertEquals(320, picture.getHeight());
		assertTrue(white(picture, 120, 100));
		// The preview must be running again after the picture is taken.
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void keysMoveTheZoomAndCapture() {
		start("");
		SeekBar slider = activity.findViewById(R.id.seekBar1);
		// Volume down at zero is still consumed and leaves the progress at 0.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		assertEquals(0, slider.getProgress());
		// Six presses pass 100 and stop there; the next volume down gives 80, so each step is 20.
		for (int i = 0; i < 6; i++) {
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		}
		assertEquals(100, slider.getProgress());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(80, slider.getProgress());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, null));
		assertEquals("Picture Save into Gallery!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryButtonOpensImages() {
		start("");
		click(R.id.btngallery);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void flashButtonTogglesTheTorch() {
		setFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The device reports a flash but lists no flash modes; the button still shows, and
		// clicking it must not fail.
		start("flash-mode=;flash-mode-values=");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnflashlight).getVisibility());
		click(R.id.btnflashlight);
		start("flash-mode=off;flash-mode-values=off,torch");
		click(R.id.btnflashlight);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		click(R.id.btnflashlight);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

		// Without the flash feature the button is GONE, so it takes up no space.
		setFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		start("");
		assertEquals(View.GONE, activity.findViewById(R.id.btnflashlight).getVisibility());
	}

	@Test
	public void backAsksBeforeGoingHome() {
		start("");
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Closing Zoom Camera", shadowOf(dialog).getTitle().toString());
		assertEquals("Are you sure you want exit?", shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog; the activity stays open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts the home screen rather than only finishing the activity.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutACameraItSaysSoAndCloses() {
		// No camera is registered here, so the app's camera cannot be opened.
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry!", shadowOf(dialog).getTitle().toString());
		assertEquals("No Camera", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeRunsItAgain() {
		start("");
		Camera first = camera();
		controller.pause();
		// Pausing releases the camera; after resume, camera() is read again because the app holds
		// a new one.
		assertTrue(shadowOf(first).isReleased());
		controller.resume();
		assertTrue(shadowOf(camera()).isPreviewing());
		assertSame(MainZoomInActivity.mPreview.getHolder(), shadowOf(camera()).getPreviewDisplay());
	}

	@Test
	public void cameraManagerFindsTheBackCameraAndItsOrientation() {
		CameraManager manager = new CameraManager(RuntimeEnvironment.getApplication());
		setFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(manager.hasCamera());
		setFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(manager.hasCamera());

		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// A front camera alone gives -1.
		assertEquals(-1, CameraManager.findBackFacingCamera());
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		assertEquals(1, CameraManager.findBackFacingCamera());

		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		// With the sensor at 90 degrees and the display at 270, the expected result is 180.
		assertEquals(180, CameraManager.getCameraOrientation());
	}
}
