package com.fendano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.V2ContactsActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.server.Calls;
import standin.server.Store;

/** Calls from the app's own screens against the call stand-ins (rooms, invites over IM, the video service). */
@RunWith(RobolectricTestRunner.class)
public class RoomVideoActivityTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        bob = AppTestSupport.signUpAndLogIn("Bob");
        me = AppTestSupport.signUpAndLogIn("Ann");
        Store.befriend(me.getUserId(), bob.getUserId());
        AppTestSupport.connectIm();
        // the user allowed the camera and the microphone
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** The invite the phone is pushed (msgType 190). */
    static JsonObject invite(ImTestClient phone) throws Exception {
        byte[][] push = new byte[1][];
        AppTestSupport.waitFor(() -> (push[0] = phone.takeBody(PacketFactory.cmdChatForward)) != null);
        ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
        assertEquals(190, delivered.getMsgType());
        return JsonParser.parseString(delivered.getMsg()).getAsJsonObject();
    }

    /** Another phone's video client joining the room with the invite's token; what it hears of others. */
    static List<String> answer(JsonObject invite, List<String> heard) {
        return Calls.connect(invite.get("roomUniqueName").getAsString(), invite.get("toRoomAccessToken").getAsString(), new Calls.Peer() {
            @Override
            public void joined(String identity) {
                heard.add("+" + identity);
            }

            @Override
            public void left(String identity) {
                heard.add("-" + identity);
            }
        });
    }

    /** Taps hang-up; the system then destroys the finished screen. */
    static void hangUp(ActivityController<RoomVideoActivity> screen) throws Exception {
        AppTestSupport.tap(screen.get(), com.belvelio.sasa.video.R.id.ty_video_hand_up);
        AppTestSupport.waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private V2UserProfileActivity openProfileOf(String name) throws Exception {
        MainActivity main = ChatTestSupport.openChatsTab();
        AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Contacts");
        V2ContactsActivity contacts = Robolectric.buildActivity(V2ContactsActivity.class,
                AppTestSupport.waitForStart(V2ContactsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).contains(name));
        AppTestSupport.clickText(contacts.getWindow().getDecorView(), name);
        V2UserProfileActivity profile = Robolectric.buildActivity(V2UserProfileActivity.class,
                AppTestSupport.waitForStart(V2UserProfileActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> profile.findViewById(R.id.itemVoiceLL).isShown());
        return profile;
    }

    @Test
    public void voiceCallFromProfileConnectsWhenTheFriendAnswers() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            V2UserProfileActivity profile = openProfileOf("Bob");
            AppTestSupport.tap(profile.findViewById(R.id.itemVoiceLL));
            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            RoomVideoActivity call = screen.get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(call).contains("Calling…"));

            JsonObject invite = invite(bobsPhone);
            assertEquals(2, invite.get("isVideo").getAsInt());
            List<String> heard = new ArrayList<>();
            answer(invite, heard);
            AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(call).contains("Calling…")
                    && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());

            hangUp(screen);
            assertTrue(heard.contains("-" + me.getUserId()));
        }
    }
}
