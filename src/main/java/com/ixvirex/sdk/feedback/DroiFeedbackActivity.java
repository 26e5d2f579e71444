/*
 * onCreate inflates the layout, applies the app's title-bar colour, wires the back and replies
 * buttons and puts up the form through InitFeedbackRunnable. The static fields are package-visible
 * and point at the most recently created instance and its views. showingFeedback records which
 * content is showing, and onBackPressed uses it to decide between closing the screen and going
 * back to the form.
 */
package com.ixvirex.sdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.sdk.feedback.resource.ResourceLookup;

/**
 * The feedback screen: a top bar (back, title, the button to the user's feedback and replies)
 * over a container that shows either the form (FeedbackFragment, put there by
 * InitFeedbackRunnable) or the replies (FeedbackReplyFragment). Back from the replies returns to
 * the form; back from the form closes the screen.
 */
public class DroiFeedbackActivity extends FragmentActivity {
    static FragmentManager fragmentManager;
    static Context context;
    static TextView titleView;
    static View submitButton;
    static boolean showingFeedback;
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droi_feedback_activity_layout);
        fragmentManager = getSupportFragmentManager();
        context = this;
        activity = this;
        titleView = (TextView) findViewById(R.id.droi_feedback_topbar_title);
        submitButton = findViewById(R.id.droi_feedback_submit_btn);
        // Applied only when the app set a colour; otherwise the layout's colour stays.
        if (DroiFeedback.titleBarColor != null) {
            findViewById(R.id.droi_feedback_title_bar).setBackgroundColor(DroiFeedback.titleBarColor);
        }
        findViewById(R.id.droi_feedback_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back button behaves like the system Back and goes through
                // onBackPressed below.
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplies();
            }
        });
        new InitFeedbackRunnable().run();
    }

    /**
     * Shows the user's feedback with the replies in place of the form.
     */
    void showReplies() {
        // The container id and the title text are looked up by name through ResourceLookup.
        fragmentManager.beginTransaction()
                .replace(ResourceLookup.getInstance(this).getId("droi_feedback_container"), new FeedbackReplyFragment())
                .commit();
        titleView.setText(ResourceLookup.getInstance(this).getString("droi_feedback_reply_text"));
        submitButton.setVisibility(View.GONE);
        // Cleared so the next Back puts the form back instead of closing the screen.
        showingFeedback = false;
    }

    @Override
    public void onBackPressed() {
        if (showingFeedback) {
            finish();
        } else {
            // super.onBackPressed is not called here, so Back from the replies never leaves the
            // screen directly.
            new InitFeedbackRunnable().run();
        }
    }
}
