package com.belvelio.sasa.post.business.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;

/**
 * Records a voice clip (AAC in an .m4a file) from the microphone. While recording, the handler
 * receives the input level every 100 ms as message what 0..6.
 */
public class AudioRecorderHelper {

    private static final int LEVELS = 7;

    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private volatile boolean recording;

    public AudioRecorderHelper(Handler handler) {
        this.handler = handler;
    }

    /** Starts a new recording, dropping any unfinished one; throws when the microphone can't start. */
    public void startRecord(Context context) {
        if (recorder != null) {
            cancelRecord();
        }
        File dir = FileUtils2.getVoiceDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, "moment_voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(64000);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            throw new IllegalStateException("recorder could not start", e);
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        new Thread(this::postLevels, "moment-voice-level").start();
    }

    private void postLevels() {
        while (recording) {
            MediaRecorder r = recorder;
            if (r == null) {
                break;
            }
            try {
                int level = r.getMaxAmplitude() * LEVELS / 32768;
                if (handler != null) {
                    handler.sendEmptyMessage(Math.min(LEVELS - 1, Math.max(0, level)));
                }
                Thread.sleep(100);
            } catch (Exception e) {
                break;
            }
        }
    }

    /** Stops and deletes the current recording. */
    public void cancelRecord() {
        stopRecorder();
        if (file != null && file.exists()) {
            file.delete();
        }
        file = null;
    }

    /**
     * Stops the recording and keeps the file; returns its length in whole seconds, or 0 when
     * nothing was recording.
     */
    public int stopRecord() {
        if (recorder == null) {
            return 0;
        }
        stopRecorder();
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    private void stopRecorder() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stop() throws when nothing was captured yet
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Path of the last recording, or null. */
    public String getFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
