/*
 * Provides a JUnit rule that sets up, before each test, the local app server on PORT, the
 * in-memory phone providers, inline AsyncTasks and granted permissions, and stops the server
 * after. Its static helpers drive the paused main looper in virtual time. They launch activities
 * and follow the ones the app starts, and sign in through the country dialog. await mixes real
 * sleeping with looper time for work done on real threads. The helpers also send form posts
 * straight to the server and read an activity's visible text. Start must come before any other
 * helper, because the server and the provider database are created there.
 */
package com.soltanor.atingtalk2.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.ui.MainActivity;

/**
 * The host's part for runs and tests: the app server stand-in on this machine, the phone's
 * providers, the manifest's permissions, and activities started the way Android starts them. As
 * a rule, it starts the host before each test and stops it after.
 */
public class AppHost extends ExternalResource {

	/**
	 * Shared by the server start and the URLs that post builds, so both always agree.
	 */
	public static final int PORT = 8998;

	/**
	 * Created by start and stopped by stop. Calling stop without start would find it null.
	 */
	private static AppServer server;

	@Override
	protected void before() {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public static void start() {
		server = AppServer.start(PORT);
		PhoneProvider.install();
		// Makes AsyncTask work finish inside execute(), so tests need no wait for pool threads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Granted up front so the app's permission checks pass without a prompt.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
	}

	public static void stop() {
		server.stop();
		// Restores the default executor so the override does not carry into later tests.
		ShadowPausedAsyncTask.reset();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper, and what falls due within the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() drives the activity through create, start, resume and visible. The 300 ms idle
		// then runs work it posts with short delays.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(300);
		return activity;
	}

	/** Launches the next activity the app asked to start, or returns null when none is pending. */
	@SuppressWarnings("unchecked")
	public static Activity followStarted() throws ClassNotFoundException {
		// Taking the intent removes it from the queue, so each started activity is followed once.
		// An intent with no component resolves to null.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		// The named class must be an Activity on the classpath, or the lookup or cast fails.
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/**
	 * A returning user's launch through the trial start: the device country is accepted in the
	 * country dialog, and the trial account is fetched and saved. Returns the main screen.
	 */
	public static MainActivity signIn() {
		new AtingTalkPrefManager(app()).setNotFirstEnter();
		MainActivity main = launch(MainActivity.class, null);
		// The latest dialog must be the country dialog that launch showed; if none is shown, this
		// throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
		idle(300);
		return main;
	}

	/** Runs the main looper while other threads work, until done or about ten seconds have passed. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 20 ms real sleep and 50 ms looper time, which is about 4 s of real
		// time and 10 s of virtual time. On timeout it returns quietly, and the caller's next
		// assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(50);
		}
	}

	/** Opens the slide menu and taps the item: the screen it opens. */
	public static Activity openFromMenu(MainActivity main, int item) throws Exception {
		// The menu button toggles the menu, so it is tapped only when the menu is closed, then
		// idled for the slide.
		if (!main.getSlidingMenu().isMenuShowing()) {
			main.findViewById(R.id.btn_menu).performClick();
			idle(300);
		}
		main.findViewById(item).performClick();
		return followStarted();
	}

	/** Posts the form fields (name, value, name, value...) to the app server; returns its answer. */
	public static JSONObject post(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name, value pairs, so an odd count throws. For example, ("a","1","b","2
		// 3") becomes "a=1&b=2+3".
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + action).openConnection();
		// Having a body makes the connection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// An HTTP error status makes getInputStream throw, so a failed post becomes an exception.
		// The answer must be one JSON object.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The same, as the signed-in user. */
	public static JSONObject postAsUser(String action, String... fields) throws Exception {
		// The token is read from the prefs on every call, so a token changed with setToken is used
		// at once.
		String[] all = Arrays.copyOf(fields, fields.length + 2);
		all[fields.length] = "access-token";
		all[fields.length + 1] = new AtingTalkPrefManager(app()).getToken();
		return post(action, all);
	}

	/** What the server keeps of the signed-in user. */
	public static JSONObject userInfo() throws Exception {
		return postAsUser("user-info");
	}

	/** The visible text of an activity and of the dialog it shows on top, one view a line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is read, and only while it is showing.
		if (dialog != null && dialog.isShowing()) {
			text.append("[dialog]\n");
			collect(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees add
		// nothing.
		if (!view.isShown()) {
			return;
		}
		// Empty text is skipped, so no line is blank. Buttons are TextViews, so their labels
		// appear too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
