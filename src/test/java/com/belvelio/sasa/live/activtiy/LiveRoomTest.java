package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.Media;
import standin.server.Store;

/** A live room: watching a live as audience, going live as a host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveRoomTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void viewerEntersALiveFromTheFeed() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        String liveId = Store.startLive(host.getUserId());
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Rudo");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LiveAudienceActivity.startFromArticle(from, "1", liveId, "", "Tendai", "Mbira night", host.getUserId(), 0);
        LiveAudienceActivity room = AppTestSupport.openNext(from);
        // the room shows the host and the live's title, and the viewer's own joining in its chat
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).containsAll(List.of("Tendai", "Mbira night", "Rudo")));

        // a comment: the input under the chat, sent over the chat channel and saved by the live service
        RecyclerView bottom = room.findViewById(R.id.recyclerView_bottom);
        AppTestSupport.waitFor(() -> bottom.getChildCount() > 0);
        bottom.getChildAt(0).findViewById(R.id.tv_input).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveInputDialogFragment");
        EditText text = input.getDialog().findViewById(R.id.input);
        text.setText("Great show!");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppTestSupport.waitFor(() -> !Media.liveComments(liveId).isEmpty());
        assertEquals("Great show!", Media.liveComments(liveId).get(0).get("content"));
        assertEquals(viewer.getUserId(), Media.liveComments(liveId).get(0).get("fromUserId"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains("Great show!"));
    }

    @Test
    public void hostGoesLiveAfterTheCountdown() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        // what the moment camera's live-ready screen starts on "Go live"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveAnchorActivity.class)
                .putExtra("content", "Mbira night").putExtra("theme", "").putExtra("type", 0).putExtra("cameraId", 0);
        LiveAnchorActivity room = Robolectric.buildActivity(LiveAnchorActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> !Store.livesOf(host.getUserId()).isEmpty());
        String liveId = Store.livesOf(host.getUserId()).get(0);
        assertEquals("1", Store.live(liveId)[2]);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains("Tendai"));

        // leaving asks first; confirmed, the end countdown runs out and the live service ends the live
        room.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LivePublicDialogFragment");
        exit.getDialog().findViewById(R.id.tv_ok).performClick();
        AppTestSupport.waitFor(() -> "0".equals(Store.live(liveId)[2]));
        AppTestSupport.waitFor(room::isFinishing);
    }
}
