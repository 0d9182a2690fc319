/*
 * Runs one full launch of the app in Robolectric without asserting anything, printing what a user
 * would see. It finds the launcher activity by asking the package manager, so it follows whatever
 * the manifest declares. It then reads MainZoomInActivity's static fields mPreview and imageV,
 * which must be set once setup() returns. The surface size is reported before the preview size is
 * read, and the synthetic frame is built at that preview size.
 */
package com.bratavia.extrazoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app as a phone would: `mvn -q test -Dtest=Launch`. It registers one back camera,
 * starts the launcher activity, reports the surface and delivers one camera frame, then prints
 * what is on screen and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), intent).setup().get();

		View screen = activity.getWindow().getDecorView();
		// Reports the surface at the full window size, so the preview is laid out against the
		// whole screen.
		shadowOf(MainZoomInActivity.mPreview).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGB_565, screen.getWidth(), screen.getHeight());
		Camera camera = MainZoomInActivity.mPreview.mCamera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Sends one frame of the camera's current preview size through the preview callback.
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height));
		// Runs whatever the app posted to the main looper in response, so the overlay is updated
		// before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(activity.getTitle() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
		for (int id : new int[] { R.id.seekBar1, R.id.checkBox1, R.id.btncamera, R.id.btngallery,
				R.id.btnflashlight }) {
			View view = activity.findViewById(id);
			// Only visible controls are listed; for example, the zoom switch stays hidden when the
			// camera reports no hardware zoom.
			if (view.isShown()) {
				System.out.println("  " + activity.getResources().getResourceEntryName(id) + " at "
						+ view.getLeft() + "," + view.getTop());
			}
		}
		System.out.println("  camera frame " + size.width + "x" + size.height + ", preview "
				+ MainZoomInActivity.mPreview.getWidth() + "x" + MainZoomInActivity.mPreview.getHeight());
		// Assumes the overlay holds a BitmapDrawable by now; any other drawable throws
		// ClassCastException here.
		Bitmap overlay = ((BitmapDrawable) MainZoomInActivity.imageV.getDrawable()).getBitmap();
		System.out.println("  overlay " + MainZoomInActivity.imageV.getWidth() + "x"
				+ MainZoomInActivity.imageV.getHeight() + " showing a zoomed frame of "
				+ overlay.getWidth() + "x" + overlay.getHeight());

		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen written to target/launch.png");
	}

	/** An NV21 frame: brightness rising to the right, red above and blue below. */
	private static byte[] frame(int width, int height) {
		// NV21 is a full Y plane followed by interleaved V,U pairs at quarter resolution, so
		// 640x480 needs 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Luma runs from 40 at x=0 towards 220 at the right edge; with width 640, x=320
				// gives 40+180*320/640 = 130.
				nv21[y * width + x] = (byte) (40 + 180 * x / width);
			}
		}
		// There are height/2 chroma rows, each holding width/2 V,U pairs, so the first height/4 of
		// them cover the top half of the picture.
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x += 2) {
				boolean top = y < height / 4;
				// V 220 with U 100 gives red, and the swapped pair gives blue; the cast wraps 220
				// to -36, which readers treat as unsigned.
				nv21[width * height + y * width + x] = (byte) (top ? 220 : 100);
				nv21[width * height + y * width + x + 1] = (byte) (top ? 100 : 220);
			}
		}
		return nv21;
	}
}
