/*
 * Runs voice and video calls through the app's own screens. setUp creates three accounts and
 * befriends the last one with the other two. Other phones are ImTestClient connections that read
 * pushed invites, and their video clients join rooms through Calls with a listener that records
 * who joins and leaves. Outgoing calls start from profiles, chats, group pickers, the call log or
 * Discover; incoming ones are created with Calls.createRoom. Every call screen is built from the
 * intent the app started and is hung up, cancelled or declined and then destroyed, so no call runs
 * into the next test.
 */
package com.fendano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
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

    /**
     * The three accounts made in setUp. me is signed up last, so it is the account the app runs
     * as, and the others act only through their ImTestClient phones.
     */
    private UserInfo bob;
    private UserInfo carol;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // IM is logged out before the accounts are made and connected only after the friendships
        // are stored, so the connection is opened for the last signed-up account.
        AppTestSupport.logOutIm();
        bob = AppTestSupport.signUpAndLogIn("Bob");
        carol = AppTestSupport.signUpAndLogIn("Carol");
        me = AppTestSupport.signUpAndLogIn("Ann");
        Store.befriend(me.getUserId(), bob.getUserId());
        Store.befriend(me.getUserId(), carol.getUserId());
        AppTestSupport.connectIm();
        // the user allowed the camera and the microphone
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // Logging out of IM and clearing the stored user keep one test's session from carrying
        // into the next.
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** The next invite the phone is pushed (msgType 190; call actions before it are passed over). */
    static JsonObject invite(ImTestClient phone) throws Exception {
        // A one-element array holds the match because the lambda cannot assign a local. Each poll
        // takes one forwarded body and parses it. Waiting goes on unless its msgType is 190, so
        // earlier pushes of other types are consumed and dropped.
        ChatPushPayload[] delivered = new ChatPushPayload[1];
        AppTestSupport.waitFor(() -> {
            byte[] push = phone.takeBody(PacketFactory.cmdChatForward);
            delivered[0] = push == null ? null : ChatPushPayload.parse(push);
            return delivered[0] != null && delivered[0].getMsgType() == 190;
        });
        // The payload's msg is the invite's JSON; callers read roomUniqueName, toRoomAccessToken
        // and isVideo from it.
        return JsonParser.parseString(delivered[0].getMsg()).getAsJsonObject();
    }

    /** Another phone's video client joining the room with the invite's token; what it hears of others. */
    static List<String> answer(JsonObject invite, List<String> heard) {
        // Joins the invite's room with the token the invite carries for its recipient.
        return join(invite.get("roomUniqueName").getAsString(), invite.get("toRoomAccessToken").getAsString(), heard);
    }

    /** Another phone's video client joining a room with its access token; it notes who joins (+id) and leaves (-id). */
    static List<String> join(String room, String token, List<String> heard) {
        // Each join and leave the peer hears is appended as "+id" or "-id" in event order, so a
        // run of join, leave, join gives [+id, -id, +id]. Tests search the list with contains and
        // index lookups.
        return Calls.connect(room, token, new Calls.Peer() {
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
        // After the tap the test waits for the screen to finish. Pause, stop and destroy are then
        // driven through the controller, so the screen's teardown runs before the next step.
        AppTestSupport.tap(screen.get(), com.belvelio.sasa.video.R.id.ty_video_hand_up);
        AppTestSupport.waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Cancels a call still ringing (so no call is left running for the next test). */
    static void cancel(ActivityController<RoomVideoActivity> screen) throws Exception {
        // The caller-side hang-up is shown while the call still rings and is waited for before the
        // tap. Teardown then follows the same path as hangUp.
        AppTestSupport.waitFor(() -> screen.get().findViewById(com.belvelio.sasa.video.R.id.ty_video_sender_hand_up).isShown());
        AppTestSupport.tap(screen.get(), com.belvelio.sasa.video.R.id.ty_video_sender_hand_up);
        AppTestSupport.waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * Reaches a contact's profile through the Chats tab: Contacts, then the contact by name. The
     * profile is returned once its voice row is shown.
     */
    private V2UserProfileActivity openProfileOf(String name) throws Exception {
        MainActivity main = ChatTestSupport.openChatsTab();
        // Searching the tab layout's parent limits the click to the tab strip, not a chat row that
        // might hold the same word.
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

    /** The call screen the app opened rings Bob (voice 2, video 1); Bob's phone answers and the call connects; then hang-up. */
    private List<String> callConnectsAndHangsUp(ImTestClient bobsPhone, int isVideo) throws Exception {
        // The controller is kept rather than only the activity, so hangUp can drive the screen's
        // teardown.
        ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
        RoomVideoActivity call = screen.get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(call).contains("Calling…"));

        JsonObject invite = invite(bobsPhone);
        // isVideo is 2 for voice and 1 for video. Comparing it with the argument proves which kind
        // of call the app asked for.
        assertEquals(isVideo, invite.get("isVideo").getAsInt());
        List<String> heard = new ArrayList<>();
        answer(invite, heard);
        // Connected means the ringing label is gone and the in-call hang-up is shown.
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(call).contains("Calling…")
                && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());

        hangUp(screen);
        // The returned list lets callers check that the callee heard the app's user leave, as "-"
        // plus that user's id.
        return heard;
    }

    /** After a call that connected, the main screen (in front since the start) asks for a rating (RoomVideoBaseActivity.onDestroy). */
    @Test
    public void voiceCallFromProfileConnectsAndIsFollowedByTheRatingPrompt() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // MainActivity is built and given window focus first, so it is the screen in front
            // when the rating dialog is started after the call.
            Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
            V2UserProfileActivity profile = openProfileOf("Bob");
            AppTestSupport.tap(profile.findViewById(R.id.itemVoiceLL));
            assertTrue(callConnectsAndHangsUp(bobsPhone, 2).contains("-" + me.getUserId()));
            // The check is that a RatingDialogActivity start was recorded once hangUp destroyed
            // the call screen.
            AppTestSupport.waitForStart(com.belvelio.sasa.main.business.main.RatingDialogActivity.class);
        }
    }

    @Test
    public void videoCallFromTheChatTitleConnectsWhenTheFriendAnswers() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            // The chat title's call button opens a sheet, and its "Video call" item starts the
            // call.
            AppTestSupport.tap(chat.chatView.avCallTv);
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Video call");
            assertTrue(callConnectsAndHangsUp(bobsPhone, 1).contains("-" + me.getUserId()));
        }
    }

    @Test
    public void incomingCallOpensTheIncomingScreenAndIsAnswered() throws Exception {
        ChatTestSupport.openChatsTab();
        // Bob's phone creates a voice call to Ann and joins it
        String name = bob.getUserId() + "_" + System.currentTimeMillis();
        java.util.Map<String, Object> room = Calls.createRoom(bob.getUserId(), name, false, "", java.util.Collections.singletonList(me.getUserId()));
        List<String> heard = new ArrayList<>();
        join(name, (String) room.get("accessToken"), heard);

        // Ann's incoming screen is started by the pushed invite; avCallSureImg is its answer
        // button.
        ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
        RoomVideoActivity call = screen.get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(call).contains("Bob")
                && call.findViewById(com.belvelio.sasa.video.R.id.avCallSureImg).isShown());
        AppTestSupport.tap(call, com.belvelio.sasa.video.R.id.avCallSureImg);

        // Answering is shown by Bob's client hearing "+" plus Ann's id while the in-call hang-up
        // is visible.
        AppTestSupport.waitFor(() -> heard.contains("+" + me.getUserId())
                && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());
        hangUp(screen);
        // After hangUp, the room must have reported Ann leaving.
        assertTrue(heard.contains("-" + me.getUserId()));
    }

    /** Bob rings Ann and Carol together; Carol is in the call already; Ann answers on the incoming screen and joins them. */
    @Test
    public void incomingGroupCallIsAnsweredAndJoinsTheOthers() throws Exception {
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            ChatTestSupport.openChatsTab();
            String name = bob.getUserId() + "_" + System.currentTimeMillis();
            java.util.Map<String, Object> room = Calls.createRoom(bob.getUserId(), name, true, "",
                    java.util.Arrays.asList(me.getUserId(), carol.getUserId()));
            List<String> heard = new ArrayList<>();
            join(name, (String) room.get("accessToken"), heard);
            // Carol's phone reads its own invite and answers before Ann does, so Ann joins a call
            // already in progress.
            answer(invite(carolsPhone), new ArrayList<>());

            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            RoomVideoActivity call = screen.get();
            AppTestSupport.waitFor(() -> call.findViewById(com.belvelio.sasa.video.R.id.avCallSureImg).isShown());
            AppTestSupport.tap(call, com.belvelio.sasa.video.R.id.avCallSureImg);

            AppTestSupport.waitFor(() -> heard.contains("+" + me.getUserId())
                    && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());
            // Bob's and Carol's tiles (their initials) in the strip below
            android.view.ViewGroup strip = call.findViewById(com.belvelio.sasa.video.R.id.mBtScrollView);
            // Tiles show abbreviated names, so the expected text is computed with
            // NameAbbreviationUtil instead of being written out.
            String bobs = com.fendano.video.call.NameAbbreviationUtil.abbreviate("Bob");
            String carols = com.fendano.video.call.NameAbbreviationUtil.abbreviate("Carol");
            // Bob's tile must be visible, while Carol's need only exist in the strip.
            AppTestSupport.waitFor(() -> tile(strip, bobs) != null && tile(strip, bobs).isShown() && tile(strip, carols) != null);
            hangUp(screen);
            assertTrue(heard.contains("-" + me.getUserId()));
        }
    }

    /** Bob's phone is on another call and refuses the ring as busy: the caller is told and the call screen closes. */
    @Test
    public void busyFriendIsShownAsBusyAndTheCallEnds() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            AppTestSupport.tap(chat.chatView.avCallTv);
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Voice call");
            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            // The invite gives the room name; Bob's phone never joins it.
            String room = invite(bobsPhone).get("roomUniqueName").getAsString();
            // Bob's phone is rung while Ann's phone is in the room waiting
            AppTestSupport.waitFor(() -> Calls.connected(room).contains(me.getUserId()));
            // Bob refuses with the value 2, and the app must toast the busy message and close the
            // call screen.
            Calls.refuse(room, bob.getUserId(), 2);
            AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Bob is busy now"));
            AppTestSupport.waitFor(() -> screen.get().isFinishing());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void declinedCallIsInTheCallLogAndRedialledFromIt() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            MainActivity main = ChatTestSupport.openChatsTab();
            // A call from Bob to Ann only. Bob's phone never joins, so Ann's screen stays at the
            // incoming state until it is declined.
            Calls.createRoom(bob.getUserId(), bob.getUserId() + "_" + System.currentTimeMillis(), false, "",
                    java.util.Collections.singletonList(me.getUserId()));
            ActivityController<RoomVideoActivity> incoming = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            AppTestSupport.waitFor(() -> incoming.get().findViewById(com.belvelio.sasa.video.R.id.ty_bewait_video_handup).isShown());
            // ty_bewait_video_handup declines on the incoming screen; the log should then hold the
            // call.
            AppTestSupport.tap(incoming.get(), com.belvelio.sasa.video.R.id.ty_bewait_video_handup);
            AppTestSupport.waitFor(() -> incoming.get().isFinishing());
            incoming.pause().stop().destroy();

            AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Calls");
            View log = main.findViewById(com.belvelio.sasa.video.R.id.avCallLogList);
            // findViewsWithText matches any text containing "Bob", ignoring case. The wait ends
            // when the log is shown and has such a row.
            AppTestSupport.waitFor(() -> {
                ArrayList<View> rows = new ArrayList<>();
                log.findViewsWithText(rows, "Bob", View.FIND_VIEWS_WITH_TEXT);
                return log.isShown() && !rows.isEmpty();
            });
            // Clicking the row redials. The new invite to Bob's phone must be a voice call (2),
            // like the declined one, and it is cancelled while it still rings.
            AppTestSupport.clickText(log, "Bob");

            ActivityController<RoomVideoActivity> redial = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            assertEquals(2, invite(bobsPhone).get("isVideo").getAsInt());
            cancel(redial);
        }
    }

    /** A group (of Bob and Carol) made from the Chats tab's start button; its chat title opens the member picker; the picked member is rung. */
    @Test
    public void groupCallFromTheChatTitlesMemberPickerRingsThePickedMember() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            MainActivity main = ChatTestSupport.openChatsTab();
            // startIv opens a contact picker where several friends are ticked before Done creates
            // the group chat.
            AppTestSupport.tap(main.findViewById(R.id.startIv));
            android.app.Activity contacts = Robolectric.buildActivity(com.belvelio.sasa.chat.business.contact.ContactsActivity.class,
                    AppTestSupport.waitForStart(com.belvelio.sasa.chat.business.contact.ContactsActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(java.util.Arrays.asList("Bob", "Carol")));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Bob");
            ChatTestSupport.pause();
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
            ChatTestSupport.pause();
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Done");
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
            // In this group chat the call button opens a member picker, where the one-to-one chat
            // opens a call-type sheet.
            AppTestSupport.tap(chat.chatView.avCallTv);

            android.app.Activity picker = Robolectric.buildActivity(com.belvelio.sasa.chatm.AvImMemberActivity.class,
                    AppTestSupport.waitForStart(com.belvelio.sasa.chatm.AvImMemberActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("Bob"));
            AppTestSupport.clickText(picker.getWindow().getDecorView(), "Bob");
            AppTestSupport.clickText(picker.getWindow().getDecorView(), "Voice call");
            // Only Bob is picked, so only his phone's invite is read and answered.
            assertTrue(callConnectsAndHangsUp(bobsPhone, 2).contains("-" + me.getUserId()));
        }
    }

    /** Discover's Group Call lists the friends to call; Bob and Carol picked, a video call rings them both. */
    @Test
    public void groupCallFromDiscoverRingsThePickedFriends() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login(); ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            // Both phones must receive video invites (1), and the call is cancelled while it still
            // rings.
            ActivityController<RoomVideoActivity> call = groupCallFromDiscover();
            assertEquals(1, invite(bobsPhone).get("isVideo").getAsInt());
            assertEquals(1, invite(carolsPhone).get("isVideo").getAsInt());
            cancel(call);
        }
    }

    /** Discover's Group Call with Bob and Carol picked for a video call: the caller's call screen. */
    private ActivityController<RoomVideoActivity> groupCallFromDiscover() throws Exception {
        // the friends the phone keeps: those its contacts list showed
        MainActivity main = ChatTestSupport.openChatsTab();
        AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Contacts");
        V2ContactsActivity contacts = Robolectric.buildActivity(V2ContactsActivity.class,
                AppTestSupport.waitForStart(V2ContactsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(java.util.Arrays.asList("Bob", "Carol")));
        // MainScreen.tab switches to Discover by the tab's string resource.
        com.belvelio.sasa.main.business.main.MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_discovery);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Group Call"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Group Call");

        // Ticks both names and then "Video call"; the returned controller is for the caller's
        // ringing screen.
        android.app.Activity picker = Robolectric.buildActivity(com.belvelio.sasa.chatm.AvImMemberActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.chatm.AvImMemberActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).containsAll(java.util.Arrays.asList("Bob", "Carol")));
        AppTestSupport.clickText(picker.getWindow().getDecorView(), "Bob");
        AppTestSupport.clickText(picker.getWindow().getDecorView(), "Carol");
        AppTestSupport.clickText(picker.getWindow().getDecorView(), "Video call");
        return Robolectric.buildActivity(RoomVideoActivity.class,
                AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
    }

    /** In the group call from Discover that Bob and Carol answered, the Settings sheet lists them; Bob's voice button mutes him. */
    @Test
    public void groupCallsSettingsMuteAMember() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login(); ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            ActivityController<RoomVideoActivity> screen = groupCallFromDiscover();
            RoomVideoActivity call = screen.get();
            // Bob's invite is kept so its room name can be checked with Calls.connected.
            JsonObject invite = invite(bobsPhone);
            answer(invite, new ArrayList<>());
            answer(invite(carolsPhone), new ArrayList<>());
            // Settings is tapped only once Ann's client is in the room and the settings entry is
            // shown.
            AppTestSupport.waitFor(() -> Calls.connected(invite.get("roomUniqueName").getAsString()).contains(me.getUserId())
                    && call.findViewById(com.belvelio.sasa.video.R.id.setting_ll).isShown());
            AppTestSupport.tap(call, com.belvelio.sasa.video.R.id.setting_ll);
            AppTestSupport.waitFor(() -> showing(AppTestSupport.topWindowView(), "Bob") != null);
            // The row is the parent of the view that shows Bob, so his voice button is found
            // within his own row.
            View row = (View) showing(AppTestSupport.topWindowView(), "Bob").getParent();
            AppTestSupport.tap(row.findViewById(com.belvelio.sasa.video.R.id.ty_setting_member_voice));
            // The mute must reach Bob's phone as a push with msgType 198.
            callAction(bobsPhone, 198);
            hangUp(screen);
        }
    }

    /** The member tile (strip or grid) under root that shows these initials. */
    private static View tile(android.view.ViewGroup root, String initials) {
        // Only direct children are scanned. Each child is read as a BtMemberView or
        // FendanoVideoSafaceView nickname, and other types give null and are skipped. The first
        // exact match is returned, or null if there is none, which is why callers null-check
        // before isShown.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            String shown = v instanceof com.fendano.video.view.BtMemberView ? ((com.fendano.video.view.BtMemberView) v).getNickName()
                    : v instanceof com.fendano.video.view.FendanoVideoSafaceView ? ((com.fendano.video.view.FendanoVideoSafaceView) v).getNickName() : null;
            if (initials.equals(shown)) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the phone is pushed a call action of this msgType. */
    static void callAction(ImTestClient phone, int msgType) throws Exception {
        // Pushes with other msgTypes are taken and dropped until one of this type arrives.
        AppTestSupport.waitFor(() -> {
            byte[] push = phone.takeBody(PacketFactory.cmdChatForward);
            return push != null && ChatPushPayload.parse(push).getMsgType() == msgType;
        });
    }

    /** The first view under root whose text contains this part (e.g. a call log row's member names). */
    private static View showing(View root, String part) {
        // Matching is a case-insensitive substring search, so "Car" would also find "Carol". Only
        // the first hit is returned, or null when nothing matches.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, part, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** In a connected call the chat button minimises the call to a floating window; tapping the window opens the call again. */
    @Test
    public void minimisedCallFloatsAndTheWindowReturnsToTheCall() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // the user allowed the app to show over other apps
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            AppTestSupport.tap(chat.chatView.avCallTv);
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Voice call");
            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            RoomVideoActivity call = screen.get();
            answer(invite(bobsPhone), new ArrayList<>());
            // The chat button and the hang-up both showing mean the call connected.
            AppTestSupport.waitFor(() -> call.findViewById(com.belvelio.sasa.video.R.id.ty_edit_img_bg).isShown()
                    && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());

            // The tap sends the app back to the chat and leaves the call running.
            AppTestSupport.tap(call, com.belvelio.sasa.video.R.id.ty_edit_img_bg);
            AppTestSupport.waitForStart(ChatActivity.class);
            // the system creates the window's service the call screen bound (Robolectric runs no bound service itself)
            com.belvelio.sasa.video.view.VoiceFloatPopService window = Robolectric.buildService(
                    com.belvelio.sasa.video.view.VoiceFloatPopService.class, call.popIntent).create().get();
            window.onBind(call.popIntent);
            // The floating window is the top window, and its timer being shown marks the call as
            // still going.
            View bubble = AppTestSupport.topWindowView();
            assertTrue(bubble.findViewById(com.belvelio.sasa.video.R.id.avTvTime).isShown());
            AppTestSupport.tap(bubble.findViewById(com.belvelio.sasa.video.R.id.mFloatPopView));

            android.content.Intent back = AppTestSupport.waitForStart(RoomVideoActivity.class);
            // The reopening intent must carry the same room sid as the running call, so the tap
            // returns to that call and does not place a new one.
            assertEquals(call.roomBean.getSid(), ((com.belvelio.sasa.common.bean.VideoRoomBean) back.getSerializableExtra("receiveRoomInfo")).getSid());
            hangUp(screen);
        }
    }

    /** A group call Ann missed is in the call log; its row lists the past members, and one of them is called from there. */
    @Test
    public void pastGroupCallsMembersAreListedAndCalled() throws Exception {
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            MainActivity main = ChatTestSupport.openChatsTab();
            Calls.createRoom(bob.getUserId(), bob.getUserId() + "_" + System.currentTimeMillis(), false, "",
                    java.util.Arrays.asList(me.getUserId(), carol.getUserId()));
            ActivityController<RoomVideoActivity> incoming = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            AppTestSupport.waitFor(() -> incoming.get().findViewById(com.belvelio.sasa.video.R.id.ty_bewait_video_handup).isShown());
            AppTestSupport.tap(incoming.get(), com.belvelio.sasa.video.R.id.ty_bewait_video_handup);
            AppTestSupport.waitFor(() -> incoming.get().isFinishing());
            incoming.pause().stop().destroy();
            // Carol's pending invite is read here, so the later invite(carolsPhone) gets the
            // redial's invite and not this one.
            invite(carolsPhone);

            AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Calls");
            View log = main.findViewById(com.belvelio.sasa.video.R.id.avCallLogList);
            AppTestSupport.waitFor(() -> log.isShown() && showing(log, "Carol") != null);
            // declined, never connected: no call length
            android.widget.TextView length = log.findViewById(com.belvelio.sasa.video.R.id.meetingDuringTime);
            assertEquals("00:00", length.getText().toString().trim());
            // Tapping the row that shows Carol's name opens the list of the call's past members.
            AppTestSupport.tap(showing(log, "Carol"));

            com.belvelio.sasa.video.business.VideoMemberActivity members = Robolectric.buildActivity(com.belvelio.sasa.video.business.VideoMemberActivity.class,
                    AppTestSupport.waitForStart(com.belvelio.sasa.video.business.VideoMemberActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).containsAll(java.util.Arrays.asList("Bob", "Carol")));
            AppTestSupport.clickText(members.getWindow().getDecorView(), "Carol");
            // Choosing a member opens a call-type sheet. "Voice call" must give Carol an invite
            // with isVideo 2.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Voice call");
            ActivityController<RoomVideoActivity> call = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            assertEquals(2, invite(carolsPhone).get("isVideo").getAsInt());
            cancel(call);
        }
    }

    /** Bob has set no name; the past group call's members still list those after him. */
    @Test
    public void pastGroupCallsMembersAfterAnUnnamedOneAreListed() throws Exception {
        // The empty nickname is stored before any screen loads, so the members list is built with
        // a nameless entry for Bob; Carol must still be listed.
        Store.account(bob.getUserId()).nickname = "";
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            MainActivity main = ChatTestSupport.openChatsTab();
            Calls.createRoom(bob.getUserId(), bob.getUserId() + "_" + System.currentTimeMillis(), false, "",
                    java.util.Arrays.asList(me.getUserId(), carol.getUserId()));
            ActivityController<RoomVideoActivity> incoming = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            AppTestSupport.waitFor(() -> incoming.get().findViewById(com.belvelio.sasa.video.R.id.ty_bewait_video_handup).isShown());
            AppTestSupport.tap(incoming.get(), com.belvelio.sasa.video.R.id.ty_bewait_video_handup);
            AppTestSupport.waitFor(() -> incoming.get().isFinishing());
            incoming.pause().stop().destroy();
            invite(carolsPhone);

            AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Calls");
            View log = main.findViewById(com.belvelio.sasa.video.R.id.avCallLogList);
            AppTestSupport.waitFor(() -> log.isShown() && showing(log, "Carol") != null);
            AppTestSupport.tap(showing(log, "Carol"));

            com.belvelio.sasa.video.business.VideoMemberActivity members = Robolectric.buildActivity(com.belvelio.sasa.video.business.VideoMemberActivity.class,
                    AppTestSupport.waitForStart(com.belvelio.sasa.video.business.VideoMemberActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Carol"));
        }
    }

    /** Ann left Bob's group call while Bob and Carol talk on; the call log's Join puts her back in it. */
    @Test
    public void groupCallLeftWhileItGoesOnIsJoinedAgainFromTheCallLog() throws Exception {
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            MainActivity main = ChatTestSupport.openChatsTab();
            String name = bob.getUserId() + "_" + System.currentTimeMillis();
            java.util.Map<String, Object> room = Calls.createRoom(bob.getUserId(), name, true, "",
                    java.util.Arrays.asList(me.getUserId(), carol.getUserId()));
            List<String> heard = new ArrayList<>();
            join(name, (String) room.get("accessToken"), heard);
            // Carol answers and stays, so the call goes on after Ann leaves it.
            answer(invite(carolsPhone), new ArrayList<>());
            ActivityController<RoomVideoActivity> incoming = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            AppTestSupport.waitFor(() -> incoming.get().findViewById(com.belvelio.sasa.video.R.id.avCallSureImg).isShown());
            AppTestSupport.tap(incoming.get(), com.belvelio.sasa.video.R.id.avCallSureImg);
            AppTestSupport.waitFor(() -> heard.contains("+" + me.getUserId())
                    && incoming.get().findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());
            hangUp(incoming);
            // Ann's leave must be heard before the log is opened, so a later join can be told
            // apart from the first one.
            AppTestSupport.waitFor(() -> heard.contains("-" + me.getUserId()));

            AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Calls");
            View log = main.findViewById(com.belvelio.sasa.video.R.id.avCallLogList);
            // The Join button is awaited along with Carol's row, because it is only offered while
            // the call is still going.
            AppTestSupport.waitFor(() -> log.isShown() && showing(log, "Carol") != null
                    && log.findViewById(com.belvelio.sasa.video.R.id.joinTv).isShown());
            AppTestSupport.tap(log.findViewById(com.belvelio.sasa.video.R.id.joinTv));

            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            // The last "+" for Ann must come after her first "-". With [+ann, -ann] the last "+"
            // is at 0 and the "-" at 1, so the wait goes on; after the rejoin, [+ann, -ann, +ann]
            // gives 2 > 1.
            AppTestSupport.waitFor(() -> heard.lastIndexOf("+" + me.getUserId()) > heard.indexOf("-" + me.getUserId())
                    && screen.get().findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());
            hangUp(screen);
        }
    }

    /** In a connected call the add button's sheet invites a friend, whose tile joins the strip and the grid; the grid tile's menu removes her again. */
    @Test
    public void aFriendAddedToTheCallJoinsTheGridAndIsRemoved() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login(); ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            AppTestSupport.tap(chat.chatView.avCallTv);
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Voice call");
            ActivityController<RoomVideoActivity> screen = Robolectric.buildActivity(RoomVideoActivity.class,
                    AppTestSupport.waitForStart(RoomVideoActivity.class)).setup();
            RoomVideoActivity call = screen.get();
            answer(invite(bobsPhone), new ArrayList<>());
            AppTestSupport.waitFor(() -> call.findViewById(com.belvelio.sasa.video.R.id.ty_video_add).isShown());

            AppTestSupport.tap(call, com.belvelio.sasa.video.R.id.ty_video_add);
            AppTestSupport.waitFor(() -> showing(AppTestSupport.topWindowView(), "Carol") != null);
            // part of her name typed, only Carol is listed; tapped, her row is marked as added
            View sheet = AppTestSupport.topWindowView();
            View friends = sheet.findViewById(com.belvelio.sasa.video.R.id.bt_video_friends);
            // Typing "Car" filters the friend list, and Bob's row disappearing shows that the
            // filter was applied.
            AppTestSupport.type(sheet.findViewById(com.belvelio.sasa.video.R.id.searchTv), "Car");
            AppTestSupport.waitFor(() -> showing(friends, "Bob") == null && showing(friends, "Carol") != null);
            AppTestSupport.tap(showing(friends, "Carol"));
            // The select mark sits in the same row as Carol's name, and a drawable set on it marks
            // her as added.
            android.widget.ImageView mark = ((View) showing(friends, "Carol").getParent()).findViewById(com.belvelio.sasa.video.R.id.ty_member_select);
            assertTrue(mark.getDrawable() != null);
            // done_img sends the invite. Carol's phone then reads it and answers, so her tile can
            // appear.
            AppTestSupport.tap(sheet.findViewById(com.belvelio.sasa.video.R.id.done_img));
            JsonObject carolsInvite = invite(carolsPhone);
            answer(carolsInvite, new ArrayList<>());
            // Carol's tile (her initials) in the strip below; tapped, it moves into the grid
            String initials = com.fendano.video.call.NameAbbreviationUtil.abbreviate("Carol");
            android.view.ViewGroup strip = call.findViewById(com.belvelio.sasa.video.R.id.mBtScrollView);
            AppTestSupport.waitFor(() -> tile(strip, initials) != null && tile(strip, initials).isShown());
            AppTestSupport.tap(tile(strip, initials));
            android.view.ViewGroup grid = call.findViewById(com.belvelio.sasa.video.R.id.remote_video_thumbnails);
            AppTestSupport.waitFor(() -> tile(grid, initials) != null);

            // The long-press opens the tile's menu in a window above the call.
            AppTestSupport.longPress(tile(grid, initials));
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Remove from the call");
            // The removal must reach Carol's phone as a push with msgType 197 before her client
            // leaves.
            callAction(carolsPhone, 197);
            // told she was removed, Carol's phone leaves the room
            Calls.disconnect(carolsInvite.get("roomUniqueName").getAsString(), carol.getUserId());
            // with Bob and Ann left, the call goes back to one-to-one: no grid, the call goes on
            AppTestSupport.waitFor(() -> !grid.isShown() && call.findViewById(com.belvelio.sasa.video.R.id.ty_video_hand_up).isShown());
            // The call screen must stay open after it drops back to two members.
            assertTrue(!call.isFinishing());
            hangUp(screen);
        }
    }
}
