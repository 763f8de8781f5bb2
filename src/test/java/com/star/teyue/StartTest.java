/*
 * Starts the app through AppStart, without AppCase, on a fixed 360x640 dp xhdpi screen, and checks
 * that a first run shows the introduction and then a login screen with its fields visible.
 */
package com.star.teyue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void firstRunGoesThroughTheIntroductionToLogin() throws Exception {
		Activity screen = AppStart.start();
		assertEquals(ruanjianjieshaoActivity.class, screen.getClass());
		// Taps next until the introduction finishes; the bound of ten stops the loop if it never
		// does.
		for (int i = 0; i < 10 && !screen.isFinishing(); i++)
			screen.findViewById(R.id.btnIntroNext).performClick();

		screen = AppStart.next(screen);
		assertEquals(loginActivity.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.etUser).isShown());
		assertTrue(screen.findViewById(R.id.etPass).isShown());
		assertTrue(screen.findViewById(R.id.btnLogin).isShown());
	}
}
