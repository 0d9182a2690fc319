/*
 * Runs a full-screen camera magnifier with two zoom modes. With hardware zoom and BigZoom off, the
 * slider drives the camera's own zoom over the live preview. Without hardware zoom, or with
 * BigZoom on, each preview frame is cropped toward its centre by the slider value, passed through
 * JPEG, rotated, scaled and drawn in an overlay ImageView. Capture either calls takePicture or
 * saves the last software frame into a DCIM folder. onPause releases the camera, onResume reopens
 * it, and each time the PreviewZoomingActivity view is handed the current camera.
 */
package com.bratavia.extrazoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({ "deprecation" })
public class MainZoomInActivity extends Activity implements PreviewCallback
{
	// Set by openCamera. It is null after releaseCamera or when opening failed, which is why most
	// uses check it.
	private Camera mCamera;

	private Resources res;
	private FrameLayout widok;
	// Reused as the crop area for every software-zoomed frame; onPreviewFrame overwrites it before
	// each use.
	private Rect rect;

	Drawable tlo;

	// Set from isZoomSupported in openCamera. It selects hardware zoom or the software crop in the
	// slider listener and in onPreviewFrame, and it sets the initial visibility of the overlay and
	// the switch.
	static boolean zoomSupp;

	// obsluga przyciskow WLASCIWYCH
	private SeekBar slider;
	private Switch checkBox;
	private Camera.PictureCallback mPicture;
	private Camera.ShutterCallback shutterCallback;

	// dzwiek migawki
	private AudioManager mgr;
	private int volume;

	// Size that each software-zoomed bitmap is scaled to in onPreviewFrame.
	static int prevSzer, prevWys;
	// Screen size taken in onCreate; the preview size is chosen to match its shape.
	static int canvasSzer, canvasWys;
	// Chosen preview size; its width times height also sizes the callback buffer.
	static Size csize;
	// Only assigned when zoomSupp is true; the slider percentage is scaled into 0..maxZoom.
	private int maxZoom; // ustalane przez kamere
	// Latest slider progress, which onPreviewFrame divides by 100 to get the crop fraction.
	int wartoscZoom;
	// Last software-zoomed frame; it is what gets saved when the hardware capture path is not
	// taken.
	static Bitmap prevImage;
	static ImageView imageV;

	// Chooses the capture path: true calls takePicture, false saves prevImage.
	static boolean trybPreview; // true-male okno false-pelne
	Camera.Parameters parameters;
	static PreviewZoomingActivity mPreview;
	// Cleared when takePicture is issued and set again when its callback finishes or the camera is
	// released, so a second capture cannot start while one is pending.
	protected boolean moznaRobicFote = true;

	// Shared by every decode here; RGB_565 stores 2 bytes per pixel instead of 4.
	BitmapFactory.Options options = new BitmapFactory.Options();
	// Reused JPEG output buffer, reset at the start of each processed frame.
	ByteArrayOutputStream outstr = new ByteArrayOutputStream();
	private MainZoomInActivity activity;
	InterstitialAd mInterstitialAd;
	// Rotation built in ustawOrientacjeKamery. setDisplayOrientation only turns the on-screen
	// preview, so this matrix is also applied to frame bitmaps and captured pictures.
	private Matrix mtx;
	static int resultRotation;
	boolean przetworzMono = false;
	// Set by onBackPressed so that a failed ad load still leads to the exit dialog; the failure
	// handler clears it.
	boolean fromBack = false;


	// The screen size must be known before openCamera, which sizes the preview from it. openCamera
	// must run before zoomSupp is read for visibility. The findViewById calls only work after
	// setContentView.
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		res = getResources();
		activity = this;

