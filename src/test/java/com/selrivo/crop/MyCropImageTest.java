/*
 * Starts MyCropImage on a saved 1000×1000 JPEG with a 320:288 aspect, presses save and checks the
 * result Intent and the size of the written file. It then starts the screen again with the same
 * Intent and presses cancel. Native graphics mode makes Robolectric encode and decode real image
 * data, which the size checks rely on.
 */
package com.selrivo.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.star.teyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCropImageTest {

	@Test
	public void savesTheCropInTheAskedAspectAndCancelReturnsCanceled() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File src = new File(dir, "src.jpg");
		File dest = new File(dir, "dest.jpg");
		FileOutputStream out = new FileOutputStream(src);
		// The source is square, so reaching the requested ratio means trimming one side.
		Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyCropImage.class);
		it.putExtra("image-path", src.getPath());
		it.putExtra("dest-path", dest.getPath());
		it.putExtra("scale", true);
		it.putExtra("aspectX", 320);
		it.putExtra("aspectY", 288);
		it.putExtra("originalEnabled", false);

		MyCropImage crop = Robolectric.buildActivity(MyCropImage.class, it).setup().get();
		crop.findViewById(R.id.cropSave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertEquals(dest.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read into outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dest.getPath(), options);
		// 320/288 ≈ 1.111, checked to within 0.01, and neither side may be larger than 640.
		assertEquals(320f / 288f, (float) options.outWidth / options.outHeight, 0.01f);
		assertTrue(options.outWidth <= 640 && options.outHeight <= 640);

		MyCropImage cancelled = Robolectric.buildActivity(MyCropImage.class, it).setup().get();
		cancelled.findViewById(R.id.cropCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
