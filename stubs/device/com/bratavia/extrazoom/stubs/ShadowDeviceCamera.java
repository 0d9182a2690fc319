// Stand-in for the device's camera, on Robolectric's ShadowCamera: a camera id that was never
// registered with ShadowCamera.addCameraInfo can't be opened, as on a device without it, and
// takePicture hands the JPEG callback a real JPEG of the last frame sent by invokePreviewCallback,
// later on the main looper, as a camera does once the picture is taken.
package com.bratavia.extrazoom.stubs;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
	@RealObject private Camera camera;
	private byte[] lastFrame;

	@Implementation
	protected static Camera open(int cameraId) {
		Map<Integer, Camera.CameraInfo> cameras =
				ReflectionHelpers.getStaticField(ShadowCamera.class, "cameras");
		if (!cameras.containsKey(cameraId)) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Override
	public void invokePreviewCallback(byte[] data) {
		lastFrame = data.clone();
		super.invokePreviewCallback(data);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// A camera stops its preview to take the picture.
		stopPreview();
		// The JPEG is the last preview frame at the preview size, unlike Camera, which takes a new
		// picture at the picture size.
		Camera.Size size = getParameters().getPreviewSize();
		byte[] frame = lastFrame != null ? lastFrame : new byte[size.width * size.height * 3 / 2];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
				.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(out.toByteArray(), camera);
			}
		});
	}
}
