/*
 * Reads a photo's EXIF orientation and decodes the photo, rotated by that many degrees, into a new
 * bitmap.
 */
package com.selrivo.controll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class JImageUtil {

	/** The rotation the photo's EXIF orientation asks for, in degrees. */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag, or an orientation other than the three rotations (for example a
			// flip), gives 0. An unreadable file also gives 0 after the stack trace is printed.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** The photo decoded and turned upright. */
	public static Bitmap rotateBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		// A degree of 0 leaves the matrix as identity, so the copy has the same orientation.
		matrix.postRotate(getBitmapDegree(path));
		// The path must decode to an image, since the decoded bitmap's size is read here.
		// Filtering is on, to smooth the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
