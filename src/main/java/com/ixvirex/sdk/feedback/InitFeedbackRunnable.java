/*
 * Swaps a fresh FeedbackFragment into the container, sets the top bar title, shows the submit
 * button, marks the feedback view as showing and closes the soft keyboard. It reads all UI state
 * from static fields of DroiFeedbackActivity, so those must be set before run is called.
 */
package com.ixvirex.sdk.feedback;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvirex.sdk.feedback.resource.ResourceLookup;

/**
 * Shows the feedback fragment in the container, updates the top bar and
 * hides the soft keyboard.
 */
final class  InitFeedbackRunnable implements Runnable {
    
    @Override
    public void run() {
        FragmentTransaction trans = DroiFeedbackActivity.fragmentManager.beginTransaction();
        FeedbackFragment fm = new FeedbackFragment();
        // The container id is resolved by resource name at runtime through ResourceLookup, not
        // from the R constants.
        trans.replace(ResourceLookup.getInstance(DroiFeedbackActivity.context).getId("droi_feedback_container"), fm);
        trans.commit();

        DroiFeedbackActivity.titleView.setText(ResourceLookup
                .getInstance(DroiFeedbackActivity.context)
                .getString("droi_feedback_topbar_title_text"));
        
        DroiFeedbackActivity.submitButton.setVisibility(View.VISIBLE);
        DroiFeedbackActivity.showingFeedback = true;

        InputMethodManager imm = (InputMethodManager) DroiFeedbackActivity.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service there is no keyboard to hide, so that step is skipped.
        if(imm != null){
            imm.hideSoftInputFromWindow(DroiFeedbackActivity.activity.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

}
