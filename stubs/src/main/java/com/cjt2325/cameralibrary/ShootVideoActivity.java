// Stand-in for the cameralibrary fork's ShootVideoActivity (not served; a camera is a device).
// Instead of shooting, it lets the user pick a photo or video with the system picker (type:
// CameraStatus 0/4 both, 1 video, 2/3 photo), copies it into the folder given by the caller
// (or the folder of the file path given) and returns it like the camera did: RESULT_OK with "url",
// "wh" {width, height} and, for a video, "time" (ms). With crop set, a photo is first cropped
// square with UCrop. A video over the maximum length (WatchShootVideoActivity), no picker,
// nothing picked or a failed copy: RESULT_CANCELED.
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShootVideoActivity extends Activity {
    public static final int photoTabIndex = 0;
    public static final int videoTabIndex = 1;
    public static final int liveTabIndex = 2;

    static final String EXTRA_PATH = "path";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_CROP = "crop";
    static final String EXTRA_MAX_DURATION = "maxDuration";
    private static final int REQUEST_PICK = 1;

    public static void launch(Activity activity, String path, int type, int requestCode) {
        launch(activity, path, type, false, requestCode);
    }

    public static void launch(Activity activity, String path, int type, boolean crop, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ShootVideoActivity.class)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_CROP, crop), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra(EXTRA_TYPE, CameraStatus.STATUS_BOTH);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (type == CameraStatus.STATUS_VIDEO) {
            pick.setType("video/*");
        } else if (type == CameraStatus.STATUS_PHOTO || type == CameraStatus.STATUS_LIVE) {
            pick.setType("image/*");
        } else {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP) {
            Uri output = resultCode == RESULT_OK && data != null ? UCrop.getOutput(data) : null;
            finishWith(output != null ? output.getPath() : null, false);
            return;
        }
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri uri = data.getData();
        String mime = getContentResolver().getType(uri);
        boolean video = mime != null && mime.startsWith("video/");
        new Thread(() -> {
            String path = copy(uri, mime, video);
            runOnUiThread(() -> onCopied(path, video));
        }).start();
    }

    private void onCopied(String path, boolean video) {
        if (path != null && !video && getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            File out = new File(new File(path).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
            UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(out)).withAspectRatio(1f, 1f).start(this);
            return;
        }
        finishWith(path, video);
    }

    private void finishWith(String path, boolean video) {
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent().putExtra("url", path);
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                int time = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int max = getIntent().getIntExtra(EXTRA_MAX_DURATION, 0);
                if (max > 0 && time > max) {
                    Toast.makeText(this, getString(R.string.cjt_tip_video_too_long, max / 1000), Toast.LENGTH_SHORT).show();
                    new File(path).delete();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                result.putExtra("time", time);
                result.putExtra("wh", new int[]{
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))});
            } catch (RuntimeException e) {
                result.putExtra("time", 0);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            result.putExtra("wh", new int[]{bounds.outWidth, bounds.outHeight});
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies the picked item into the caller's folder (a path with an extension counts as a file path). */
    private String copy(Uri uri, String mime, boolean video) {
        String given = getIntent().getStringExtra(EXTRA_PATH);
        File dir = given == null ? getCacheDir() : new File(given);
        if (given != null && !dir.isDirectory() && dir.getName().contains(".")) {
            dir = dir.getParentFile();
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = getCacheDir();
        }
        String ext = video ? ".mp4" : ".jpg";
        if (mime != null && mime.contains("/")) {
            ext = "." + mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg").replace("quicktime", "mov");
        }
        File out = new File(dir, (video ? "video_" : "picture_") + System.currentTimeMillis() + ext);
        ContentResolver resolver = getContentResolver();
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
