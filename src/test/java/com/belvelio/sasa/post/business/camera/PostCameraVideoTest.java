/*
 * Publishes a video moment end to end and checks that the stored file matches the recording. The
 * composer starts the moment camera, its video tab records for six seconds of looper time, and
 * choosing upload keeps the recording as it is. The composer then publishes it with text. Finally
 * the test checks the moment's type and that the server's file bytes equal the single mp4 left in
 * the camera folder. Permissions are granted in setUp, before any screen opens.
 */
package com.belvelio.sasa.post.business.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.post.PostMomentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import standin.server.Store;

/** A video recorded with the moment camera (the camera stand-in's recording) goes into the composer and out with the moment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PostCameraVideoTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.useWorkManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void videoRecordedWithTheMomentCameraIsPublished() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        // The composer starts the camera by itself, and the camera is built from that start
        // intent.
        PostShootVideoActivity camera = Robolectric.buildActivity(PostShootVideoActivity.class,
                AppTestSupport.waitForStart(PostShootVideoActivity.class)).setup().get();
        // The video tab label switches the camera, and the shutter must then exist and be enabled
        // before the first tap.
        AppTestSupport.clickText(camera.getWindow().getDecorView(), camera.getString(R.string.post_main_tab_video_new));
        AppTestSupport.waitFor(() -> camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button) != null
                && camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button).isEnabled());
        // the shutter starts recording; six seconds on, it stops it; the done panel keeps the recording
        AppTestSupport.tapAt(camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button), 0.5f, 0.5f);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppTestSupport.tapAt(camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button), 0.5f, 0.5f);
        AppTestSupport.tap(camera, com.cjt2325.cameralibrary.R.id.capture_done);
        // the moment camera offers to edit the video or upload it as it is
        AppTestSupport.clickText(AppTestSupport.topWindowView(), camera.getString(com.qiniu.video.R.string.watch_ctrl_dialog_upload));
        // rl_close leaves the camera after the upload choice, returning to the composer
        // underneath.
        AppTestSupport.tap(camera, R.id.rl_close);

        AppTestSupport.type(composer.findViewById(R.id.et_post), "Rain on the roof");
        // Two seconds of looper time let any delayed composer tasks run before publishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.tap(composer, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        Store.Moment posted = Store.momentsOf(me.getUserId()).get(0);
        // On failure the message prints the article info, so the stored media entries are visible;
        // type 2 is expected here, where the photo test expects 1.
        assertEquals(posted.articleInfo.toString(), 2, posted.articleType);
        // what was sent is the recording the camera left in its folder
        File[] recorded = FileUtils2.getCameraDir().listFiles((dir, name) -> name.endsWith(".mp4"));
        // Exactly one mp4 must be in the camera folder, which makes recorded[0] unambiguous; if
        // the folder does not exist, listFiles returns null and this line throws.
        assertEquals(1, recorded.length);
        String url = (String) ((Map<?, ?>) posted.articleInfo.get(0)).get("azureUrl");
        // The server file, named by the url's last segment, must equal the recording byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(recorded[0].toPath()),
                standin.server.Files.file(url.substring(url.lastIndexOf('/') + 1)).bytes);
    }
}
