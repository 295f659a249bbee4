package com.talvaro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltaro.CameraCaptureInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview surface. The camera and the last captured bitmap are static so the static
 * takeAPicture can reach them without a view instance.
 */
public class CapturePreview extends SurfaceView implements
		SurfaceHolder.Callback {
	SurfaceHolder holder;
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed; null when the camera could not be
	 * opened. takeAPicture assumes it is open.
	 */
	static Camera mCamera;
	public static Bitmap mBitmap;

	public CapturePreview(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		// Camera preview needs push buffers before Android 3.0; later versions ignore this call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.getSupportedPreviewSizes();
		mCamera.setParameters(parameters);
		// This rotates only the on-screen preview for portrait display. Captured JPEG data is not
		// rotated, so onPictureTaken rotates the bitmap by the same 90 degrees.
		mCamera.setDisplayOrientation(90);
		// Preview starts here rather than in surfaceCreated because the surface has a size only by
		// now.
		mCamera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera and tell it where
		// to draw.
		mCamera = null;
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		// Because the CameraDevice object is not a shared resource, it's very
		// important to release it.
		if (mCamera == null) {
			return;
		}
		mCamera.stopPreview();
		mCamera.release();		
		mCamera = null;
	}

	static void saveToInternalSorage(Bitmap bitmapImage, Activity activity, CameraCaptureInterface cameraCaptureInterface) {
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TalvaRoFile";
		File dir = new File(file_path);
		dir.mkdirs();
		File mypath = new File(dir, "profile.png");
		Bitmap waterMark = null;
		try {
			// draw the picture and the launcher icon over it onto a new bitmap
			waterMark = Bitmap.createBitmap(bitmapImage
					.getWidth(), bitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(waterMark);
			Drawable dr1 = new BitmapDrawable(bitmapImage);
			Drawable dr2 = activity.getResources().getDrawable(R.drawable.ic_launcher);
			// Both layers cover only the top 80% of the height. For example, a 1000-pixel-tall
			// image fills rows 0 to 800, and the bottom 200 rows stay transparent.
			dr1.setBounds(0, 0, bitmapImage.getWidth(), (int)(bitmapImage.getHeight() * 0.8));
			dr2.setBounds(0, 0, bitmapImage.getWidth(), (int)(bitmapImage.getHeight() * 0.8));
			dr1.draw(c);
			dr2.draw(c);
		} catch (Exception e) {
			cameraCaptureInterface.saveCallBack(false);
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			// PNG is lossless, so the quality value 50 has no effect.
			waterMark.compress(Bitmap.CompressFormat.PNG, 50, fos);
			 cameraCaptureInterface.saveCallBack(true);
		} catch (IOException e) {
			e.printStackTrace();
			 cameraCaptureInterface.saveCallBack(false);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a new bitmap. At 90 degrees width and height swap, so 640x480 becomes 480x640.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degree);

		Log.e("", "width = " + w);
		Log.e("", "height = " + h);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * The Handlers bind to the calling thread's Looper, so call this from the UI thread. The
	 * capture and the save each run 100 ms later.
	 */
	public static void takeAPicture(final Activity activity, final CameraCaptureInterface cameraCaptureInterface) {
		
		final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
	            BitmapFactory.Options options = new BitmapFactory.Options();

				// The third argument to takePicture is the JPEG callback, so data holds JPEG
				// bytes.
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				mBitmap = rotate(mBitmap, 90);
				new Handler().postDelayed(new Runnable() {
		
					@Override
					public void run() {
						saveToInternalSorage(mBitmap, activity,cameraCaptureInterface);	
					}
					
				}, 100);
			}

		};
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mCamera.takePicture(null, null, mPictureCallback);				
			}
		}, 100);

	}
}
