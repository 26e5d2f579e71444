/*
 * startCheck returns at once and the probe runs on a new thread, so onCheckResult is called on
 * that thread, never on the caller's. The finally block stops and releases the recorder on every
 * path, including the early failure returns, so the microphone is free again when the check ends.
 */
package com.solrorel.live.yese.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * A short microphone probe before going live: it opens an AudioRecord, starts it and reads one
 * buffer, on a worker thread. The callback hears pass, or the failing step: 1000 the recorder
 * could not be created, 1001 it would not start recording, 1002 it gave no audio data.
 */
public class MtAudioRecord {

    public static final int CHECK_FAILED_INIT = 1000;
    public static final int CHECK_FAILED_START = 1001;
    public static final int CHECK_FAILED_READ = 1002;

    private static final int SAMPLE_RATE = 44100;

    public static void startCheck(final audioCheckCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getMinBufferSize returns a negative error code when the format is not supported;
                // Math.max with 2048 still gives a positive size.
                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = null;
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        callback.onCheckResult(false, CHECK_FAILED_INIT);
                        return;
                    }
                    record.startRecording();
                    if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        callback.onCheckResult(false, CHECK_FAILED_START);
                        return;
                    }
                    byte[] buffer = new byte[Math.max(bufferSize, 2048)];
                    int read = record.read(buffer, 0, buffer.length);
                    // Success reports code 0. read returns a byte count, or zero or a negative
                    // error code when no data came, and that case becomes 1002.
                    callback.onCheckResult(read > 0, read > 0 ? 0 : CHECK_FAILED_READ);
                } catch (RuntimeException e) {
                    callback.onCheckResult(false, CHECK_FAILED_INIT);
                } finally {
                    if (record != null) {
                        if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            record.stop();
                        }
                        record.release();
                    }
                }
            }
        }).start();
    }

    public interface audioCheckCallback {
        void onCheckResult(boolean pass, int msg);
    }
}
