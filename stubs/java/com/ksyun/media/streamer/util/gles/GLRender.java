// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.util.gles.GLRender): the
// streamer's GL renderer handle, passed back to ImgTexFilterMgt.setFilter. It renders nothing.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
