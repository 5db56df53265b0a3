/*
 * Logs in, connects IM and opens the chats tab, then has the server ask for today's log for this
 * user. It waits until an upload keyed by that date arrives and checks the uploaded text. The date
 * is formatted as yyyy-MM-dd in the default time zone.
 */
package com.belvelio.sasa.common.mvvm.event;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.Logs;

/** The log upload the server asks for over IM (a type-290 message naming the day). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void requestedDaysLogIsUploaded() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        AppTestSupport.connectIm();
        // The chats tab is opened before the request is made.
        ChatTestSupport.openChatsTab();
        // Today in yyyy-MM-dd form, the key both the request and the upload use.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Logs.request(me.getUserId(), today);

        // The upload arrives asynchronously after the IM request, so the test polls until it
        // appears.
        AppTestSupport.waitFor(() -> Logs.uploadsOf(me.getUserId()).containsKey(today));
        // the day's log holds the IM connection's entries
        assertTrue(new String(Logs.uploadsOf(me.getUserId()).get(today), StandardCharsets.UTF_8).contains("tcp"));
    }
}
