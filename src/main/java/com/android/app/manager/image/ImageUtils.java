package com.android.app.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: decoding pictures at a size fit to send, turning camera shots upright, saving them
 * back as JPEG and sizing previews to the screen.
 */
public class ImageUtils {

	/** Longest side, in pixels, of a decoded picture. */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	/**
	 * Decodes the file, halving it until its longest side is at most MAX_SIDE. Returns null when
	 * the file is missing or not a picture.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * As decodeFile(path), then turned by rotateDegree (as readPictureDegree gives it).
	 */
	public static Bitmap decodeFile(String path, int rotateDegree) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null || rotateDegree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 读取图片旋转角度: 0, 90, 180 or 270 from the EXIF orientation; 0 when there is none.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Writes the bitmap over the file as JPEG. A null bitmap (decoding failed) leaves the file as
	 * it is.
	 */
	public static void saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * A copy scaled down to fit the screen, keeping the ratio; a bitmap that fits is returned as
	 * it is.
	 */
	public static Bitmap scalBitmap(DisplayMetrics dm, Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return bitmap;
		}
		float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int width = Math.max(1, (int) (bitmap.getWidth() * scale));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Sizes both views to a picture of width x height fit inside the screen, keeping the ratio.
	 * Nothing changes when a size is unknown (0).
	 */
	public static void setImage(DisplayMetrics dm, int width, int height, ImageView image, ImageView other) {
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale = Math.min((float) dm.widthPixels / width, (float) dm.heightPixels / height);
		int viewWidth = (int) (width * scale);
		int viewHeight = (int) (height * scale);
		setSize(image, viewWidth, viewHeight);
		if (other != image) {
			setSize(other, viewWidth, viewHeight);
		}
	}

	private static void setSize(ImageView view, int width, int height) {
		if (view == null || view.getLayoutParams() == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
