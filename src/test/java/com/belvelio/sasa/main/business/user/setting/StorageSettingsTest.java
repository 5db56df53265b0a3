/*
 * Exercises three General-settings actions as a signed-in user: clearing the documents cache,
 * clearing chat history, and setting a camera photo as the chat wallpaper. Each test seeds its
 * data directly: a file in the cache directory, a message through MessageDao, or a JPEG in the
 * shoot directory. It then drives the screen, confirms any dialog with confirmLatestDialog, and
 * polls until the effect shows. storedMessages turns MessageDao's callback into a count.
 */
package com.belvelio.sasa.main.business.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.user.ChatBgPrefs;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.ItemLayoutClearCache;
import com.belvelio.sasa.main.R;
import com.cjt2325.cameralibrary.ShootVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Me -> General -> Storage (clear caches), clear chat history and chat wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Nora");
    }

    private static void confirmLatestDialog(Activity screen, int okText) {
        // Searches only the most recent dialog for the label, so the same text on the screen
        // underneath is not clicked.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(okText));
    }

    @Test
    public void documentsCacheSizeIsShownAndCleared() throws Exception {
        File document = new File(FileUtils2.getFileCacheDir(), "report.pdf");
        // 4096 zero bytes are expected on screen as 4.0KB, that is 4096 / 1024 with one decimal.
        Files.write(document.toPath(), new byte[4096]);
        ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        assertTrue(AppTestSupport.visibleTexts(screen).contains("4.0KB"));

        ItemLayoutClearCache documents = screen.findViewById(R.id.il_clear_cache_documents);
        AppTestSupport.tap(documents.getClearTv());
        confirmLatestDialog(screen, R.string.watch_setting_continue);
        // Polls for both effects together: the file deleted and the size label refreshed.
        AppTestSupport.waitFor(() -> !document.exists() && !AppTestSupport.visibleTexts(screen).contains("4.0KB"));
    }

    @Test
    public void chatHistoryIsCleared() throws Exception {
        Friend bob = new Friend();
        bob.setUserId("200001");
        bob.setNickname("Bob");
        List<MyMessage> messages = new ArrayList<>();
        // One outgoing message to Bob, stored through saveOfflineMessages, so the count reads 1
        // before clearing.
        messages.add(com.belvelio.sasa.common.nio.ChatMessageFactory.createOutgoing(bob, 1, new MyMessageJson("Hi Bob")));
        MessageDao.getInstance().saveOfflineMessages(messages);
        assertEquals(1, storedMessages());

        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        AppTestSupport.tap(general.findViewById(R.id.il_clear));
        confirmLatestDialog(general, R.string.common_ctrl_del);
        AppTestSupport.waitFor(() -> storedMessages() == 0);
        // The success toast must have been shown once the store is empty.
        assertTrue(AppTestSupport.lastToastTexts().contains(general.getString(R.string.common_txt_sus)));
    }

    private static int storedMessages() throws Exception {
        // The DAO delivers its result to a callback, and the AtomicReference carries it back to
        // the caller. Null means the callback has not run yet.
        AtomicReference<List<MyMessage>> found = new AtomicReference<>();
        MessageDao.getInstance().findAllMessages(found::set);
        AppTestSupport.waitFor(() -> found.get() != null);
        // An empty result gives 0, which is what ends the wait in the clear test.
        return found.get().size();
    }

    @Test
    public void cameraPhotoBecomesTheChatWallpaper() throws Exception {
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        AppTestSupport.tap(general.findViewById(R.id.itemChatWallpaper));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                general.getString(R.string.common_ctrl_camera));
        // Choosing the camera starts ShootVideoActivity for a result, and that intent is reused
        // below to deliver the reply.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(general).getNextStartedActivityForResult();
        assertEquals(ShootVideoActivity.class.getName(), camera.intent.getComponent().getClassName());

        // what the camera screen returns: the photo taken
        File photo = new File(FileUtils2.getShootDir(), "wall.jpg");
        // A small one-colour JPEG written to the shoot directory, whose path goes back to the
        // screen in the url extra.
        Bitmap image = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(general).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", photo.getPath()));
        // A wallpaper set from General is flagged as global rather than per chat.
        assertTrue(ChatBgPrefs.getInstance().isGlobalFlag());
        // The background is saved asynchronously, so the cache lookup is polled until it returns a
        // bitmap.
        AppTestSupport.waitFor(() -> ImageUtils.loadChatBackgroundFromCache("0", 0) != null);
    }
}
