/*
 * Checks the contacts tab on the signed-in main screen and the text avatars. Contacts are written
 * to the provider, the pager is moved to the tab, and the visible list rows are read as header,
 * name and avatar text. Touches on the alphabet bar are then placed at a letter's band to jump the
 * list and show or hide the letter notice.
 */
package com.soltanor.atingtalk2.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;
import com.soltanor.atingtalk2.testing.PhoneProvider;
import com.soltanor.atingtalk2.utils.ContactPhotoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	@Rule
	public AppHost host = new AppHost();

	private MainActivity main;

	@Test
	public void theContactsTabSortsByPinyinUnderLetterHeadersWithTextAvatarsAndTheBarJumps() {
		// Sorted by pinyin, ignoring case. "110" falls under "#", Latin names use their own
		// letters, and Chinese names file under their pinyin initials.
		String[] names = { "张伟", "Bob Jones", "李娜", "刘洋", "alice", "陈静", "David", "王芳", "110" };
		for (int i = 0; i < names.length; i++) {
			// Every contact gets a distinct number, "13800000000" to "13800000008".
			PhoneProvider.addContact(i + 1, names[i], "1380000000" + i);
		}
		main = AppHost.signIn();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		AppHost.idle(300);
		assertEquals("[#] 110 (1)|[A] alice (A)|[B] Bob Jones (B)|[C] 陈静 (静)|", rows());

		// While the finger is down, the notice shows the touched letter, and lifting it hides the
		// notice. The list cannot scroll past its end, so the expected rows run from David to the
		// Z entry.
		touchBar("Z", MotionEvent.ACTION_DOWN);
		assertEquals("Z", ((TextView) main.findViewById(R.id.pb_letter_notice)).getText().toString());
		touchBar("Z", MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_letter_notice).getVisibility());
		assertEquals("[D] David (D)|[L] 李娜 (娜)|刘洋 (洋)|[W] 王芳 (芳)|[Z] 张伟 (伟)|", rows());

		touchBar("Q", MotionEvent.ACTION_DOWN); // no contact under Q: the list stays
		touchBar("Q", MotionEvent.ACTION_UP);
		assertEquals("[D] David (D)|[L] 李娜 (娜)|刘洋 (洋)|[W] 王芳 (芳)|[Z] 张伟 (伟)|", rows());
		// "#" jumps back to the top.
		touchBar("#", MotionEvent.ACTION_DOWN);
		assertEquals("[#] 110 (1)|[A] alice (A)|[B] Bob Jones (B)|[C] 陈静 (静)|", rows());
	}

	@Test
	public void textAvatarsWithoutANameShowTheFirstDigitElseHash() {
		TextView avatar = new TextView(AppHost.app());
		// A blank name falls back to the number's first digit. A null name with an empty number
		// shows "#".
		ContactPhotoUtils.drawTextPhoto(avatar, " ", "8613800138000");
		assertEquals("8", avatar.getText().toString());
		ContactPhotoUtils.drawTextPhoto(avatar, null, "");
		assertEquals("#", avatar.getText().toString());
	}

	private void touchBar(String letter, int action) {
		View bar = main.findViewById(R.id.alphabetscrollbar);
		// The bar is split into 27 equal bands, "#" followed by A to Z, and the touch lands in the
		// middle of its band. For Z (index 26), y = 26.5 × height / 27.
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		// The event is given a downTime and eventTime of 0, x of 5, the computed y, and no meta
		// state.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		AppHost.idle(100);
	}

	/** Each visible row: its letter header if shown, the name and the text avatar. */
	private String rows() {
		ViewGroup list = main.findViewById(R.id.pb_listvew);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView header = row.findViewById(R.id.pb_item_LetterTag);
			// Reading stops at the first row that runs past the list's bottom edge.
			if (row.getBottom() > list.getHeight()) {
				break; // cut off at the bottom
			}
			// A header shows only on the first row for its letter. For example, 刘洋 follows 李娜
			// under L without one. The avatar shows a Chinese name's last character, and otherwise
			// the first character.
			rows.append(header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "] " : "")
					.append(((TextView) row.findViewById(R.id.contacts_name)).getText()).append(" (")
					.append(((TextView) row.findViewById(R.id.contacts_photo_text)).getText()).append(")|");
		}
		return rows.toString();
	}
}