		// ustawienia dla bitmapy
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inScaled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		}

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// aktualna szerokosc i wysokosc
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			canvasSzer = size.x;
			canvasWys = size.y;
		} else {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			canvasSzer = displaymetrics.widthPixels;
			canvasWys = displaymetrics.heightPixels;
		}

		// checkBox is not yet assigned here, so openCamera sets trybPreview to zoomSupp alone.
		openCamera();

		widok = new FrameLayout(this);

		// Receives mCamera even when it is null; onResume hands it a camera again later.
		mPreview = new PreviewZoomingActivity(this, mCamera);

		View mojWidok = LayoutInflater.from(this).inflate(
				R.layout.activity_extra_zoom, null);
		// FrameLayout draws later children on top: camera preview first, the zoom overlay above
		// it, then the inflated controls.
		widok.addView(mPreview);

		imageV = new ImageView(this);
		widok.addView(imageV, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		if (zoomSupp)
			imageV.setVisibility(View.INVISIBLE); // jak jest zoom dla kamery to
													// pokaz domyslnie bez
													// bigzoom
		else
			imageV.setVisibility(View.VISIBLE);// jak nie ma zoomu dla kamery to
												// pokaz

		widok.addView(mojWidok);
		setContentView(widok);

		rect = new Rect(0, 0, canvasSzer, canvasWys);

		slider = (SeekBar) findViewById(R.id.seekBar1);
		slider.setProgress(0);
		slider.setOnSeekBarChangeListener(new SeekBarProgressClass());

		checkBox = (Switch) findViewById(R.id.checkBox1);
		checkBox.setChecked(false);
		// Without hardware zoom the software mode is the only mode, so the switch is hidden.
		if (!zoomSupp)
			checkBox.setVisibility(View.INVISIBLE);
		checkBox.setOnCheckedChangeListener(new CheckBoxButtonClass());

		mPicture = new CameraTakeAndSavePicture();
		shutterCallback = new PlaySoundClass();

		ImageView btnSave = (ImageView) findViewById(R.id.btncamera);
		btnSave.setOnClickListener(new TakePictureAndSave());
		ImageView imgGallery = (ImageView) findViewById(R.id.btngallery);
		imgGallery.setOnClickListener(new GalleryIntent());
		final ImageView flashButton = (ImageView) findViewById(R.id.btnflashlight);
		// check if device has flash
		if (!(getBaseContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
				|| mCamera != null && !(mCamera.getParameters().getSupportedFlashModes() == null
				|| mCamera.getParameters().getSupportedFlashModes()
						.contains(Camera.Parameters.FLASH_MODE_TORCH))) {
			// device hasn't flash -> hide flash button button
			flashButton.setVisibility(View.GONE);
		}
		flashButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mgr is assigned later in onCreate, before any click can arrive. The toggle goes
				// OFF to TORCH, and any other mode, null included, goes to OFF.
				mgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
				if (mCamera != null) {
					parameters = mCamera.getParameters();
					Log.i("ZOOMIN+",
							"parameters flash mode "
									+ parameters.getFlashMode());
					if (Camera.Parameters.FLASH_MODE_OFF.equals(
							parameters.getFlashMode())) {
						// wlacz flesz
						flashButton.setImageResource(R.drawable.flashlight);
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						Log.i("ZOOMIN+",
								"wlacz flash" + parameters.getFlashMode());
					} else {
						// wylacz flesz
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						flashButton.setImageResource(R.drawable.flashlight);
					}
					if (parameters.getFlashMode() != null) {
						// ustaw flash mode only if it is supported
						mCamera.setParameters(parameters);
					}
					// Restarts the preview after the new parameters are applied.
					mCamera.startPreview();
				}
			}
		});

		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (mgr != null)
			volume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		// przygotuj paker ads
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// rozpocznij ladowanie
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// Closing a shown ad always leads to the exit dialog; a load failure leads to it only
		// after a back press.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
				new AlertDialog.Builder(activity)
						.setCancelable(false)
						.setTitle("Closing " + activity.res.getString(R.string.app_name))
						.setMessage("Are you sure you want exit?")
						.setPositiveButton("Yes", new DialogExit())
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}).show();
			}
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if(fromBack){
					fromBack = false;
					new AlertDialog.Builder(activity)
					.setCancelable(false)
					.setTitle("Closing " + activity.res.getString(R.string.app_name))
					.setMessage("Are you sure you want exit?")
					.setPositiveButton("Yes", new DialogExit())
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

	}

	protected void takeSnapAndsaveIntoSdCard() {
		// Uses the full camera capture only when the hardware preview is shown and no capture is
		// in flight; while one is, the press is ignored. Otherwise it saves the last
		// software-zoomed frame, once there is one.
		if (trybPreview && mCamera != null && moznaRobicFote) {
			// The shutter callback plays a sound, no raw data is requested, and the JPEG goes to
			// mPicture.
			mCamera.takePicture(shutterCallback, null, mPicture);
			moznaRobicFote = false;
		} else if ((!trybPreview || mCamera == null) && prevImage != null) {
			// A null file means the folder could not be created, and the save is skipped without a
			// message.
			File pictureFile = getOutputMediaFile();
			if (pictureFile != null) {
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					// zapisz jpg w razie bugow
					prevImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					// Registers the written file with the media store so gallery apps list it.
					MediaScannerConnection.scanFile(this,
							new String[] { pictureFile.getPath() },
							new String[] { "image/jpeg" }, null);
					Toast.makeText(this, "Picture Save into Gallery!", Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs whenever a file was obtained, even if writing it threw.
				mgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
			}
		}
	}

	// Builds DCIM/<app_name>/IMG_<yyyyMMdd_HHmmss_SSS>.jpg and returns null only when the folder
	// is missing and cannot be created. With milliseconds in the name, two saves in the same
	// millisecond would share a file name.
	private File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				res.getString(R.string.app_name));
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
				.format(new Date());
		File mediaFile;
		String mImageName = "IMG_" + timeStamp + ".jpg";
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ mImageName);
		// This scan request goes out before any bytes are written; both callers request another
		// scan through MediaScannerConnection after writing.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
		return mediaFile;
	}

	// Does nothing while a camera is held. Otherwise it opens one, gathers parameters, applies
	// them in a single setParameters call, and then registers the buffered callback and the
	// orientation.
	private void openCamera() {
			if (mCamera == null) {
				// The facing constant is passed as a camera id, so camera index 0 is opened.
				mCamera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
				// getCameraInstance swallows open failures, so a busy or absent camera arrives
				// here as null.
				if (mCamera == null) {
					// BRAK APARATU
					cameraErrorDialog();
				} else {
					parameters = mCamera.getParameters();
					zoomSupp = parameters.isZoomSupported(); // jesli kamera ma
					// zoom
					if (zoomSupp)
						maxZoom = parameters.getMaxZoom();

					// Without hardware zoom the app starts in the software-zoom mode, and a camera
					// reopened with BigZoom on stays in it.
					trybPreview = zoomSupp && (checkBox == null || !checkBox.isChecked()); // jesli ma zoom bezposredni wszystko
											// jest w porzadku
					if (parameters.getWhiteBalance() != null)
						parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
					// jesli kamera ma ciagle ustawianie ostrosci
					List<String> focusModes = mCamera.getParameters()
							.getSupportedFocusModes();
					boolean isContinousAFVideo = focusModes != null
							&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

					if (isContinousAFVideo)
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					// ustawienie optymalnego rozmiaru okna podgladu
					ustawRozmiarKamery();
					// Applies white balance, focus mode and preview size together;
					// ustawRozmiarKamery only stored the size in parameters.
					mCamera.setParameters(parameters);
					// bufor
					mCamera.setPreviewCallbackWithBuffer(this);
					// orientacja ekranu
					ustawOrientacjeKamery();
					// ustaw ilosc buforow
					int bufferSize = (int) (csize.height * csize.width * (ImageFormat
							.getBitsPerPixel(mCamera.getParameters()
									.getPreviewFormat())  / 8.0));
					// Exactly one buffer is added, so the next frame waits until onPreviewFrame
					// hands this one back.
					for (int i = 0; i < 1; i++) {
						mCamera.addCallbackBuffer(new byte[bufferSize]);
					}
					
				}
			}
	}

	// Stores the chosen preview size in parameters and logs every supported size; openCamera
	// applies it afterwards.
	private void ustawRozmiarKamery() {
		Size Rozmiar;
		List<Size> csizes = parameters.getSupportedPreviewSizes(); // rozmiary
																	// wspierane
																	// przez
																	// kamere

		if (csizes == null) {
			// zle jesli nie ma wspieranych rozmiarow
			cameraErrorDialog();

		} else {
			csize = getOptimalPreviewSize(csizes, canvasSzer, canvasWys);
		}

		// Without a size near the screen's shape the first supported size is used; this
		// dereferences csizes even when it was null above.
		if (csize == null) {
			csize = csizes.get(0);
		}

		parameters.setPreviewSize(csize.width, csize.height);
		// loguj uzywany i wspierane rozmiary
		for (Iterator<Size> iterator = csizes.iterator(); iterator.hasNext();)
		{
			Rozmiar = iterator.next();
			Log.d("Zoomin", "sizes " + Rozmiar.width + " x " + Rozmiar.height);
		}
		Log.d("Zoomin", "sel size " + csize.width + " x " + csize.height);
	}

	// Compares the long-to-short side ratio so portrait screens match landscape sizes. It keeps
	// the size within 0.1 of the screen's ratio whose short side is closest to the screen's short
	// side. A 1080x1920 screen (ratio 1.78, target 1080) skips 640x480 (ratio 1.33) and prefers
	// 1920x1080 (difference 0) over 1280x720 (difference 360). Ties keep the earlier size, and
	// null means nothing matched.
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		if (sizes == null)
			return null;

		// ekran jest pionowy, rozmiary kamery poziome: porownaj dluzszy bok do krotszego
		double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
		int targetSize = Math.min(w, h);
		Size optimalSize = null;
		int minDiff = Integer.MAX_VALUE;

		for (Size size : sizes)
		{
			double ratio = (double) Math.max(size.width, size.height)
					/ Math.min(size.width, size.height);
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			int diff = Math.abs(Math.min(size.width, size.height) - targetSize);
			if (diff < minDiff) {
				optimalSize = size;
				minDiff = diff;
			}
		}
		return optimalSize;
	}

	private void ustawOrientacjeKamery() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// As in openCamera, the facing constant is used as the camera id.
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;

		// A rotation without a case, ROTATION_270 included, leaves degrees at 0.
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
		}

		resultRotation = 0;

		// Front camera example: sensor 270 with display 90 gives (270+90)%360 = 0, then
		// (360-0)%360 = 0. Back camera example: sensor 90 with display 0 gives 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			resultRotation = (info.orientation + degrees) % 360;
			resultRotation = (360 - resultRotation) % 360;
		} else {
			resultRotation = (info.orientation - degrees + 360) % 360;
		}

		Log.d("MainZoomInActivity", "orient: " + resultRotation);
		mCamera.setDisplayOrientation(resultRotation);
		// przygotuj matrix dla poprawnej orientacjI
		mtx = new Matrix();
		mtx.postRotate(resultRotation);

	}

	// Releases the camera if onPause has not already done so.
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	// When an ad is ready it is shown and the next one is requested at once; the exit dialog then
	// comes from onAdClosed. Otherwise the dialog appears directly.
	@Override
	public void onBackPressed() {
		fromBack = true;
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			// wczytaj reklame dla nastepnego razu
			if (mInterstitialAd != null)
				mInterstitialAd.loadAd(new AdRequest.Builder().build());

			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("Closing " + res.getString(R.string.app_name))
					.setMessage("Are you sure you want exit?")
					.setPositiveButton("Yes", new DialogExit())
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	// Ignores stopPreview failures so release always goes ahead. The preview's holder callback is
	// removed first so that surface events stop reaching it; onResume adds it back.
	private void releaseCamera()
	{
		if (mCamera != null)
		{
			try
			{
				mCamera.stopPreview();
			}
			catch (Exception e){

			}
			mCamera.setPreviewCallbackWithBuffer(null);
			mPreview.getHolder().removeCallback(mPreview);
			mCamera.release();
			mCamera = null;
			// A capture pending on the released camera never completes.
			moznaRobicFote = true;
		}
	}


	// No extra handling beyond the superclass.
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Camera.open() without an id opens the first back-facing camera; any failure yields null.
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	// Any exception from Camera.open, for example a camera in use, is swallowed and null is
	// returned.
	public static Camera getCameraInstance(int camId) {
		Camera c = null;
		try {
			c = Camera.open(camId);
		} catch (Exception e) {

		}
		return c;
	}

	// Hands the now-null camera to the preview so it holds no released camera.
	protected void onPause() {
		super.onPause();
		releaseCamera();
		mPreview.mCamera = mCamera;
	}

	// openCamera runs again here because onPause released the camera.
	protected void onResume() {
		super.onResume();
		openCamera();
		mPreview.mCamera = mCamera;
		mPreview.getHolder().addCallback(mPreview);
		// addCallback does not replay surfaceCreated for a surface that already exists, so when
		// the flag is set the display is bound and the preview started here.
		if (PreviewZoomingActivity.utworzonoPowierzchnie && mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mPreview.mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.startPreview();
		}
	}

	// Runs once per frame delivered into the single buffer. It draws only in software mode, and in
	// every case it must return the buffer.
	public void onPreviewFrame(byte[] data, Camera camera) {
		// rysuj tylko jesli kamera nie obsluguje zoomu
		// albo jesli wlaczony jest bigzoom
		if (!zoomSupp || checkBox.isChecked()) {
			Camera.Parameters parameters = camera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;

			outstr.reset();

			// przytnij fragment i zwieksz
			float left = wartoscZoom / 100.0f * 0.45f;
			float top = left;

			rect.set((int) (left * width), (int) (top * height),
					(int) (width - (left * width)),
					(int) (height - (top * height)));

			// The buffer is read as NV21, the camera's default preview format.
			YuvImage image = new YuvImage(data, ImageFormat.NV21,
					width, height, null);

			// The buffer is handed back before the frame is dropped; with one buffer, no further
			// frames would arrive otherwise.
			if (!image.compressToJpeg(rect, 100, outstr)) {
				camera.addCallbackBuffer(data);
				return;
			}

			byte[] imageBytes = outstr.toByteArray();
			// Each of the three steps allocates a new bitmap: decode the cropped JPEG, rotate it
			// by mtx, then scale it to prevSzer by prevWys.
			prevImage = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length, options);
			// obrot tekstury
			prevImage = Bitmap.createBitmap(prevImage, 0, 0,
					prevImage.getWidth(), prevImage.getHeight(), mtx, true);

			prevImage = Bitmap.createScaledBitmap(prevImage, prevSzer,
					prevWys, true);

			imageV.setImageBitmap(prevImage);
		}
		try {
			camera.addCallbackBuffer(data); // bufor musi byc...inaczej nie
											// dziala
		} catch (Exception e) {
			Log.e("MainZoomInActivity", "addCallbackBuffer error");
		}
	}

	public void onStart() { super.onStart();	}

	public void onStop() { super.onStop(); }

	// Scaling uses a float so the division by 100 is not truncated; with progress 50 and maxZoom
	// 30, the zoom is (50/100)*30 = 15.
	class SeekBarProgressClass implements OnSeekBarChangeListener {
		float progressChanged = 0;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			progressChanged = progress;
			wartoscZoom = progress;
			if (zoomSupp) {
				parameters.setZoom((int) ((progressChanged / 100) * maxZoom));
				// Writes through the shared parameters field, which openCamera and the flash
				// handler also modify.
				if (mCamera != null) mCamera.setParameters(parameters);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}
	}

	// Cannot be dismissed by tapping outside; OK releases the camera and finishes.
	private void cameraErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sorry!");
		builder.setCancelable(false);
		builder.setMessage("No Camera");
		builder.setNeutralButton("OK", new ReleaseAndFinishForOk());
		AlertDialog alert = builder.create();
		alert.show();

	}

	/** HANDLING KEYDOWN */
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int progress = slider.getProgress();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			progress = progress - 20;
			if (progress < 0)
				progress = 0;
			slider.setProgress(progress);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			progress = progress + 20;
			if (progress > slider.getMax())
				progress = slider.getMax();
			slider.setProgress(progress);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			takeSnapAndsaveIntoSdCard();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/** LISTENERS AND HANDLERS */
	class TakePictureAndSave implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			takeSnapAndsaveIntoSdCard();
		}
	}

	// From ICE_CREAM_SANDWICH on, it sends a typed view intent with no data; earlier versions open
	// the media store images URI. A missing handler is only logged.
	class GalleryIntent implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_VIEW);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Can't find activity to handle intent; ignore
					Log.e("ZoomPlus",
							"Can't find activity to handle intent; ignoring", e);
				}
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
				} catch (ActivityNotFoundException e) {
					// Can't find activity to handle intent; ignore
					Log.e("ZoomPlus",
							"Can't find activity to handle intent; ignoring", e);
				}
			}
		}

	}

	// Shows the overlay and selects the save-frame path when on, and reverses both when off.
	// onPreviewFrame reads the switch state directly.
	class CheckBoxButtonClass implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.playSoundEffect(SoundEffectConstants.CLICK);
			if (isChecked) {
				imageV.setVisibility(View.VISIBLE);
				trybPreview = false;
				Toast.makeText(MainZoomInActivity.this, "BigZoom enable",
						Toast.LENGTH_SHORT).show();
			} else {
				imageV.setVisibility(View.INVISIBLE);
				trybPreview = true;
				Toast.makeText(MainZoomInActivity.this, "BigZoom disable",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Releases the camera, if one is held, before finishing.
	class ReleaseAndFinishForOk implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			if (mCamera != null)
				releaseCamera();
			finish();
		}
	}

	// Plays a navigation sound effect as the shutter sound.
	class PlaySoundClass implements ShutterCallback {
		@Override
		public void onShutter() {
			mgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
		}
	}

	// Decodes the captured JPEG, rotates it by mtx, and re-encodes it at quality 100.
	class CameraTakeAndSavePicture implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File mediaFile = getOutputMediaFile();
			if (mediaFile == null) {
				// Clears the busy flag and restarts the preview on every path, failure included, so
				// capture stays possible afterwards.
				camera.startPreview();
				moznaRobicFote = true;
				return;
			}
			try {
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);

				Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), mtx, true);

				FileOutputStream fos = new FileOutputStream(mediaFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				MediaScannerConnection.scanFile(activity,
						new String[] { mediaFile.getPath() },
						new String[] { "image/jpeg" }, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// takePicture stops the preview, so it must be restarted after saving or failing to.
			camera.startPreview();
			moznaRobicFote = true;
		}

	}

	// Sends the user to the home screen with a new task and cleared stack; this activity is not
	// finished.
	class DialogExit implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d("TAG", "The interstitial wasn't loaded yet.");
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(startMain);
		}
	}
}
