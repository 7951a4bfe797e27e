/*
 * Robolectric tests for ContactUtils against contacts and photos placed in PhoneProvider. A number
 * with its call prefix stripped by removeICallPrefix is looked up for a name and contact id, and a
 * contact id for its photo. Unknown numbers and contacts without a photo give null or -1. The
 * second test pins down that only one leading copy of the prefix is removed.
 */
package com.soltanor.atingtalk2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void aCallersNumberGivesTheContactsNameIdAndRoundCorneredPhoto() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG built with ImageIO serves as the stored photo, and its unequal width and
		// height would expose a swap.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		PhoneProvider.addContact(5, "Alice", "+8613912345678");
		PhoneProvider.addContact(6, "Bob", "13800000006");
		PhoneProvider.setPhoto(5, png.toByteArray());
		String number = ContactUtils.removeICallPrefix("*#*18*+8613912345678");

		assertEquals("Alice", ContactUtils.queryNameByPhoneNumber(AppHost.app(), number));
		assertEquals(5, ContactUtils.queryContactIdByNumber(AppHost.app(), number));
		Bitmap photo = ContactUtils.queryContactPhotoById(AppHost.app(), 5);
		assertEquals("Bitmap (80 x 60)\nBitmap at (0,0) with height=60 and width=80 taken from Rect(0, 0 - 80, 60)",
				shadowOf(photo).getDescription()); // the photo drawn whole into a new, rounded bitmap
		// The overload with false is checked only for keeping the 80-pixel width of the stored
		// photo.
		assertEquals(80, ContactUtils.queryContactPhotoById(AppHost.app(), 5, false).getWidth());

		assertNull(ContactUtils.queryNameByPhoneNumber(AppHost.app(), "15000000000"));
		assertEquals(-1, ContactUtils.queryContactIdByNumber(AppHost.app(), "15000000000"));
		// Contact 6 exists but has no photo set, so the photo query gives null rather than a
		// default image.
		assertNull(ContactUtils.queryContactPhotoById(AppHost.app(), 6));
	}

	@Test
	public void onlyALeadingOutPrefixIsRemoved() {
		assertEquals("13800000006*#*18*", ContactUtils.removeICallPrefix("13800000006*#*18*"));
		// Only one leading copy goes per call; a second copy right after it stays, and a trailing
		// one is never touched.
		assertEquals("*#*18*13800000006", ContactUtils.removeICallPrefix("*#*18**#*18*13800000006"));
		assertNull(ContactUtils.removeICallPrefix(null));
	}
}
