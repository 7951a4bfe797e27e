// Stand-in for Umeng feedback's FeedbackFragment: lists a conversation's messages, with a text box and a send button.
// Its views are built in code and carry tags: TAG_LIST (ListView), TAG_INPUT (EditText), TAG_SEND (Button).
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {
	public static final String TAG_LIST = "umeng_fb_list";
	public static final String TAG_INPUT = "umeng_fb_input";
	public static final String TAG_SEND = "umeng_fb_send";
	private static final String ARG_ID = "conversation_id";
	private Conversation conversation;
	private ArrayAdapter<String> adapter;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment f = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, conversationId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = getActivity();
		String id = getArguments() == null ? null : getArguments().getString(ARG_ID);
		conversation = id == null ? new FeedbackAgent(ctx).getDefaultConversation() : new Conversation(ctx, id);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(ctx);
		list.setTag(TAG_LIST);
		adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(ctx);
		final EditText input = new EditText(ctx);
		input.setTag(TAG_INPUT);
		input.setHint("Your feedback");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(ctx);
		send.setTag(TAG_SEND);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					conversation.addUserReply(text);
					input.setText("");
					refresh();
				}
			}
		});
		bar.addView(send);
		root.addView(bar);
		refresh();
		return root;
	}

	public void refresh() {
		if (adapter == null) {
			return;
		}
		adapter.clear();
		for (String reply : conversation.getReplies()) {
			adapter.add(reply);
		}
	}
}
