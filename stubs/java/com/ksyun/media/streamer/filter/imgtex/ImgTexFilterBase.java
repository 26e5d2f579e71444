// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase):
// only the filter error listener type the app registers. The stand-in applies no filters, so none
// fails.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase {

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }
}
