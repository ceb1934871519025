/*
 * Runs the app's launch path on the stub server and prints the screen it ends on. The splash
 * activity is set up and the looper clock is advanced, so the splash can start the next screen.
 * The activity named by the started intent is then built and set up in turn. The screen's class
 * name and visible texts go to standard output, and nothing is asserted.
 */
package com.bellavia.weibocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellavia.weibocall.ui.SlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app on the stub server, from the launcher to the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		TestSupport.pointAppAtServer();
		SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
		// 1.5 s of looper time lets delayed messages posted by the splash run, including the one
		// that starts the next screen.
		TestSupport.idleFor(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		TestSupport.idleFor(100);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.print(TestSupport.visibleTexts(screen.getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Loads the class named by the intent's component and casts it; a missing class fails
			// the run.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
