/*
 * Robolectric tests for the profile screen, opened from the main menu after sign-in or launched
 * directly. They edit the sign through its dialog, pick a country from the started country list,
 * and set a photo by answering the camera or gallery request. Each test then checks the profile
 * views and what the server stored. The answer helper runs the photo flow end to end: click,
 * choose a source, feed back the result, idle, and return the shown bitmap. The second test
 * empties UserInfoController's cached user info by reflection so the screen starts as in a new
 * process.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.openFromMenu;
import static com.soltanor.atingtalk2.testing.AppHost.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.testing.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingActivityTest {

	@Rule
	public AppHost host = new AppHost();

	/** What the server keeps for the signed-in user. */
	@Test
	public void aNewSignAndCountryAreShownAndTheSignReachesTheServer() throws Exception {
		Activity profile = openFromMenu(AppHost.signIn(), R.id.user_info);
		TextView sign = profile.findViewById(R.id.profile_sign);
		// A new user has no sign, which the screen shows as placeholder text, while the edit box
		// below starts empty.
		assertEquals("Not set", sign.getText().toString());
		profile.findViewById(R.id.profile_user_sign_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The edit box is found by position as the first child of the dialog's content container,
		// so reordering that layout breaks this lookup.
		EditText box = (EditText) ((ViewGroup) dialog.findViewById(R.id.innerContentViewContainer)).getChildAt(0);
		assertEquals("", box.getText().toString());
		box.setText("Gone fishing");
		dialog.findViewById(R.id.button_accept).performClick();
		// The idle lets the server request and the view update finish before both are read.
		AppHost.idle(300);
		assertEquals("Gone fishing", sign.getText().toString());
		assertEquals("Gone fishing", userInfo().getString("sign"));

		profile.findViewById(R.id.profile_country_code_layout).performClick();
		ListView countries = AppHost.followStarted().findViewById(R.id.listView);
		// Each row's text comes from the adapter's getView, which builds a view for any position,
		// not only rows on screen. Every row whose text equals the target is clicked.
		for (int i = 0; i < countries.getCount(); i++) {
			if (((TextView) countries.getAdapter().getView(i, null, countries)).getText().equals("Germany (+49)")) {
				countries.performItemClick(null, i, i);
			}
		}
		// No idle comes before this read, so the profile must show the chosen country as soon as
		// the click returns. The server side of the country is not checked here.
		assertEquals("Germany (+49)", ((TextView) profile.findViewById(R.id.profile_country_code)).getText());
	}

	@Test
	public void theSignCanBeEditedBeforeAnyUserInfoIsCached() throws Exception {
		Field cached = UserInfoController.class.getDeclaredField("userInfo"); // none yet, as in a new process
		cached.setAccessible(true);
		// Setting the singleton's field to null leaves no fetched user info, and the sign editor
		// must still open and accept input.
		cached.set(UserInfoController.getInstance(AppHost.app()), null);
		Activity profile = AppHost.launch(UserInfoSettingActivity.class, null);
		profile.findViewById(R.id.profile_user_sign_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.innerContentViewContainer)).getChildAt(0)).setText("Hi");
		dialog.findViewById(R.id.button_accept).performClick();
		// There is no idle here: the new sign must be on the view straight after the accept click.
		assertEquals("Hi", ((TextView) profile.findViewById(R.id.profile_sign)).getText().toString());
	}

	/**
	 * item is the position chosen in the photo source list; these tests use 0 with a camera-style
	 * data extra and 1 with a file URI. The bitmap shown afterwards is returned whether or not it
	 * changed.
	 */
	private Bitmap answer(Activity profile, int item, int result, Intent data) throws Exception {
		profile.findViewById(R.id.profile_photo_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// receiveResult needs the exact intent the activity started, which
		// getNextStartedActivityForResult takes from the queue of started activities.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, result, data);
		AppHost.idle(300);
		return ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile_photo)).getDrawable()).getBitmap();
	}

	@Test
	public void aPhotoFromCameraOrGalleryIsUploadedAsBase64PngAndShown() throws Exception {
		Activity profile = openFromMenu(AppHost.signIn(), R.id.user_info);
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A cancelled result that carries a bitmap must change nothing, so the stored photo stays
		// empty.
		answer(profile, 0, Activity.RESULT_CANCELED, new Intent().putExtra("data", shot));
		assertEquals("", userInfo().getString("photo"));
		// The camera bitmap is shown as the same object, not a scaled copy, and the upload moves
		// the stored photo version to 1.
		assertSame(shot, answer(profile, 0, Activity.RESULT_OK, new Intent().putExtra("data", shot)));
		assertTrue(userInfo().getString("photo").endsWith(".png?v=1"));

		// The gallery path reads a file URI, so a real PNG is written into the cache directory
		// first.
		File file = new File(profile.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Scaled down to the 90 dp thumbnail by a whole factor (mdpi: 300 / 90 = 3).
		Bitmap picked = answer(profile, 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Both sides are divided by the same factor: 300 / 3 = 100 and 200 / 3 = 66 with the
		// fraction dropped.
		assertEquals("100x66", picked.getWidth() + "x" + picked.getHeight());
		String url = userInfo().getString("photo");
		assertTrue(url.endsWith(".png?v=2"));
		// The first four bytes fetched from the stored address must be the PNG signature, showing
		// that the server holds image bytes rather than the uploaded text.
		byte[] head = new byte[4];
		new URL(url).openStream().read(head);
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}
}
