/*
 * onCreateView inflates the form and, when the app set send-button colours, builds a background
 * with a pressed and a normal state from them. send trims both fields and hands them to
 * DroiFeedback.sendFeedback with the button disabled. The listener enables it again and picks a
 * toast for the result; on success it clears the content and asks the hosting DroiFeedbackActivity
 * to show the replies.
 */
package com.ixvirex.sdk.feedback;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The feedback form: content, contact and the send button. A feedback sent shows the replies
 * view; a refused or failed one keeps the form with a toast saying why.
 */
public class FeedbackFragment extends Fragment {
    private EditText contentEdit;
    private EditText contactEdit;
    private View sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.droi_feedback_send_layout, container, false);
        contentEdit = (EditText) view.findViewById(R.id.droi_feedback_content);
        contactEdit = (EditText) view.findViewById(R.id.droi_feedback_contact);
        sendButton = view.findViewById(R.id.droi_feedback_send);
        // Only the normal colour is checked, because setSendButtonColor always sets both colours
        // together.
        if (DroiFeedback.sendButtonNormalColor != null) {
            StateListDrawable background = new StateListDrawable();
            // The pressed state goes in first, because a StateListDrawable uses the first matching
            // state set, and the empty set, which matches everything, must come last.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(DroiFeedback.sendButtonPressedColor));
            background.addState(new int[]{}, new ColorDrawable(DroiFeedback.sendButtonNormalColor));
            sendButton.setBackground(background);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        // Stays disabled until an answer comes, so a second tap cannot send the same feedback
        // twice; for empty fields the answer is synchronous and enables it again at once.
        sendButton.setEnabled(false);
        DroiFeedback.sendFeedback(contentEdit.getText().toString().trim(), contactEdit.getText().toString().trim(),
                new DroiFeedbackSendListener() {
                    @Override
                    public void onReturned(int result) {
                        // The answer can arrive after the fragment has left its activity; then
                        // there is no context for the toast and no host to switch, so nothing is
                        // done.
                        if (getActivity() == null) {
                            return;
                        }
                        sendButton.setEnabled(true);
                        int message;
                        if (result == DroiFeedbackSendResult.SUCCESS) {
                            message = R.string.droi_feedback_commit_successful;
                        } else if (result == DroiFeedbackSendResult.CONTENT_NOT_FOUND) {
                            message = R.string.droi_feedback_commit_content;
                        } else if (result == DroiFeedbackSendResult.CONTACT_NOT_FOUND) {
                            message = R.string.droi_feedback_commit_contact;
                        } else {
                            // Every other result, FAILED included, is reported as a network
                            // failure.
                            message = R.string.droi_feedback_commit_failed_network;
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        if (result == DroiFeedbackSendResult.SUCCESS) {
                            // Only the content is cleared; the contact stays for the next
                            // feedback.
                            contentEdit.setText("");
                            ((DroiFeedbackActivity) getActivity()).showReplies();
                        }
                    }
                });
    }
}
