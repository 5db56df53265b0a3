/*
 * Drives the share receiver under Robolectric with two users who are friends on the server. In the
 * text test, Ann shares plain text and picks Carol from the recent chats. The test then checks two
 * things: the chat-forward packet that Carol's own IM client receives, and the chat screen the app
 * opens. In the mp3 test, Ann shares a file and the test checks the path that reaches the moment
 * composer. Setup connects IM only after both accounts exist, and teardown logs IM out and resets
 * the stored user so the next test starts without this session.
 */
package com.belvelio.sasa.chat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.recentselect.RecentChatSelectActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.post.PostShareAudioBean;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.business.post.PostMomentActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** Text shared from another app goes to the chat the user picks, which then opens; an mp3 goes to a new moment. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiveActivityTest {

    /**
     * Receives the shared text; her own IM client logs in only inside the text test.
     */
    private UserInfo carol;
    /**
     * Signed up second, so the device acts as this account; the shared text goes from here to
     * Carol.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Drops any session left by an earlier test before new accounts are made.
        AppTestSupport.logOutIm();
        // Empties the stored LBS list, so the connect at the end of setup does not reuse an
        // earlier test's value.
        LbsPrefs.getInstance().setLbsList("");
        carol = AppTestSupport.signUpAndLogIn("Carol");
        me = AppTestSupport.signUpAndLogIn("Ann");
        // Makes the two users friends on the server before IM connects.
        Store.befriend(me.getUserId(), carol.getUserId());
        // Connected last, after Ann's login, so the IM session is hers.
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        // Clears the user kept in memory, so the next test's sign-up is not mixed with this one.
        UserCookies.resetUserInfo();
    }

    @Test
    public void sharedTextEndsInTheChosenChat() throws Exception {
        // Try-with-resources closes Carol's client even when an assertion fails.
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            // Carol wrote first, so she is among the recent chats
            carolsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            // Shaped like a plain-text ACTION_SEND from another app, with the text in EXTRA_TEXT.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Meet at the station");
            ShareReceiveActivity receive = Robolectric.buildActivity(ShareReceiveActivity.class, share).setup().get();
            // Tapping 'send to friend' only records the picker's start intent; waitForStart
            // returns that intent and it is built into a live activity here.
            AppTestSupport.tap(receive, R.id.sendToFriendIL);
            RecentChatSelectActivity select = Robolectric.buildActivity(RecentChatSelectActivity.class,
                    AppTestSupport.waitForStart(RecentChatSelectActivity.class)).setup().get();
            // The recent chats load asynchronously, so the test waits for Carol's row before
            // clicking it.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Carol"));
            AppTestSupport.clickText(select.getWindow().getDecorView(), "Carol");
            // The confirm dialog is its own window on top of the picker, hence topWindowView.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Send");

            // A one-slot array lets the lambda hand back the packet body, since a lambda cannot
            // assign a local variable.
            byte[][] push = new byte[1][];
            // Polls Carol's client for a chat-forward body; the assignment inside the condition
            // keeps the first non-null one.
            AppTestSupport.waitFor(() -> (push[0] = carolsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            // The push's msg field is MyMessageJson serialized as JSON, so it is decoded before
            // the text is compared.
            assertEquals("Meet at the station", new Gson().fromJson(ChatPushPayload.parse(push[0]).getMsg(), MyMessageJson.class).getText());
            // After sending, the app opens the chat with Carol, which must show both her name and
            // the shared text.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Meet at the station"));
            assertTrue(AppTestSupport.visibleTexts(chat).contains("Carol"));
        }
    }

    @Test
    public void sharedMp3GoesToANewMoment() throws Exception {
        // Three bytes are enough, since only the path is checked and not the audio.
        java.io.File song = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        java.nio.file.Files.write(song.toPath(), new byte[]{1, 2, 3});
        // A file Uri in EXTRA_STREAM with the mp3 MIME type.
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(song));
        ShareReceiveActivity receive = Robolectric.buildActivity(ShareReceiveActivity.class, share).setup().get();
        AppTestSupport.tap(receive, R.id.sendToMomentIL);
        Intent moment = AppTestSupport.waitForStart(PostMomentActivity.class);
        // The composer gets the file's path inside a PostShareAudioBean, not the Uri string.
        assertEquals(song.getPath(), ((PostShareAudioBean) moment.getSerializableExtra("postShareAudioBean")).getUrl());
    }
}
