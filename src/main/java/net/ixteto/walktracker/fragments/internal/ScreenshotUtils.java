/*
 * Turns either a base64 image string or a laid-out View into a Bitmap and writes it as a PNG file.
 * It can then write a second PNG scaled to a fixed thumbnail height. Both public entry points
 * build the bitmap and hand it to createFilesFromBitmap. Its boolean result reports only whether
 * the main image was written.
 */
package net.ixteto.walktracker.fragments.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ScreenshotUtils {
	private static final String TAG = "ScreenshotUtils";

	private ScreenshotUtils() {
	}

	/**
	 * Returns null when the view is null or has no size yet, and createFilesFromBitmap then
	 * returns false. The canvas is first filled with the view's background, or with white if it
	 * has none, so areas the view leaves transparent come out white in the saved PNG.
	 */
	private static Bitmap createBitmapFromView(View view) {
		Bitmap result = null;
		if (view != null) {
			int width = view.getWidth();
			int height = view.getHeight();
			if (width > 0 && height > 0) {
				result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Drawable bgDrawable = view.getBackground();
				if (bgDrawable != null) {
					bgDrawable.draw(canvas);
				} else {
					canvas.drawColor(Color.WHITE);
				}
				view.draw(canvas);
			} else {
				Log.d(TAG, "createBitmapFromView - width and height should be > 0");
			}
		}
		return result;
	}

	/**
	 * Expects a data-URL style string and decodes the segment after the first comma as base64. If
	 * the bytes are not a decodable image, BitmapFactory returns null and the method returns
	 * false.
	 */
	public static boolean saveScreenShotOfWebview(String fileUrlAsBase64,  File pFile, ScreenshotThumbnailSettings thumbnailSettings) {
		// decode the base64 string to data
		String base64String = fileUrlAsBase64.split(",")[1];
		byte[] data = Base64.decode(base64String, Base64.DEFAULT);

		// convert the data to a bitmap
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		return createFilesFromBitmap(bitmap, pFile, thumbnailSettings);
	}

	public static boolean takeScreenShotOfView(View view, File screenshotFile, ScreenshotThumbnailSettings thumbnailSettings) {
		Bitmap bitmap = createBitmapFromView(view);

		return createFilesFromBitmap(bitmap, screenshotFile, thumbnailSettings);
	}

	private static  boolean createFilesFromBitmap(Bitmap bitmap, File pFile, ScreenshotThumbnailSettings thumbnailSettings) {
		boolean result = false;
		if (bitmap != null && pFile != null) {
			try {
				// Image
				FileOutputStream fos = new FileOutputStream(pFile);
				// PNG is lossless, so the quality value has no effect. result holds whether
				// compression succeeded, and it is the value the method finally returns.
				result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				Log.i(TAG, "takeScreenShotOfView - Screenshot available at: " + pFile);
			} catch (IOException e) {
				Log.e(TAG, "takeScreenShotOfView - ", e);
			}

			// The thumbnail is tried only after the main image was written, and a thumbnail
			// failure is only logged without changing the result. The width keeps the aspect
			// ratio: a 1080x1920 bitmap with thumbnail height 200 gives scaleFactor 9.6 and width
			// round(112.5) = 113.
			if (result && thumbnailSettings != null) {
				// Thumbnail
				float scaleFactor = (float) bitmap.getHeight() / (float) thumbnailSettings.getHeight();
				int scaledWidth = Math.round((float) bitmap.getWidth() / scaleFactor);
				int scaledHeight = thumbnailSettings.getHeight();

				// Make sure width and height are > 0
				if (scaledWidth > 0 && scaledHeight > 0) {
					// With a thumbnail height of 0 the scale factor is infinite and both sizes are
					// 0, so the else branch logs instead of scaling. Passing false turns off
					// bilinear filtering when scaling.
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);

					try {
						FileOutputStream fos = new FileOutputStream(thumbnailSettings.getFile());
						scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						Log.i(TAG, "takeScreenShotOfView - Thumbnail available at: " + thumbnailSettings.getFile().toString());
					} catch (IOException e) {
						Log.e(TAG, "takeScreenShotOfView - ", e);
					}
				} else {
					Log.e(TAG, "takeScreenShotOfView - Width (" + scaledWidth + ") or height (" + scaledHeight + ") of thumbnail must be > 0.");
				}
			}
		} else {
			Log.e(TAG, "takeScreenShotOfView - No captured image (width and/or height = 0).");
		}
		return result;
	}

}
