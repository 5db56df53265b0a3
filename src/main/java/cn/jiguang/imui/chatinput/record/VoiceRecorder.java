/*
 * Wraps one MediaRecorder at a time: startRecording discards any current recording, writes a new
 * timestamp-named AMR file and starts a background thread that samples the input level. That
 * thread and the callers share the volatile recorder and recording fields, and the thread ends
 * once recording is false or the recorder it started with is gone or replaced. A recording ends
 * either with stopRecoding, which keeps the file and reports its length, or with discardRecording,
 * which deletes it.
 */
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;

/**
 * Records the microphone to an AMR file in the voice folder. While recording it posts the input
 * level (0 to 4) to the given handler as the message "what", ten times a second.
 */
public class VoiceRecorder {

    private static final int LEVELS = 5;

    private final Handler handler;
    private volatile MediaRecorder recorder;
    private volatile boolean recording;
    private long startTime;
    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts a new recording; returns the file path. */
    public String startRecording(Context context) {
        if (recorder != null) {
            discardRecording();
        }
        File dir = FileUtils2.getVoiceDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(64);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            // On failure the recorder is released and recording stays false, so no level thread is
            // started.
            throw new IllegalStateException("recorder could not start", e);
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        new Thread(this::postLevels, "voice-level").start();
        return file.getAbsolutePath();
    }

    private void postLevels() {
        // The recorder seen at start marks this thread's recording: after a restart the old thread
        // finds a different recorder and stops, even though recording is true again.
        MediaRecorder own = recorder;
        while (recording) {
            MediaRecorder r = recorder;
            if (r == null || r != own) {
                break;
            }
            try {
                // Scales the peak amplitude since the last call into LEVELS steps: 16384 gives 2
                // and 32767 gives 4, and the clamp keeps the result within 0 to 4.
                int level = r.getMaxAmplitude() * LEVELS / 32768;
                if (handler != null) {
                    handler.sendEmptyMessage(Math.min(LEVELS - 1, Math.max(0, level)));
                }
                Thread.sleep(100);
            } catch (Exception e) {
                // Any exception from the recorder, or an interrupted sleep, ends the loop.
                break;
            }
        }
    }

    /** Stops and deletes the current recording. */
    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Stops the recording and keeps the file. Returns its length in whole seconds, or 401 when
     * nothing was recorded (no microphone permission).
     */
    public int stopRecoding() {
        if (recorder == null) {
            recording = false;
            return 401;
        }
        // recording is cleared before stop so that the level thread leaves its loop.
        recording = false;
        try {
            recorder.stop();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            return 401;
        }
        recorder.release();
        recorder = null;
        // A missing or empty file counts as no recording even when stop succeeded.
        if (file == null || !file.exists() || file.length() == 0) {
            return 401;
        }
        // Whole seconds from start to this call, truncated: 2900 ms gives 2, and anything under a
        // second gives 0.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
