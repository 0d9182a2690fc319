// Stand-in for the device's YUV-to-JPEG encoder, which Robolectric lacks: compressToJpeg turns
// the NV21 rectangle into colours and lets Bitmap.compress write the JPEG.
package com.bratavia.extrazoom.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvJpeg {
	@RealObject private YuvImage image;

	/**
	 * Unlike Android, which throws IllegalArgumentException, this stub skips checks on rectangle
	 * bounds, quality range and null stream, and reads every image as NV21.
	 */
	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		byte[] data = image.getYuvData();
		int[] strides = image.getStrides();
		int chroma = image.getHeight() * strides[0];
		int[] colors = new int[rect.width() * rect.height()];
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int luma = data[y * strides[0] + x] & 0xff;
				int vu = chroma + (y / 2) * strides[1] + (x & ~1);
				int v = (data[vu] & 0xff) - 128;
				int u = (data[vu + 1] & 0xff) - 128;
				colors[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000
						| clamp(luma + 1.402f * v) << 16
						| clamp(luma - 0.344f * u - 0.714f * v) << 8
						| clamp(luma + 1.772f * u);
			}
		}
		return Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
