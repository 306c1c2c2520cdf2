// Stand-in for the voiceprint SDK's microphone recorder, written from this app's calls: reads 16-bit mono PCM from
// Android's AudioRecord on its own thread, one buffer per interval, and hands each to the listener (on that thread).
// Reads are paced to the sample rate (a sleep per buffer), as a real microphone delivers them.
package com.iflytek.cloud.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechError;

public class PcmRecorder {
    public interface PcmRecordListener {
        void onRecordBuffer(byte[] buffer, int offset, int length);

        void onError(SpeechError e);

        void onRecordStarted(boolean success);

        void onRecordReleased();
    }

    private final int sampleRate;
    private final int intervalMs;
    private volatile boolean running;

    public PcmRecorder(int sampleRate, int intervalMs) {
        this.sampleRate = sampleRate;
        this.intervalMs = intervalMs;
    }

    public synchronized void startRecording(final PcmRecordListener listener) throws SpeechError {
        if (running) return;
        final int bytes = Math.max(2, sampleRate * intervalMs / 1000 * 2);
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, bytes * 4));
        } catch (RuntimeException e) {
            throw new SpeechError(ErrorCode.ERROR_AUDIO_RECORD);
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new SpeechError(ErrorCode.ERROR_AUDIO_RECORD);
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            throw new SpeechError(ErrorCode.ERROR_AUDIO_RECORD);
        }
        running = true;
        Thread thread = new Thread("pcm-recorder") {
            @Override
            public void run() {
                listener.onRecordStarted(true);
                try {
                    while (running) {
                        byte[] buf = new byte[bytes];
                        int n = record.read(buf, 0, bytes);
                        if (n < 0) {
                            listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD));
                            break;
                        }
                        if (n > 0 && running) listener.onRecordBuffer(buf, 0, n);
                        Thread.sleep(n > 0 ? n * 1000L / (2L * sampleRate) : intervalMs);
                    }
                } catch (InterruptedException ignored) {
                } finally {
                    running = false;
                    try {
                        record.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    record.release();
                    listener.onRecordReleased();
                }
            }
        };
        thread.start();
    }

    /** Stops reading; the thread releases the microphone and reports onRecordReleased. */
    public synchronized void stopRecord(boolean release) {
        running = false;
    }
}
