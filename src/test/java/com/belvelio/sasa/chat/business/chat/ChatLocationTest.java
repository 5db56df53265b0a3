/*
 * Tests sharing a place in the conversation. It runs under MapTestRunner so the map screens can
 * start. setUp grants location and storage permissions and enables the network provider, which the
 * place picker needs before it receives a fix. The first test goes from the chat menu to
 * LocationActivity, simulates a fix, picks a nearby place, confirms it and decodes Bob's push. The
 * second test has Bob send a location, then follows a tap on its bubble into the map viewer.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.android.MapTestRunner;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;


/** Locations in the conversation: a place picked near the phone goes to the partner; a received one opens on the map. */
@RunWith(MapTestRunner.class)
public class ChatLocationTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        UserInfo[] annAndBob = ChatTestSupport.annAndBob();
        me = annAndBob[0];
        bob = annAndBob[1];
        // the phone: location on and allowed, storage allowed
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the network provider is switched on, and the simulated fix later carries that same
        // provider so the picker receives it.
        Shadows.shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /**
     * setUp and the picker test both reach the shadowed LocationManager through this helper, via
     * the application context.
     */
    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void pickedPlaceIsSentAsALocation() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "Location");
            // Robolectric only records the start request. The test therefore builds the picker
            // itself from the intent that waitForStart returns.
            LocationActivity picker = Robolectric.buildActivity(LocationActivity.class,
                    AppTestSupport.waitForStart(LocationActivity.class)).setup().get();
            // Draining the main looper lets the picker finish its start-up work before the
            // location arrives.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(-17.8309);
            here.setLongitude(31.0531);
            here.setAccuracy(20);
            Shadows.shadowOf(locations()).simulateLocation(here);
            // The place name appears only after the picker has turned the simulated fix into its
            // list of nearby places.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("National Gallery of Zimbabwe"));
            // Advancing the main looper clock by one second runs any delayed posts before the row
            // is clicked.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.clickText(picker.getWindow().getDecorView(), "National Gallery of Zimbabwe");
            // titleRightTv in the picker's title bar confirms the chosen place, which sends it
            // into the chat.
            AppTestSupport.tap(picker, com.belvelio.sasa.common.R.id.titleRightTv);

            byte[][] push = new byte[1][];
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
            // 6 is the message type this test expects for a picked place. The second test sends a
            // location with the same value.
            assertEquals(6, delivered.getMsgType());
            assertEquals("National Gallery of Zimbabwe", new Gson().fromJson(delivered.getMsg(), MyMessageJson.class).getPoiName());
        }
    }

    @Test
    public void receivedLocationOpensOnTheMap() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            MyMessageJson place = new MyMessageJson();
            place.setLatitude(-17.8309);
            place.setLongitude(31.0531);
            place.setPoiName("National Gallery of Zimbabwe");
            place.setAddress("Julius Nyerere Way, Harare");
            // Bob sends type 6 with the place as JSON, using the same fields the first test reads
            // back from a push.
            bobsPhone.sendChat(me.getUserId(), 6, new Gson().toJson(place));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("National Gallery of Zimbabwe"));
            // The location bubble is tapped through its photo view, which opens LocationActivity
            // again, this time showing the received place.
            AppTestSupport.tap(chat.chatView.getMessageListView().findViewById(com.belvelio.sasa.chat.R.id.aurora_iv_msgitem_photo));

            LocationActivity viewer = Robolectric.buildActivity(LocationActivity.class,
                    AppTestSupport.waitForStart(LocationActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(viewer).contains("National Gallery of Zimbabwe"));
        }
    }
}
