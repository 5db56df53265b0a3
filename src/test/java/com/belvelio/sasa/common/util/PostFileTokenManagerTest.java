package com.belvelio.sasa.common.util;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Files;
import standin.server.Store;
import standin.server.Syncs;

/** A photo moment in my feed is fetched with a moment file token the server issued me. */
@RunWith(RobolectricTestRunner.class)
public class PostFileTokenManagerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Tino's moment with a photo under this address (what posting it with a photo leaves on the server), in Rudo's moments tab; returns Rudo. */
    private static UserInfo photoMomentInFeed(String text, String address) throws Exception {
        UserInfo friend = AppTestSupport.signUpAndLogIn("Tino");
        Store.postMoment(friend.getUserId(), text);
        Store.Moment moment = Store.momentsOf(friend.getUserId()).get(0);
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("url", address);
        photo.put("fileType", 1);
        photo.put("width", 40);
        photo.put("height", 30);
        moment.articleInfo.add(photo);
        moment.articleType = 1;
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains(text));
        return me;
    }

    @Test
    public void aPhotoMomentInTheFeedIsReadWithMyToken() throws Exception {
        UserInfo me = photoMomentInFeed("Elephants at Hwange", "moment/hwange.png");
        AppTestSupport.waitFor(() -> Syncs.tokensOf(me.getUserId()).stream().anyMatch(t -> t[0].equals("r")));
    }

    @Test
    public void anOlderPhotoIsAskedForByItsWholeAddress() throws Exception {
        // an older photo moment: its photo has only its address, which carries a query of its own
        String address = "https://momentfile.chat-app.example:32010/moment/blob/kariba.png?sv=2020-08-04&sr=b&sig=k4r1";
        photoMomentInFeed("Sunset at Kariba", address);
        AppTestSupport.waitFor(() -> Files.momentDownloads().contains(address));
    }
}
