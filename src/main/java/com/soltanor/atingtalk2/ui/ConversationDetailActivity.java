/*
 * Hosts a feedback conversation for the conversation id passed in the intent, with a back button
 * that closes the activity. On first creation it adds a new FeedbackFragment to the container;
 * after recreation it takes the one the fragment manager restored instead of adding a second.
 */
package com.soltanor.atingtalk2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soltanor.atingtalk2.R;
import com.umeng.fb.fragment.FeedbackFragment;

public class ConversationDetailActivity extends SwipeBackActivity {
    private FeedbackFragment mFeedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String conversation_id = getIntent().getStringExtra("conversation_id");
            mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
            getSupportFragmentManager().beginTransaction().add(R.id.conversation_container, mFeedbackFragment).commit();
        } else {
            mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.conversation_container);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent on a running instance does not switch conversations; it only refreshes the
        // fragment already shown.
        mFeedbackFragment.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.conversation_layout;
    }

}
