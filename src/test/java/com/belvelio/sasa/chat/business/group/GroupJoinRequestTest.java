/*
 * Tests the approval flow for joining Ann's group "Runners", created in the server store with Ann
 * and Bob. openDansRequest has Dan's IM client apply to join, naming Bob as the one who shared the
 * code. It then walks Ann from the Chats tab through Group notifications to the notice list and
 * Dan's detail screen. One test allows the request and waits for Dan among the group's members.
 * The other declines it, cycles the kept list controller, and checks that the list shows Declined
 * while Dan stays out.
 */
package com.belvelio.sasa.chat.business.group;

import static org.junit.Assert.assertFalse;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.Store;

/** Group notifications on the Chats tab: a request to join my group (made from its QR code) allowed or declined. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinRequestTest {

    private UserInfo bob;
    private UserInfo dan;
    /**
     * Group id from the store, used for Dan's application and for the membership checks.
     */
    private String gid;
    /**
     * Kept as a controller rather than an activity, so the decline test can pause and resume the
     * list after the detail screen closes.
     */
    private ActivityController<GroupNoticeListActivity> notes;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        dan = AppTestSupport.signUpAndLogIn("Dan");
        // Ann signs up last, so the app acts as her; her id is needed only to create the group.
        UserInfo me = AppTestSupport.signUpAndLogIn("Ann");
        // my group whose members join with my approval
        gid = Store.groupIdOf(Store.createGroup("Runners", 1, me.getUserId(), bob.getUserId()));
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** Dan asks to join from the code Bob shared; I open Group notifications on the Chats tab, then his request. */
    private GroupNoticeDetailActivity openDansRequest() throws Exception {
        MainActivity main = ChatTestSupport.openChatsTab();
        // Dan's session stays open only until Ann's chats list shows the notifications entry.
        try (ImTestClient dansPhone = new ImTestClient(dan).login()) {
            dansPhone.applyToJoinGroup(gid, "Runners", bob.getUserId());
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Group notifications"));
        }
        AppTestSupport.clickText(main.findViewById(R.id.rc_list), "Group notifications");
        notes = Robolectric.buildActivity(GroupNoticeListActivity.class,
                AppTestSupport.waitForStart(GroupNoticeListActivity.class)).setup();
        // The list is tapped only once Dan's name has loaded into it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notes.get()).contains("Dan"));
        AppTestSupport.clickText(notes.get().getWindow().getDecorView(), "Dan");
        GroupNoticeDetailActivity detail = Robolectric.buildActivity(GroupNoticeDetailActivity.class,
                AppTestSupport.waitForStart(GroupNoticeDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("Dan"));
        return detail;
    }

    @Test
    public void anAllowedRequestMakesThemAMember() throws Exception {
        GroupNoticeDetailActivity detail = openDansRequest();
        // After allowing, the detail screen must close and the server store must list Dan as a
        // member.
        AppTestSupport.tap(detail, R.id.tv_allow);
        AppTestSupport.waitFor(detail::isFinishing);
        AppTestSupport.waitFor(() -> Store.groupMembers(gid).contains(dan.getUserId()));
    }

    @Test
    public void aDeclinedRequestIsShownDeclined() throws Exception {
        GroupNoticeDetailActivity detail = openDansRequest();
        AppTestSupport.tap(detail, R.id.tv_refuse);
        AppTestSupport.waitFor(detail::isFinishing);
        // back on the list, which reloads the notes
        notes.pause().resume();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notes.get()).contains("Declined"));
        // Declining must also leave Dan out of the group's members in the store.
        assertFalse(Store.groupMembers(gid).contains(dan.getUserId()));
    }
}
