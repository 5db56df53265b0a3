/*
 * Covers uploads from the creative centre. pickAVideo writes a cached clip, hands its path back as
 * the album picker's result and returns the create screen that opens next. One test publishes the
 * video and the other saves it as a draft. Publishing goes through the uploads list, where the
 * upload waits for the user to resume it and accept mobile data, and ends with the title listed in
 * My works. Each screen is built from the intent the previous step started.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.camera.WatchShootOrLiveActivity;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My channel -> creative center -> a video from the album, titled and published: it uploads and is among my works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchUploadTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Camera, microphone and storage are granted up front, so the shoot screen has no
        // permission prompt to stop on.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aVideoPickedAndPublishedUploadsAndIsAmongMyWorks() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        CreateWorkActivity create = pickAVideo(home);
        AppTestSupport.type(create.findViewById(R.id.et_post), "Sunrise at Matobo");
        // tv_confirm publishes the titled video, which opens the uploads list.
        AppTestSupport.tap(create, R.id.tv_confirm);
        UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class,
                AppTestSupport.waitForStart(UploadListActivity.class)).setup().get();
        // off Wi-Fi the upload waits until the user resumes it and agrees to use mobile data
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(uploads).contains("Resume"));
        AppTestSupport.clickText(uploads.getWindow().getDecorView(), "Resume");
        // scrollTo fails with AssertionError while the Continue dialog is not up yet. The catch
        // turns that into false, so waitFor keeps polling instead of the test failing on the first
        // try.
        AppTestSupport.waitFor(() -> {
            try {
                return AppTestSupport.scrollTo(AppTestSupport.topWindowView(), "Continue") != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Continue");
        // The toast is the sign that the upload finished; only after it is My works expected to
        // list the new title.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Upload complete"));
        uploads.finish();

        // home is still on My channel from pickAVideo, so its creations entry can be tapped
        // straight away.
        AppTestSupport.tap(home, R.id.cl_my_creations);
        MyWorkActivity works = Robolectric.buildActivity(MyWorkActivity.class,
                AppTestSupport.waitForStart(MyWorkActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(works).contains("Sunrise at Matobo"));
    }

    @Test
    public void aSavedDraftOpensMyUploadsOnce() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        CreateWorkActivity create = pickAVideo(home);
        AppTestSupport.type(create.findViewById(R.id.et_post), "Sunrise at Matobo");
        // Save draft opens the uploads list instead of publishing.
        AppTestSupport.clickText(create.getWindow().getDecorView(), "Save draft");
        UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class,
                AppTestSupport.waitForStart(UploadListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(uploads).contains("Sunrise at Matobo"));
        // off Wi-Fi my uploads ask about mobile data: not now
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Cancel");
        // the draft saved, my uploads show it, and nothing more opens over them
        org.junit.Assert.assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From My channel's creative centre, the album answers with a video: the create screen it opens. */
    private static CreateWorkActivity pickAVideo(WatchMainActivity home) throws Exception {
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        // The creative centre button only exists once My channel has loaded, so it is null-checked
        // and awaited before the tap.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.img_creative_center) != null && home.findViewById(R.id.img_creative_center).isShown());
        AppTestSupport.tap(home, R.id.img_creative_center);
        WatchShootOrLiveActivity camera = Robolectric.buildActivity(WatchShootOrLiveActivity.class,
                AppTestSupport.waitForStart(WatchShootOrLiveActivity.class)).setup().get();
        AppTestSupport.clickText(camera.getWindow().getDecorView(), "Choose from album");
        // the album answers with a video
        File clip = new File(camera.getCacheDir(), "sunrise.mp4");
        // The clip is written before the result is delivered, so the path it carries names a real
        // file when the app reads it.
        Files.write(clip.toPath(), WatchUploadTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes());
        // The next activity the shoot screen started is the album picker. Its intent is answered
        // with RESULT_OK and a one-item list under Matisse's selection-path extra, in the form the
        // picker returns.
        Intent album = Shadows.shadowOf(camera).getNextStartedActivity();
        Shadows.shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of(clip.getPath()))));

        // The create screen opens once the album result is handled, and it is returned for the
        // caller to title.
        return Robolectric.buildActivity(CreateWorkActivity.class,
                AppTestSupport.waitForStart(CreateWorkActivity.class)).setup().get();
    }
}
