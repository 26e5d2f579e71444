// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt):
// keeps the chosen filter type (16 beauty, 0 none) and error listener; no filter is applied.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {

    private int mFilterType;
    private ImgTexFilterBase.OnErrorListener mOnErrorListener;

    public void setFilter(GLRender glRender, int type) {
        // The renderer is ignored and no filter is built.
        mFilterType = type;
    }

    public void setOnErrorListener(ImgTexFilterBase.OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
