// Stand-in for the device's display surface: Robolectric's SurfaceView holder has no Surface, so
// this one hands out a real Surface over a SurfaceTexture. Report the surface's size through
// getFakeSurfaceHolder().emitSurfaceChanged(format, width, height).
package com.bratavia.extrazoom.stubs;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private Surface surface;

		@Override
		public Surface getSurface() {
			if (surface == null) {
				surface = new Surface(new SurfaceTexture(0));
			}
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
