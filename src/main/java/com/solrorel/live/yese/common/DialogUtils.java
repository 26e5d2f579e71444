/*
 * Builds and shows a two-button alert from the ios_alert_view layout and keeps it in one static
 * field so the button listener can close it. Extending DialogOnClickListener and calling
 * super.onClick dismisses the dialog. Only the most recently built dialog is held, so an older one
 * can no longer be dismissed this way.
 */
package com.solrorel.live.yese.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;

public class DialogUtils  {

    private static Dialog dialog;
    public static void showIosDialog(Context context, int Resid, String title, String content,
                                     String leftString, String rightString,
                                     DialogOnClickListener leftOnClickListener,
                                     DialogOnClickListener rightOnClickListener) {

        // Non-Activity contexts get no dialog at all, and the call just returns.
        if (context instanceof Activity) {
            LayoutInflater inflater = LayoutInflater.from(context);
            dialog = new Dialog(context, R.style.IosAlertViewstyle);
            View layout = inflater.inflate(R.layout.ios_alert_view, null);
            dialog.addContentView(layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageView = (ImageView)layout.findViewById(R.id.image_view);
            // Zero means no image; otherwise the view keeps the visibility set in the layout.
            if(Resid!=0){
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(Resid);
            }

            Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
            // Null left text hides that button and leaves only the confirm button; the right
            // button is never hidden here, even when its text is null.
            if(leftString==null) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setText(leftString);
                cancelBtn.setOnClickListener(leftOnClickListener);
            }
            Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
            confirmBtn.setText(rightString);
            confirmBtn.setOnClickListener(rightOnClickListener);


            TextView message1 = (TextView) layout.findViewById(R.id.title);
            message1.setText(title);
            TextView message2 = (TextView) layout.findViewById(R.id.message);
            message2.setText(content);
            dialog.show();
        }
    }

    public static class DialogOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }

    }
}
