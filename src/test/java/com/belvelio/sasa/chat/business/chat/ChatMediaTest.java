/*
 * Tests media in the conversation. Most results are checked on Bob's client through received(),
 * which waits for the next chat-forward push, asserts its message type and decodes its JSON.
 * Gallery and document picking are simulated by answering the intent the chat started for a
 * result. Voice messages are made by pressing and holding the "Hold to talk" button, and two tests
 * then inspect the files left in the voice directory. The received-file test follows a file from
 * the server store through its download to the intent that opens it in another app.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryPhotoVideoActivity;
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.google.gson.Gson;
import androidx.recyclerview.widget.RecyclerView;
import com.zhihu.matisse.Matisse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.Files;

/** Media in the conversation: a photo from the gallery, a voice message, a file, and opening what was sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        UserInfo[] annAndBob = ChatTestSupport.annAndBob();
        me = annAndBob[0];
        bob = annAndBob[1];
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** The next message Bob's phone is pushed, of this type. */
    private static MyMessageJson received(ImTestClient phone, int msgType) throws Exception {
        // A one-element array lets the polling lambda store the body it took.
        byte[][] push = new byte[1][];
        // The push is taken off the client before its type is checked, so a failed type assertion
        // still consumes it.
        AppTestSupport.waitFor(() -> (push[0] = phone.takeBody(PacketFactory.cmdChatForward)) != null);
        ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
        assertEquals(msgType, delivered.getMsgType());
        return new Gson().fromJson(delivered.getMsg(), MyMessageJson.class);
    }

    /**
     * Writes a 40 by 30 solid blue PNG to the activity's cache directory, always under the name
     * beach.png, so each call overwrites the same file.
     */
    private static File photo(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void galleryPhotoIsSentOpensFullScreenAndJoinsTheMediaGallery() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "Gallery");
            // The album screen is never run. The test takes the intent the chat started for a
            // result and answers it directly.
            Intent album = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
            // Matisse's selection-path extra carries exactly one local photo path, the form in
            // which the picker returns its choice.
            Shadows.shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of(photo(chat).getPath()))));

            MyMessageJson sent = received(bobsPhone, 2);
            // The URL must point at the file service, which shows the photo was uploaded before
            // the message went out.
            assertTrue(sent.getImg_url().contains("fileservice"));
            // Tapping the photo bubble records a start of PhotoViewActivity, which the test then
            // builds from that intent.
            AppTestSupport.tap(chat.chatView.getMessageListView().findViewById(R.id.aurora_iv_msgitem_photo));
            Intent full = AppTestSupport.waitForStart(PhotoViewActivity.class);
            PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, full).setup().get();

            // the conversation's media gallery, from the full-screen view's album button
            AppTestSupport.tap(viewer, com.belvelio.sasa.common.R.id.iv_album);
            SearchHistoryPhotoVideoActivity gallery = Robolectric.buildActivity(SearchHistoryPhotoVideoActivity.class,
                    AppTestSupport.waitForStart(SearchHistoryPhotoVideoActivity.class)).setup().get();
            RecyclerView grid = gallery.findViewById(R.id.recyclerview);
            // The media gallery for this conversation must end up with exactly one item, the photo
            // just sent.
            AppTestSupport.waitFor(() -> grid.getChildCount() == 1);
        }
    }

    @Test
    public void heldVoiceMessageIsSent() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // the phone's storage, where the recording goes
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            // Switching the input bar to voice mode brings up the "Hold to talk" button.
            AppTestSupport.tap(chat, R.id.aurora_menuitem_ib_voice_new);
            // The button is held for 3000 ms, but only 2 seconds are required, which leaves room
            // for the recorder's start-up time.
            AppTestSupport.pressAndHold(AppTestSupport.scrollTo(chat.chatView.getChatInputView(), "Hold to talk"), Duration.ofMillis(3000));

            MyMessageJson voice = received(bobsPhone, 3);
            assertTrue(voice.getFile_url().contains("fileservice"));
            assertTrue(voice.getSec() >= 2);
        }
    }

    /** Two voice messages held one after the other: the first one's recording stays on the phone, to be played again. */
    @Test
    public void aSecondVoiceMessageKeepsTheFirstOnesRecording() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            AppTestSupport.tap(chat, R.id.aurora_menuitem_ib_voice_new);
            android.view.View holdToTalk = AppTestSupport.scrollTo(chat.chatView.getChatInputView(), "Hold to talk");
            AppTestSupport.pressAndHold(holdToTalk, Duration.ofMillis(3000));
            received(bobsPhone, 3);
            // The file list is captured after the first message is delivered, and each of these
            // files is checked again after the second recording.
            File[] first = FileUtils2.getVoiceDir().listFiles();

            AppTestSupport.pressAndHold(holdToTalk, Duration.ofMillis(3000));
            received(bobsPhone, 3);
            // Checking the list is non-empty stops the loop below from passing when there was
            // nothing to check.
            assertTrue(first.length > 0);
            for (File recording : first) {
                assertTrue(recording.exists());
            }
        }
    }

    /** The chat closed while the record button is still held, before its recording begins: the app goes on. */
    @Test
    public void chatClosedRightAfterPressingHoldToTalkStartsNoRecording() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Bob's client is not logged in here. The chat is reached through Bob's profile, and a
        // controller is kept so the test can drive the lifecycle itself.
        android.view.View message = ChatTestSupport.openProfileOf("Bob").findViewById(R.id.itemChatLL);
        AppTestSupport.waitFor(() -> message.isShown());
        AppTestSupport.tap(message);
        org.robolectric.android.controller.ActivityController<ChatActivity> screen =
                Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup();
        AppTestSupport.tap(screen.get(), R.id.aurora_menuitem_ib_voice_new);
        android.view.View holdToTalk = AppTestSupport.scrollTo(screen.get().chatView.getChatInputView(), "Hold to talk");
        // A single ACTION_DOWN at the button's centre, never followed by ACTION_UP, models a
        // finger still resting on the button.
        long now = android.os.SystemClock.uptimeMillis();
        holdToTalk.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
                holdToTalk.getWidth() / 2f, holdToTalk.getHeight() / 2f, 0));

        // The screen is torn down while the press is still open. Idling for one second afterwards
        // lets any delayed recording start run before the directory is checked.
        screen.pause().stop().destroy();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File[] recordings = FileUtils2.getVoiceDir().listFiles();
        // listFiles returns null when the directory does not exist, so both null and an empty
        // array mean no recording was made.
        assertTrue(recordings == null || recordings.length == 0);
    }

    @Test
    public void filePickedInTheDocumentPickerIsSent() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "File");
            Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
            // The File menu item must open the system document picker, which uses
            // ACTION_OPEN_DOCUMENT.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            File notes = new File(chat.getCacheDir(), "minutes.txt");
            java.nio.file.Files.writeString(notes.toPath(), "Budget approved");
            // The picked document is returned as a file Uri pointing to the cache file just
            // written.
            Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(notes)));

            MyMessageJson file = received(bobsPhone, 5);
            assertEquals("minutes.txt", file.getName());
            assertTrue(file.getFile_url().contains("fileservice"));
        }
    }
    @Test
    public void receivedFileIsDownloadedThenOpensInAnotherApp() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            byte[] report = "Q3 figures".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The constructor argument and setName both carry "report.txt"; the bubble is located
            // by that text.
            MyMessageJson file = new MyMessageJson("report.txt");
            file.setName("report.txt");
            file.setSize(report.length);
            // Files.keep stores the bytes with their MIME type, and Files.chatPath turns the
            // result into the URL the message carries.
            file.setFile_url(Files.chatPath(Files.keep("report.txt", "text/plain", report), "1"));
            bobsPhone.sendChat(me.getUserId(), 5, new Gson().toJson(file));

            // the first tap downloads it (the bubble then shows the size alone), the next opens it
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("report.txt"));
            ChatTestSupport.pause();
            AppTestSupport.clickText(chat.chatView.getMessageListView(), "report.txt");
            // "Q3 figures" is 10 bytes long. Its formatted size appearing in the bubble shows that
            // the first tap finished the download.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains(FileUtils2.formatFileSize(report.length)));
            ChatTestSupport.pause();
            AppTestSupport.clickText(chat.chatView.getMessageListView(), "report.txt");
            // The second tap leads to IntermediaryActivity, where tv_open_app hands the file to
            // another app.
            IntermediaryActivity open = Robolectric.buildActivity(IntermediaryActivity.class,
                    AppTestSupport.waitForStart(IntermediaryActivity.class)).setup().get();
            AppTestSupport.tap(open, R.id.tv_open_app);

            // The VIEW intent must carry the text/plain type, and its data Uri must read back the
            // exact bytes Bob sent.
            Intent viewer = Shadows.shadowOf(open).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("text/plain", viewer.getType());
            try (java.io.InputStream in = open.getContentResolver().openInputStream(viewer.getData())) {
                assertEquals("Q3 figures", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }
}
