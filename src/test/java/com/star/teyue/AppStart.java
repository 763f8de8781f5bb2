/*
 * Starts the app against the stub server in a single Robolectric test, prints the visible texts of
 * each screen it reaches, and renders the last one to a PNG. It does not extend AppCase, so it has
 * its own next, which runs up to 10 s of looper time instead of waiting in real time. The
 * application is lazy, so StubServer.shared must run before RuntimeEnvironment.getApplication for
 * the app to start with the server's address.
 */
package com.star.teyue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -q test -Dtest=AppStart): starts the stub server and points the app at it
 * (StubServer.shared sets teyue.server and teyue.geocoder), installs the app, launches
 * splashActivity, and prints the screens it hands on to up to the login screen, which it
 * pictures (target/start.png). The
 * application is created lazily, after the server address is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * If the introduction shows, it is clicked through to the screen after it before the picture
	 * is taken.
	 */
	@Test
	public void run() throws Exception {
		// start() assumes the default preferences, so on this first run splashActivity may open
		// the introduction instead of login.
		Activity screen = start();
		print(screen);
		if (screen instanceof ruanjianjieshaoActivity) {
			// the first run shows the introduction; its button leads on to the login screen
			while (!screen.isFinishing())
				screen.findViewById(R.id.btnIntroNext).performClick();
			screen = next(screen);
			print(screen);
		}
		save(screen, "target/start.png");
	}

	/**
	 * Prints the screen's class name, then each visible text on its own line indented by two
	 * spaces, in tree order.
	 */
	static void print(Activity screen) {
		System.out.println(screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView(), new ArrayList<String>()))
			System.out.println("  " + text);
	}

	/** Returns the screen that splashActivity, launched from the launcher, hands on to. */
	static Activity start() throws Exception {
		// Must come before getApplication: the lazy application is built on that call and needs
		// the server's address to be set already.
		StubServer.shared();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every requested permission, as AppCase does, so permission checks do not stop the
		// splash screen.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, splashActivity.class);
		return next(Robolectric.buildActivity(splashActivity.class, launch).setup().get());
	}

	/** Runs the main looper (at most 10 s of its time) until screen starts another, then creates that one. */
	static Activity next(Activity screen) throws Exception {
		// 100 rounds of 100 ms give at most 10 s of looper time; a start is checked before each
		// advance, so one that already happened returns at once.
		for (int i = 0; i < 100; i++) {
			Intent it = shadowOf(screen).getNextStartedActivity();
			if (it != null)
				return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName())
						.asSubclass(Activity.class), it).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError(screen.getClass().getName() + " started no screen");
	}

	/** The texts (or, when empty, the hints) of the TextViews under v that show on the screen. */
	static List<String> texts(View v, List<String> out) {
		// getGlobalVisibleRect returns false for a view clipped entirely off the screen, so only
		// text that can be seen is listed.
		if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
			TextView tv = (TextView) v;
			if (tv.getText().length() > 0)
				out.add(tv.getText().toString());
			else if (tv.getHint() != null)
				out.add("[" + tv.getHint() + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static void save(Activity screen, String path) throws Exception {
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		View decor = screen.getWindow().getDecorView();
		// Lays the window out at the display's full size, which the qualifiers fix at 360x640 dp
		// at xhdpi, i.e. 720x1280 px.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality 100 has no effect; the target folder must already exist,
		// or FileOutputStream throws.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
