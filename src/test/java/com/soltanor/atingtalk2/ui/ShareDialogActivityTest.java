/*
 * Checks the share screen opened from the main menu. Its QR choice shows a dialog holding the QR
 * drawable and leaves the share screen open once the dialog is dismissed. Its other-apps choice
 * starts a plain-text send intent carrying the invite text.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void theQrPictureShowsOverTheMenuAndTheTextGoesToOtherApps() throws Exception {
		Activity share = openFromMenu(AppHost.signIn(), R.id.show_share);
		assertTrue(AppHost.screenText(share).contains("Share\nShow QR code\nShare with other apps\nCancel"));

		share.findViewById(R.id.share_by_qr).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		// The dialog's content holds one layout whose first child is the QR image.
		ViewGroup content = (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.qr, shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
		qr.dismiss();
		// Dismissing the QR dialog does not finish the share screen, so the second choice can
		// still be tapped.
		assertFalse(share.isFinishing());

		share.findViewById(R.id.share_by_other).performClick();
		// The intent is read from the application's shadow, where started activities are recorded.
		Intent sent = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Call your friends for free with AtingTalk.", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
