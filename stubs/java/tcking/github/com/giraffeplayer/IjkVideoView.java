// Stand-in for GiraffePlayer's IjkVideoView (tcking.github.com.giraffeplayer.IjkVideoView, the
// app's variant with setVideoPath(path, hardDecode) and setVolume), a player stand-in: nothing is
// fetched or decoded and the view stays black. For a path it is given it reports, on the main
// thread, prepared and then, once started, the first rendered frame
// (MEDIA_INFO_VIDEO_RENDERING_START); isPlaying is true from then until pause or stopPlayback.
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /** One player per path, as the view makes a new IjkMediaPlayer for each. */
    private IMediaPlayer mMediaPlayer;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    private boolean mStartWhenPrepared;
    private boolean mRenderingStarted;
    private int mVolume = 1;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Completion and error listeners are stored but never called in this stub, so neither event is
     * ever reported, unlike GiraffePlayer, whose view forwards them from its media player.
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** Opens the path; the player reports prepared on the main thread. A null path opens nothing. */
    public void setVideoPath(String path, boolean hardDecode) {
        release();
        mPath = path;
        if (path == null) {
            return;
        }
        // An empty anonymous player stands in for IjkMediaPlayer here, so nothing is opened or
        // decoded, unlike GiraffePlayer, which prepares the file or stream before reporting
        // prepared.
        final IMediaPlayer player = new IMediaPlayer() {
        };
        mMediaPlayer = player;
        mCurrentState = STATE_PREPARING;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != player) {
                    return;
                }
                mCurrentState = STATE_PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                if (mStartWhenPrepared) {
                    startPlaying();
                }
            }
        });
    }

    /** 0 mutes the sound, anything else plays it. */
    public void setVolume(int volume) {
        mVolume = volume;
    }

    public void start() {
        if (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PAUSED) {
            startPlaying();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mCurrentState = STATE_PAUSED;
        }
        mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public void stopPlayback() {
        release();
    }

    private void startPlaying() {
        mCurrentState = STATE_PLAYING;
        mStartWhenPrepared = false;
        // Rendering start is reported once per opened path, on the first start, rather than when
        // the decoder actually renders a frame.
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mMediaPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    private void release() {
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
        mStartWhenPrepared = false;
        mRenderingStarted = false;
    }
}
