/*
 * Lets the user pick a start and an end on two seek bars, both counted in milliseconds of the clip
 * read at launch, and then cuts that part on a background thread. onCreate reads the path and
 * duration and wires the bars. The shared listener calls keepRange on user moves, so the range
 * stays inside its limits, and refreshes the label. trim hands the chosen microsecond range to
 * cut, and onTrimmed then reports the result on the UI thread. The trimming flag and the disabled
 * button keep a second cut from starting while one runs.
 */
package com.qiniu.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.qiniu.video.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Trims a video to a part of at most five minutes. The part is cut at key frames without
 * re-encoding (MediaExtractor into MediaMuxer), written to the video folder and posted as
 * "post_moment_video_edit_update" with its path; then the screen closes.
 */
public class VideoTrimActivity extends Activity {
    private static final String EXTRA_PATH = "path";
    /**
     * 5 × 60 × 1000 = 300000 ms; bar progress uses the same unit, so it is compared directly.
     */
    private static final int MAX_MS = 5 * 60 * 1000;
    private static final int MIN_MS = 1000;

    private String path;
    private int durationMs;
    private VideoView preview;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private View doneButton;
    private boolean trimming;

    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, VideoTrimActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        path = getIntent().getStringExtra(EXTRA_PATH);
        // readDuration returns 0 for a null or unreadable path, and that 0 leads to the early
        // finish below.
        durationMs = readDuration(path);
        preview = findViewById(R.id.video_trim_preview);
        startBar = findViewById(R.id.sb_trim_start);
        endBar = findViewById(R.id.sb_trim_end);
        rangeText = findViewById(R.id.tv_trim_range);
        doneButton = findViewById(R.id.tv_trim_done);
        findViewById(R.id.tv_trim_cancel).setOnClickListener(v -> finish());
        doneButton.setOnClickListener(v -> trim());

        if (path == null || durationMs <= 0) {
            Toast.makeText(this, R.string.video_trim_unreadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        preview.setVideoPath(path);
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(0);
        // A 10-minute clip (600000 ms) opens with the end at 300000; a 90-second clip opens with
        // the end at 90000, the whole clip.
        endBar.setProgress(Math.min(durationMs, MAX_MS));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress calls from keepRange report fromUser as false, so they only refresh
                // the label and cause no loop.
                if (fromUser) {
                    keepRange(bar == startBar);
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Runs after either bar is released, so the preview always shows the current
                // start.
                preview.seekTo(startBar.getProgress());
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();
    }

    /** Moves the other handle so the part stays between one second and five minutes. */
    private void keepRange(boolean startMoved) {
        // Example, 20000 ms clip: start dragged to 19800 with end at 20000 gives end = min(20000,
        // 20800) = 20000, then start = 19000. If the clip itself is shorter than MIN_MS, the range
        // becomes the whole clip.
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (startMoved) {
            if (end - start < MIN_MS) {
                end = Math.min(durationMs, start + MIN_MS);
                start = Math.max(0, end - MIN_MS);
            } else if (end - start > MAX_MS) {
                // If end - start > MAX_MS then start + MAX_MS < end ≤ durationMs, so the new end
                // stays on the bar. For example, start 10000 with end 400000 gives end 310000.
                end = start + MAX_MS;
            }
        } else {
            if (end - start < MIN_MS) {
                // Same rule as above with the roles swapped: the start is pulled back first, and
                // the end moves forward only when the start hits 0.
                start = Math.max(0, end - MIN_MS);
                end = Math.min(durationMs, start + MIN_MS);
            } else if (end - start > MAX_MS) {
                start = end - MAX_MS;
            }
        }
        // Both bars are always set, even when nothing changed. Each call fires the listener with
        // fromUser false.
        startBar.setProgress(start);
        endBar.setProgress(end);
    }

    private void showRange() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        rangeText.setText(getString(R.string.video_trim_range, time(start), time(end), time(end - start)));
    }

    private static String time(int ms) {
        // Whole seconds are truncated and minutes can go past 59: 3725000 ms shows "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void trim() {
        if (trimming) {
            return;
        }
        trimming = true;
        doneButton.setEnabled(false);
        // MediaExtractor times are in microseconds. The long literal keeps ms × 1000 from
        // overflowing int.
        long startUs = startBar.getProgress() * 1000L;
        long endUs = endBar.getProgress() * 1000L;
        File out = new File(FileUtils2.getVideoDir(), "trim_" + System.currentTimeMillis() + ".mp4");
        // cut does blocking file I/O, so it runs off the UI thread, and its result is sent back
        // through runOnUiThread.
        new Thread(() -> {
            boolean ok;
            try {
                ok = cut(path, out.getPath(), startUs, endUs);
            } catch (IOException | RuntimeException e) {
                ok = false;
            }
            // The lambda below needs a copy of ok that is effectively final.
            boolean done = ok;
            runOnUiThread(() -> onTrimmed(done, out));
        }, "video-trim").start();
    }

    private void onTrimmed(boolean ok, File out) {
        trimming = false;
        doneButton.setEnabled(true);
        if (!ok) {
            // Removes any partial output a failed cut left behind.
            out.delete();
            Toast.makeText(this, R.string.video_trim_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        LiveBus.get().post("post_moment_video_edit_update", out.getPath());
        finish();
    }

    private static int readDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseInt throw NumberFormatException. That is a
            // RuntimeException, so it is caught and 0 is returned.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release runs on every path, and any error it raises is ignored, so the value
                // already chosen is returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rotation is in degrees from the source metadata, with 0 when it is missing or unreadable.
     */
    private static int readRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the audio and video samples from the key frame at or before startUs up to endUs into
     * dst, with times shifted to start at zero. Returns false when no sample was written.
     */
    static boolean cut(String src, String dst, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        int written = 0;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int tracks = extractor.getTrackCount();
            // outTrack maps each extractor track index to its muxer track. Other tracks get -1 and
            // are never selected, so no sample is read from them.
            int[] outTrack = new int[tracks];
            // The buffer holds at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of a
            // selected track, so one sample fits in it.
            int bufferSize = 1024 * 1024;
            for (int t = 0; t < tracks; t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(t);
                    outTrack[t] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    outTrack[t] = -1;
                }
            }
            // The orientation hint has to be set before muxer.start, so the output plays with the
            // same rotation as the source.
            muxer.setOrientationHint(readRotation(src));
            muxer.start();
            started = true;
            // Seeking to the previous sync frame can start the output before startUs. With a start
            // of 12 s and a key frame at 10 s, the clip begins at 10 s and runs about 2 s longer.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // firstUs holds the time of the first written sample, which becomes time zero in the
            // output.
            long firstUs = -1;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) {
                    // This track is done; the others may still have samples up to endUs.
                    extractor.unselectTrack(track);
                    continue;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                info.size = size;
                // A sample from another track may be timed before firstUs. Clamping keeps its time
                // from going negative.
                info.presentationTimeUs = Math.max(0, timeUs - firstUs);
                // Only the sync flag is carried over, turned into the key-frame flag the muxer
                // expects.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(outTrack[track], buffer, info);
                written++;
                extractor.advance();
            }
        } finally {
            extractor.release();
            if (muxer != null) {
                // stop is only valid after a successful start. If stop fails, written is reset so
                // the caller treats the file as failed and deletes it.
                if (started) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException e) {
                        written = 0;
                    }
                }
                muxer.release();
            }
        }
        // Returns true only when at least one sample was written and the muxer stopped cleanly.
        return written > 0;
    }
}
