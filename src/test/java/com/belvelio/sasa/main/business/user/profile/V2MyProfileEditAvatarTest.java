/*
 * Covers two ways a new avatar reaches the profile edit screen from its photo sheet. One is a
 * camera result carrying a file path; the other is the camera's album button leading to the
 * Matisse picker. After saving, both tests check that the Store account's image matches the one in
 * UserCookies. The first test also downloads that image through FileHttpUtil and compares it byte
 * for byte with the photo written to disk. Activity results are injected through Robolectric's
 * shadows, so the camera and picker screens never run.
 */
package com.belvelio.sasa.main.business.user.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.main.R;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.server.Store;

/** Me → Edit profile: a new avatar from the camera is uploaded to the file server and can be downloaded again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2MyProfileEditAvatarTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void newAvatarIsUploadedAndDownloadsAgain() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tendai");
        V2MyProfileEditActivity edit = Robolectric.buildActivity(V2MyProfileEditActivity.class).setup().get();
        ItemLayout4Edit name = edit.findViewById(R.id.userNameILE);
        // The screen loads the user first; the name showing up marks it as ready.
        AppTestSupport.waitFor(() -> "Tendai".equals(name.getText()));

        // a photo of noise, larger than one upload piece (AppConfig.readBufferBytes)
        Bitmap noise = Bitmap.createBitmap(420, 420, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 gives the same noise on every run, so the file's size and bytes repeat.
        Random random = new Random(7);
        for (int y = 0; y < 420; y++) {
            for (int x = 0; x < 420; x++) {
                // A random colour in each of the 420×420 pixels leaves PNG little to compress,
                // which keeps the file large.
                noise.setPixel(x, y, random.nextInt());
            }
        }
        File photo = new File(edit.getCacheDir(), "camera_avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The exact bytes written are kept to compare with the download at the end.
        byte[] taken = Files.readAllBytes(photo.toPath());

        // avatar → "Take photo" → the camera screen answers with the photo's path
        AppTestSupport.tap(edit.findViewById(R.id.rl_image));
        // The tap on the avatar opens a sheet as a dialog, and its decor view is searched for the
        // take-photo text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(sheet.getWindow().getDecorView(), edit.getString(R.string.main_image_take_photo));
        // The started camera intent is kept so receiveResult can answer that request.
        Intent camera = Shadows.shadowOf(edit).getNextStartedActivity();
        // The answer carries the photo's file path under the extra url.
        Shadows.shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("url", photo.getPath()));
        AppTestSupport.tap(edit.titleBar2.rightText);

        AppTestSupport.waitFor(edit::isFinishing);
        String image = UserCookies.getUserInfo().getImage();
        // The image value stored for the logged-in user must be the same one the server holds.
        assertEquals(image, Store.account(me.getUserId()).image);

        // the avatar address the app builds for this user, downloaded as the photo viewer does
        File[] got = new File[1];
        FileHttpUtil.downFile(edit.getFilesDir(), "avatar.png", ImageUtils.resolveUrl(me.getUserId(), image),
                new FileDownloadCallback() {
                    @Override
                    public void onMainProgress(long bytesWritten, long contentLength, boolean done) {
                    }

                    @Override
                    public void onMainFailure(int code, String responseString) {
                        // A failed download throws with the response text instead of leaving got
                        // empty until the wait ends.
                        throw new AssertionError(responseString);
                    }

                    @Override
                    public void onMainResponse(File file) {
                        got[0] = file;
                    }
                });
        AppTestSupport.waitFor(() -> got[0] != null);
        // Equal bytes show that the uploaded pieces were put back together in order and unchanged.
        assertArrayEquals(taken, Files.readAllBytes(got[0].toPath()));
    }

    @Test
    public void anAvatarPickedThroughTheCamerasAlbumButtonIsSaved() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tendai");
        // The image before the change, kept to show a new one was saved.
        String before = Store.account(me.getUserId()).image;
        V2MyProfileEditActivity edit = Robolectric.buildActivity(V2MyProfileEditActivity.class).setup().get();
        ItemLayout4Edit name = edit.findViewById(R.id.userNameILE);
        AppTestSupport.waitFor(() -> "Tendai".equals(name.getText()));
        File photo = new File(edit.getCacheDir(), "album_avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64×64 PNG is enough here, since this test does not compare bytes.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // avatar → "Take photo" → the camera screen's album button, which closes the camera
        AppTestSupport.tap(edit.findViewById(R.id.rl_image));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.main_image_take_photo));
        Intent camera = Shadows.shadowOf(edit).getNextStartedActivity();
        edit.sendBroadcast(new Intent("ACTION_GO_ALBUM"));
        // Runs the main looper so the broadcast is delivered before the camera's result arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The camera then closes with result code 1001 and no data, after which the edit screen is
        // expected to start the picker.
        Shadows.shadowOf(edit).receiveResult(camera, 1001, null);
        Intent picker = Shadows.shadowOf(edit).getNextStartedActivity();
        // The picker answers with the chosen path in Matisse's selection-path list, one file here.
        Shadows.shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of(photo.getPath()))));
        AppTestSupport.tap(edit.titleBar2.rightText);

        AppTestSupport.waitFor(edit::isFinishing);
        // A changed image value shows the picked file was uploaded and saved for the account.
        assertNotEquals(before, Store.account(me.getUserId()).image);
        assertEquals(Store.account(me.getUserId()).image, UserCookies.getUserInfo().getImage());
    }
}
