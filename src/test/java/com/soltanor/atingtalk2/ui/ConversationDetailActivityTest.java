/*
 * Checks that feedback replies persist. One test sends a reply through the feedback screen opened
 * from the main menu, leaves, reopens the screen and expects the reply to be listed. The other
 * recreates the conversation activity, adds a reply straight to the default conversation, and
 * expects a new intent to refresh the restored list.
 */
package com.soltanor.atingtalk2.ui;

import static com.soltanor.atingtalk2.testing.AppHost.openFromMenu;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.testing.AppHost;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConversationDetailActivityTest {

	@Rule
	public AppHost host = new AppHost();

	@Test
	public void aReplyWrittenInTheDefaultConversationIsThereWhenFeedbackOpensAgain() throws Exception {
		MainActivity main = AppHost.signIn();
		Activity feedback = openFromMenu(main, R.id.layout_feedback);
		View root = feedback.getWindow().getDecorView();
		((TextView) root.findViewWithTag(FeedbackFragment.TAG_INPUT)).setText("Calls drop after a minute");
		root.findViewWithTag(FeedbackFragment.TAG_SEND).performClick();
		// Leaving through back and then opening the screen from the menu again means the list read
		// below belongs to a fresh screen, not the one the reply was typed into.
		feedback.findViewById(R.id.btn_back).performClick();

		ListView replies = openFromMenu(main, R.id.layout_feedback).getWindow().getDecorView()
				.findViewWithTag(FeedbackFragment.TAG_LIST);
		// Exactly one row, the sent reply, so the default conversation held nothing else.
		assertEquals(1, replies.getCount());
		assertEquals("Calls drop after a minute", replies.getItemAtPosition(0));
	}

	@Test
	public void aNewIntentAfterARecreationRefreshesTheRestoredConversation() {
		ActivityController<ConversationDetailActivity> controller = Robolectric.buildActivity(
				ConversationDetailActivity.class).setup();
		// The reply is added after recreation, so the refresh under test is run by the activity
		// restored from saved state.
		controller.recreate();
		new FeedbackAgent(AppHost.app()).getDefaultConversation().addUserReply("Hello");
		// An empty Intent is enough; a count of 1 shows that the reply added after recreation
		// reached the list.
		controller.newIntent(new Intent());
		ListView replies = controller.get().getWindow().getDecorView().findViewWithTag(FeedbackFragment.TAG_LIST);
		assertEquals(1, replies.getCount());
	}
}
