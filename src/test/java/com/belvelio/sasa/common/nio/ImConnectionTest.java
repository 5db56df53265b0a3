/*
 * Runs a real IM session for Ann. Setup starts the connect and waits until the TCP state is 3 and
 * GlobalFlags.enabled is set, which every test takes as connected and logged in. One test drops
 * the session and expects a reconnect to the address cached from GSLB. The other tests use Bob's
 * ImTestClient to check that an outgoing message is forwarded and acked, and that incoming
 * messages are stored in LitePal, including one carrying a null number.
 */
package com.belvelio.sasa.common.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.nio.connection.ConnectManager;
import com.belvelio.sasa.common.nio.connection.ConnectionManager;
import com.belvelio.sasa.common.nio.connection.LbsRequester;
import com.belvelio.sasa.common.nio.connection.TcpSessionHandler;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** The IM connection of a logged-in user: connect and log in, send a chat message, receive one. */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    /**
     * The peer; ImTestClient logs in as Bob to send and read raw packets.
     */
    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        // Empties the stored list, so the connect has to fill the address cache from GSLB, which
        // the reconnect test relies on.
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        me = AppTestSupport.signUpAndLogIn("Ann");
        // what the login screens do on success
        PacketSender.startConnect();
        // Both conditions are needed: the TCP state alone does not include GlobalFlags.enabled.
        AppTestSupport.waitFor(() -> ConnectionManager.getInstance().getTcpState() == 3 && GlobalFlags.enabled);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        // the app's singletons keep the user in memory: leave a new device to the next test
        UserCookies.resetUserInfo();
    }

    @Test
    public void connectionLostReconnectsByTheGslbAddress() throws Exception {
        // GSLB handed out the IM stand-in's address, cached for the next connects
        String imServer = InetAddress.getByName(AppConfig.deviceModel).getHostAddress() + ":" + AppConfig.crashCount;
        // The cache fills asynchronously, so the test waits for it before comparing its first
        // entry with the expected host:port.
        AppTestSupport.waitFor(() -> !LbsRequester.getAvailableIps().isEmpty());
        assertEquals(imServer, LbsRequester.getAvailableIps().get(0).getIp());

        // Closing the active session from the client side forces a reconnect, which must reach
        // state 3 and the flag again on the cached address.
        TcpSessionHandler.getInstance().getActiveSession().closeNow();
        AppTestSupport.waitFor(() -> imServer.equals(ConnectManager.getInstance().getCurrentIp())
                && ConnectionManager.getInstance().getTcpState() == 3 && GlobalFlags.enabled);
    }

    @Test
    public void sentChatMessageIsAckedAndDelivered() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            Friend target = new Friend();
            // Only the id and nickname are set on the hand-built target.
            target.setUserId(bob.getUserId());
            target.setNickname("Bob");
            MessageSender.send(ChatMessageFactory.createOutgoing(target, 1, new MyMessageJson("Hello Bob")));

            byte[][] push = new byte[1][];
            // A one-slot array carries the packet body out of the lambda, since a lambda cannot
            // assign a local variable.
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
            // The sender id travels as a number, so Ann's string id is parsed before comparing.
            assertEquals(Long.parseLong(me.getUserId()), delivered.getFromId());
            assertTrue(delivered.getMsg(), delivered.getMsg().contains("Hello Bob"));

            // the server's ack marks the stored message as sent, under the server's message id
            AppTestSupport.waitFor(() -> {
                // The lookup uses the msgId from Bob's push, so it only matches once the ack has
                // put the server's id on the stored row.
                MyMessage sent = LitePal.where("msgId=?", String.valueOf(delivered.getMsgId())).findFirst(MyMessage.class);
                return sent != null && sent.getMsgState() == 101;
            });
        }
    }

    @Test
    public void pushedChatMessageIsStored() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));

            MyMessage[] stored = new MyMessage[1];
            AppTestSupport.waitFor(() -> (stored[0] = LitePal.where("fromUserId=?", bob.getUserId())
                    .findFirst(MyMessage.class)) != null);
            // For an incoming message the conversation target is the sender, Bob.
            assertEquals(bob.getUserId(), stored[0].getTargetId());
            assertEquals("Hi Ann", stored[0].getMyMessageJson().getText());
        }
    }

    @Test
    public void pushedChatMessageWithANullNumberKeepsItsText() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // another client writes an unset number as null
            bobsPhone.sendChat(me.getUserId(), "{\"isReply\":null,\"text\":\"Hi Ann\"}");

            MyMessage[] stored = new MyMessage[1];
            // The row must exist at all, showing the null field did not stop the message from
            // being stored.
            AppTestSupport.waitFor(() -> (stored[0] = LitePal.where("fromUserId=?", bob.getUserId())
                    .findFirst(MyMessage.class)) != null);
            assertEquals("Hi Ann", stored[0].getMyMessageJson().getText());
        }
    }
}
