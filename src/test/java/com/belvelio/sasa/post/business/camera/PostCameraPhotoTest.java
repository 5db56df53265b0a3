/*
 * Publishes a photo moment end to end and checks that the stored file matches the photo. The
 * composer starts the moment camera, the photo tab's shutter takes a picture and finishes the
 * camera with a result, and that result is handed back to the composer by hand. After the text is
 * typed and the moment published, the test compares the bytes of the stored moment's file with the
 * photo file the camera named. Camera, audio and storage permissions are granted in setUp, before
 * any screen asks for them.
 */
package com.belvelio.sasa.post.business.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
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

/** A photo taken with the moment camera (the camera stand-in's picture) goes into the composer and out with the moment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PostCameraPhotoTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.useWorkManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void photoTakenWithTheMomentCameraIsPublished() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        // the moment camera opens over the composer (on its live tab); the user goes to its photo tab
        Intent shoot = AppTestSupport.waitForStart(PostShootVideoActivity.class);
        // The camera is built from the intent the composer started, and that intent is kept so the
        // result can answer the same request.
        PostShootVideoActivity camera = Robolectric.buildActivity(PostShootVideoActivity.class, shoot).setup().get();
        // The camera opens on another tab; its photo tab label switches it, and the shutter must
        // then exist and be enabled before it is tapped.
        AppTestSupport.clickText(camera.getWindow().getDecorView(), camera.getString(R.string.post_main_tab_photo_new));
        AppTestSupport.waitFor(() -> camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button) != null
                && camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button).isEnabled());
        // The tap lands at the centre of the shutter, halfway across its width and height.
        AppTestSupport.tapAt(camera.findViewById(com.cjt2325.cameralibrary.R.id.capture_button), 0.5f, 0.5f);
        // Taking the photo finishes the camera with a result.
        AppTestSupport.waitFor(camera::isFinishing);
        Intent photo = Shadows.shadowOf(camera).getResultIntent();
        // Robolectric does not pass results between separately built activities, so the camera's
        // result code and intent are handed to the composer here, matched to the original start
        // intent.
        Shadows.shadowOf(composer).receiveResult(shoot, Shadows.shadowOf(camera).getResultCode(), photo);

        AppTestSupport.type(composer.findViewById(R.id.et_post), "Elephants at the waterhole");
        // Advances the main looper clock by two seconds so that any composer tasks delayed by up
        // to that long run before publishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.tap(composer, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        Store.Moment posted = Store.momentsOf(me.getUserId()).get(0);
        // The stored moment's article type must be 1; the video test expects 2.
        assertEquals(1, posted.articleType);
        String url = (String) ((Map<?, ?>) posted.articleInfo.get(0)).get("azureUrl");
        // The stored file's name is the last path segment of the moment's url, the text after its
        // final slash.
        standin.server.Files.StoredFile stored = standin.server.Files.file(url.substring(url.lastIndexOf('/') + 1));
        // The uploaded bytes must match, byte for byte, the file the camera named in its url
        // extra.
        assertArrayEquals(Files.readAllBytes(new File(photo.getStringExtra("url")).toPath()), stored.bytes);
    }
}
