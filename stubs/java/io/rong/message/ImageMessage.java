/*
 * Holds only the remote URI, with none of the thumbnail or local URI the SDK's ImageMessage has.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's image message (the SDK is not available); only read by the code,
 * never sent.
 */
public class ImageMessage extends MessageContent {

    private Uri mRemoteUri;

    public ImageMessage(Uri remoteUri) {
        super("RC:ImgMsg");
        mRemoteUri = remoteUri;
    }

    public Uri getRemoteUri() {
        return mRemoteUri;
    }
}
