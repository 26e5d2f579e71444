/*
 * Builds the system welcome line: a title in the system color followed by a greeting in the
 * sender-name color. isLoginUser picks the member wording or the visitor wording.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.R;

public class WelcomeImData extends ImBaseData {
    private boolean isLoginUser = false;

    public WelcomeImData(Context context, boolean isLoginUser) {
        super(context);
        this.isLoginUser = isLoginUser;
    }


    @Override
    protected SpannableStringBuilder buildSpannableString() {
        // There is no exception handling here, so a failed resource lookup reaches the caller of
        // getSpanStrBuilder instead of calling cancelShow.
        String systemTitle = mContext.getResources().getString(R.string.chat_system_welcome_title);
        ForegroundColorSpan systemTitleSpan = new ForegroundColorSpan(mColorSystemMain);
        ForegroundColorSpan welcomeTextSpan = new ForegroundColorSpan(mColorSenderName);

        String systemContent;
        if (isLoginUser) {
            systemContent = mContext.getString(R.string.chat_system_welcome_msg);
        } else {
            systemContent = mContext.getString(R.string.chat_system_welcome_visitor_msg);
        }

        String msgContent = systemTitle + systemContent;
        SpannableStringBuilder chatSpanStrBuilder = new SpannableStringBuilder(msgContent);
        // The title span ends exactly where the content span starts, so the two colors split the
        // line at the title's length with no gap or overlap.
        chatSpanStrBuilder.setSpan(systemTitleSpan,
                0, systemTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chatSpanStrBuilder.setSpan(welcomeTextSpan,
                systemTitle.length(), msgContent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return chatSpanStrBuilder;
    }
}
