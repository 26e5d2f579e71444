/*
 * Holds only the file URI, with no duration, which the SDK's VoiceMessage also carries.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's voice message (the SDK is not available); only read by the code,
 * never sent.
 */
public class VoiceMessage extends MessageContent {

    private Uri mUri;

    public VoiceMessage(Uri uri) {
        super("RC:VcMsg");
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
