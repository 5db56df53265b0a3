// Stand-in for the phone's media engine and microphone: Robolectric shadows registered for every run.
package com.belvelio.sasa.android;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Stand-in for the phone's media engine and microphone, for the whole suite (robolectric.properties): a MediaPlayer
 * given a file or an address plays it for as long as the audio in it lasts, on Robolectric's simulated player, whose
 * clock is the main looper's; MediaMetadataRetriever reports the same duration, and of a video file its picture size and first picture. Debian's ffprobe (of the ffmpeg
 * package) reads the duration; a file it can't read fails as an unsupported one would on a phone. A MediaRecorder
 * writes, when stopped, as long a recording as it ran (in real time, as a microphone hears) to its output file: the microphone hears a
 * steady tone, which Debian's ffmpeg encodes in the format the file's name asks for.
 */
public final class ShadowMediaEngine {

    private ShadowMediaEngine() {
    }

    /** The media player. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            DataSource source = DataSource.toDataSource(path);
            if (getMediaInfo(source) == null) {
                long ms = durationMs(path);
                if (ms < 0) {
                    addException(source, new IOException("Unsupported media: " + path));
                } else {
                    addMediaInfo(source, new MediaInfo((int) ms, 0));
                }
            }
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            DataSource source = DataSource.toDataSource(context, uri, headers);
            if (getMediaInfo(source) == null) {
                long ms = durationMs(uri.toString());
                if (ms < 0) {
                    addException(source, new IOException("Unsupported media: " + uri));
                } else {
                    addMediaInfo(source, new MediaInfo((int) ms, 0));
                }
            }
            super.setDataSource(context, uri, headers);
        }
    }

    /** The metadata reader: the duration of a file. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {

        @Implementation
        @Override
        protected void setDataSource(String path) {
            long ms = durationMs(path);
            if (ms >= 0) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                firstFrame(path);
            }
            super.setDataSource(path);
        }

        /** A local video file's picture size and its first picture (Debian's ffprobe and ffmpeg read them). */
        private static void firstFrame(String path) {
            if (!new File(path).isFile()) {
                return;
            }
            File png = null;
            try {
                Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream=width,height", "-of", "csv=p=0", path).redirectErrorStream(true).start();
                String[] size = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split(",");
                if (probe.waitFor() != 0 || size.length != 2 || !size[0].matches("[0-9]+")) {
                    return;
                }
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1].trim());
                png = File.createTempFile("frame", ".png");
                Process grab = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", path, "-frames:v", "1", png.getPath())
                        .redirectErrorStream(true).start();
                grab.getInputStream().readAllBytes();
                android.graphics.Bitmap frame = grab.waitFor() == 0 ? android.graphics.BitmapFactory.decodeFile(png.getPath()) : null;
                if (frame != null) {
                    addFrame(path, 0, frame);
                }
            } catch (IOException e) {
                // no picture: the file is read as one without video
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (png != null) {
                    png.delete();
                }
            }
        }
    }

    /** The microphone recorder. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private String output;
        private long startedAt;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            output = path;
            super.setOutputFile(path);
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = System.nanoTime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            double seconds = Math.max(0.1, (System.nanoTime() - startedAt) / 1e9);
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                writeAmr(seconds);
                return;
            }
            try {
                Process encode = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                        "sine=frequency=330:sample_rate=44100:duration=" + seconds, "-ac", "1", output)
                        .redirectErrorStream(true).start();
                encode.getInputStream().readAllBytes();
                if (encode.waitFor() != 0) {
                    throw new IllegalStateException("stop failed: nothing recorded");
                }
            } catch (IOException e) {
                throw new IllegalStateException("stop failed", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("stop interrupted", e);
            }
        }

        /** An AMR-NB file (ffmpeg has no encoder for it) of that many seconds: the magic, then 20 ms frames of the 4.75 kbit/s mode (header byte, 12 bytes). */
        private void writeAmr(double seconds) {
            try (java.io.OutputStream out = new java.io.FileOutputStream(output)) {
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
                for (long i = Math.round(seconds * 50); i > 0; i--) {
                    out.write(0x04);
                    out.write(new byte[12]);
                }
            } catch (IOException e) {
                throw new IllegalStateException("stop failed", e);
            }
        }
    }

    /** The length of the audio in a file or at an address, in ms; -1 when it holds none. */
    static long durationMs(String location) {
        File file = null;
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                file = File.createTempFile("media", null);
                try (InputStream in = new java.net.URL(location).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String path = file != null ? file.getPath() : location.startsWith("file://") ? Uri.parse(location).getPath() : location;
            if (!new File(path).isFile()) {
                return -1;
            }
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectErrorStream(true).start();
            String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return probe.waitFor() == 0 && out.matches("[0-9.]+") ? Math.round(Double.parseDouble(out) * 1000) : -1;
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
