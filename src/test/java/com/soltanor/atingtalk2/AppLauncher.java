/*
 * Starts AppHost, then seeds the fake phone with contacts and calls read from the phone.txt
 * resource. It launches MainActivity and uses followStarted to pick up each activity the previous
 * one started. AppHost.stop runs in finally, so the host is shut down even if a step throws.
 */
package com.soltanor.atingtalk2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;
import com.soltanor.atingtalk2.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The app's start on its host (README): not part of the normal test run. It launches the app as a
 * first-time user, then follows the welcome screen's button to the main screen, printing each
 * screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppHost.start();
		BufferedReader phone = new BufferedReader(new InputStreamReader(
				AppLauncher.class.getResourceAsStream("/phone.txt"), "UTF-8"));
		for (String line; (line = phone.readLine()) != null;) {
			// The split pattern escapes '|' for the regex; a contact line is contact|int|text|text
			// and a call line is call|number|int|days|long.
			String[] f = line.split("\\|");
			if (f[0].equals("contact")) {
				PhoneProvider.addContact(Integer.parseInt(f[1]), f[2], f[3]);
			} else if (f[0].equals("call")) {
				// The fourth field counts days back from now: 86400000 ms is a day, so "2" places
				// the call 172800000 ms before the current time.
				PhoneProvider.addCall(f[1], Integer.parseInt(f[2]),
						System.currentTimeMillis() - Long.parseLong(f[3]) * 86400000L, Long.parseLong(f[4]));
			}
		}
		try {
			Activity first = AppHost.launch(MainActivity.class, null);
			// The first activity is shown even if it finished at once; the "(finished)" mark
			// records that.
			show("launch 1: " + first.getClass().getSimpleName() + (first.isFinishing() ? " (finished)" : ""), first);
			Activity welcome = AppHost.followStarted();
			show("welcome screen", welcome);
			// Clicking the real button runs WelcomeActivity's listener, which starts MainActivity
			// and finishes the welcome screen.
			welcome.findViewById(R.id.btn_start).performClick();
			Activity main = AppHost.followStarted();
			show("launch 2: main screen", main);
		} finally {
			AppHost.stop();
		}
	}

	/**
	 * Numbers the pictures 1.png, 2.png and so on across calls in one run.
	 */
	private static int shots;

	/** Prints the screen's text and saves a picture of it under target/screens. */
	private static void show(String title, Activity activity) throws Exception {
		System.out.println("===== " + title + " =====");
		System.out.println(AppHost.screenText(activity));
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out has zero size, and createBitmap rejects that, so only the text
		// is printed then.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + (++shots) + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("(picture: " + file + ")");
		}
	}
}
