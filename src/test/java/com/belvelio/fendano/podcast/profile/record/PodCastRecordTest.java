/*
 * Runs the podcast creation flow from the Me tab's creative centre. It records two seconds of
 * audio, then works with the editor that opens over the publish page: denoise, trim, merge or mix
 * with a song made by ffmpeg. It then keeps the result as a local LitePal draft or publishes it to
 * the server. setUp mounts shared storage, grants the microphone permission and leaves the home
 * screen on the Me tab. record() always sets the publish field before returning the editor, so the
 * tests touch publish only after calling it. The tests check the outcome through toasts, visible
 * texts, the stored draft or the server's episode list.
 */
package com.belvelio.fendano.podcast.profile.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.fendano.podcast.profile.audiofile.PodCastAudioListActivity;
import com.belvelio.fendano.podcast.profile.creations.PodCastMyCreationsListActivity;
import com.belvelio.fendano.podcast.profile.publish.PodCastAudioEditCutActivity;
import com.belvelio.fendano.podcast.profile.publish.PodCastAudioEditMainActivity;
import com.belvelio.fendano.podcast.profile.publish.PodCastAudioEditMergeActivity;
import com.belvelio.fendano.podcast.profile.publish.PodCastCreatePublishActivity;
import com.belvelio.fendano.podcast.profile.tag.PodCastTagSelectActivity;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Podcasts;
import standin.server.Store;

/** Creating on podcasts from the Me page's creative centre: record an episode, edit it (ffmpeg), keep it as a draft, publish it into my album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastRecordTest {

    /**
     * Owner of the album; its episode list on the server is where published recordings are
     * counted.
     */
    private UserInfo me;
    private PodCastMainActivity home;
    /**
     * The publish page opened by record(); it stays open under the editor and is used once the
     * editor moves on.
     */
    private PodCastCreatePublishActivity publish;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
        Store.publishAudio(me.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
        // a phone with its shared storage mounted, whose user lets the app use the microphone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
    }

    @Test
    public void recordAnEpisodeAndPublishItIntoMyAlbum() throws Exception {
        // By default the editor is left unchanged and Next hands the recording on to the publish
        // page.
        PodCastAudioEditMainActivity editor = record();
        // the recording is kept as it is
        AppTestSupport.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.text_audio_next));

        AppTestSupport.type(publish.findViewById(R.id.et_post), "Market day");
        AppTestSupport.tap(publish, R.id.rl_tag);
        PodCastTagSelectActivity tags = open(PodCastTagSelectActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tags).contains("Music"));
        AppTestSupport.clickText(tags.getWindow().getDecorView(), "Music");
        AppTestSupport.tap(tags, R.id.tv_start);
        AppTestSupport.tap(publish, R.id.rl_album);
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(AppTestSupport.topWindowView()).contains("Harare Mornings"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Harare Mornings");
        // Submits with the title, the Music tag and the album chosen; the creations list the app
        // then opens is kept so it can be destroyed at the end.
        AppTestSupport.tap(publish, R.id.tv_confirm);

        org.robolectric.android.controller.ActivityController<PodCastMyCreationsListActivity> creations = Robolectric.buildActivity(
                PodCastMyCreationsListActivity.class, AppTestSupport.waitForStart(PodCastMyCreationsListActivity.class)).setup();
        // off Wi-Fi the app asks before it uploads
        String goOn = home.getString(R.string.watch_setting_continue);
        // The continue text comes from string resources, and the test waits for the dialog that
        // contains it before clicking it.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(AppTestSupport.topWindowView()).contains(goOn));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), goOn);
        // setUp already published one episode, so a count of two means the recording was uploaded.
        // Entry 1 is the new one, and its first field reads "album: title".
        AppTestSupport.waitFor(() -> Podcasts.episodesBy(me.getUserId()).size() == 2);
        assertEquals("Harare Mornings: Market day", Podcasts.episodesBy(me.getUserId()).get(1)[0]);
        // the user leaves the list (its covers stop loading)
        creations.pause().stop().destroy();
    }

    @Test
    public void denoiseThenTrimTheRecording() throws Exception {
        PodCastAudioEditMainActivity editor = record();
        // Denoise runs in the background; its success toast is the sign it finished.
        AppTestSupport.tap(editor, R.id.btn_audio_denoise);
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(editor.getString(R.string.podcast_txt_audio_noise_reduction_success)));

        AppTestSupport.tap(editor, R.id.btn_cut);
        PodCastAudioEditCutActivity cut = open(PodCastAudioEditCutActivity.class);
        // Saving the cut with its default range is enough for the success toast, and the cut
        // screen then finishes.
        AppTestSupport.clickText(cut.getWindow().getDecorView(), cut.getString(R.string.common_ctrl_save));
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(cut.getString(R.string.podcast_txt_audio_cut_successfully)));
        assertTrue(cut.isFinishing());
    }

    @Test
    public void aRecordingKeptAsADraftIsPickedAgainFromTheDrafts() throws Exception {
        PodCastAudioEditMainActivity editor = record();
        AppTestSupport.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.text_audio_next));
        AppTestSupport.type(publish.findViewById(R.id.et_post), "Market day");
        // Saving a draft asks for confirmation, and that dialog's save text comes from another
        // module's string resources.
        AppTestSupport.clickText(publish.getWindow().getDecorView(), publish.getString(R.string.watch_ctrl_save_draft));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), publish.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save));
        AppTestSupport.waitFor(publish::isFinishing);

        AppTestSupport.tap(home, R.id.img_creative_center);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), home.getString(R.string.podcast_txt_audio_files));
        PodCastAudioListActivity files = open(PodCastAudioListActivity.class);
        AppTestSupport.clickText(files.getWindow().getDecorView(), files.getString(R.string.podcast_tab_draft));
        // Waits for a draft row to appear, because the draft tab loads its list after the tab is
        // clicked.
        AppTestSupport.waitFor(() -> PodcastScreens.firstShown(files.getWindow().getDecorView(), R.id.tv_name) != null);
        AppTestSupport.tap(PodcastScreens.firstShown(files.getWindow().getDecorView(), R.id.tv_name));
        AppTestSupport.clickText(files.getWindow().getDecorView(), files.getString(R.string.text_audio_next));
        PodCastCreatePublishActivity again = open(PodCastCreatePublishActivity.class);
        // The reopened publish page shows its playback row, so the draft brought its recording
        // back with it.
        assertTrue(again.findViewById(R.id.ll_record_play).isShown());
    }

    @Test
    public void aDenoisedRecordingIsTheOneKept() throws Exception {
        PodCastAudioEditMainActivity editor = record();
        AppTestSupport.tap(editor, R.id.btn_audio_denoise);
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(editor.getString(R.string.podcast_txt_audio_noise_reduction_success)));
        AppTestSupport.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.text_audio_next));
        AppTestSupport.type(publish.findViewById(R.id.et_post), "Market day");
        AppTestSupport.clickText(publish.getWindow().getDecorView(), publish.getString(R.string.watch_ctrl_save_draft));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), publish.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save));
        AppTestSupport.waitFor(publish::isFinishing);
        // With only this draft saved, LitePal's first work bean is that draft. A path ending in
        // denoise.mp3 means the denoised file, not the raw recording, is the one kept.
        String kept = LitePal.where().findFirst(PodCastCreateWorkBean.class).getAudioPath();
        assertTrue(kept, kept.endsWith("denoise.mp3"));
    }

    @Test
    public void aDraftOpenedAgainIsPublishedIntoTheAlbumPickedThen() throws Exception {
        // A second album is published first so that the publish page offers another album to pick.
        Store.publishAudio(me.getUserId(), "Township Tales", "Mbare at dusk");
        // on Wi-Fi, so the upload asks nothing (a "Continue" off Wi-Fi holds for the rest of the run)
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        PodCastAudioEditMainActivity editor = record();
        AppTestSupport.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.text_audio_next));
        AppTestSupport.type(publish.findViewById(R.id.et_post), "Market day");
        AppTestSupport.tap(publish, R.id.rl_album);
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(AppTestSupport.topWindowView()).contains("Harare Mornings"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Harare Mornings");
        AppTestSupport.clickText(publish.getWindow().getDecorView(), publish.getString(R.string.watch_ctrl_save_draft));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), publish.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save));
        AppTestSupport.waitFor(publish::isFinishing);

        // the draft opened again, published into the other album
        PodCastCreatePublishActivity.startWithDraft(home, LitePal.where().findFirst(PodCastCreateWorkBean.class), null);
        PodCastCreatePublishActivity again = open(PodCastCreatePublishActivity.class);
        AppTestSupport.tap(again, R.id.rl_tag);
        PodCastTagSelectActivity tags = open(PodCastTagSelectActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tags).contains("Music"));
        AppTestSupport.clickText(tags.getWindow().getDecorView(), "Music");
        AppTestSupport.tap(tags, R.id.tv_start);
        AppTestSupport.tap(again, R.id.rl_album);
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(AppTestSupport.topWindowView()).contains("Township Tales"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Township Tales");
        // Tags are chosen again on the reopened page and a different album is picked, so the test
        // checks the album chosen now wins over the one saved in the draft.
        AppTestSupport.tap(again, R.id.tv_confirm);

        org.robolectric.android.controller.ActivityController<PodCastMyCreationsListActivity> creations = Robolectric.buildActivity(
                PodCastMyCreationsListActivity.class, AppTestSupport.waitForStart(PodCastMyCreationsListActivity.class)).setup();
        // Two episodes were published before this one, so a count of three means the upload
        // finished. Index 2 must name the album picked on reopening.
        AppTestSupport.waitFor(() -> Podcasts.episodesBy(me.getUserId()).size() == 3);
        assertEquals("Township Tales: Market day", Podcasts.episodesBy(me.getUserId()).get(2)[0]);
        creations.pause().stop().destroy();
    }

    @Test
    public void aSongFromThePhoneIsMergedAfterTheRecording() throws Exception {
        // A three-second song is made first so the file list can show it when the merge screen
        // asks for a file.
        songOnThePhone("Mbira.mp3", 3);
        PodCastAudioEditMainActivity editor = record();
        AppTestSupport.tap(editor, R.id.btn_merge);
        PodCastAudioEditMergeActivity merge = open(PodCastAudioEditMergeActivity.class);
        AppTestSupport.tap(merge, R.id.ll_add_file);
        PodCastAudioListActivity files = open(PodCastAudioListActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(files).contains("Mbira.mp3"));
        AppTestSupport.clickText(files.getWindow().getDecorView(), "Mbira.mp3");
        AppTestSupport.clickText(files.getWindow().getDecorView(), files.getString(R.string.text_audio_next));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(merge).contains("Mbira.mp3"));
        AppTestSupport.tap(merge, R.id.titleRightTv);
        // After merging, the editor's total length is the two recorded seconds plus the song's
        // three, 2 + 3 = 5, shown as 00:00:05.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(merge.getString(R.string.podcast_txt_audio_merging_successfully)));
        // two seconds of voice and three of the song
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(editor).contains("00:00:05"));
    }

    @Test
    public void aSongFromThePhoneIsMixedUnderTheRecordingAsBackgroundMusic() throws Exception {
        songOnThePhone("Mbira.mp3", 5);
        PodCastAudioEditMainActivity editor = record();
        // Mix goes straight to the file list, and the chosen song's name then shows in the editor
        // before Next runs the mix.
        AppTestSupport.tap(editor, R.id.btn_mix);
        PodCastAudioListActivity files = open(PodCastAudioListActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(files).contains("Mbira.mp3"));
        AppTestSupport.clickText(files.getWindow().getDecorView(), "Mbira.mp3");
        AppTestSupport.clickText(files.getWindow().getDecorView(), files.getString(R.string.text_audio_next));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(editor).contains("Mbira.mp3"));
        AppTestSupport.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.text_audio_next));
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(editor.getString(R.string.podcast_txt_audio_mix_successfully)));
        // A successful mix finishes the editor.
        assertTrue(editor.isFinishing());
    }

    /** A song of this many seconds in the phone's Music folder. */
    private static void songOnThePhone(String name, int seconds) throws Exception {
        // Creates the public Music directory if needed, since ffmpeg does not create parent
        // directories.
        java.io.File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Runs the host's ffmpeg to write a 440 Hz sine tone at 44100 Hz for the given seconds. -y
        // overwrites an existing file and -v error limits the output to errors.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds, new java.io.File(music, name).getPath())
                .redirectErrorStream(true).start();
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot stall the process; an exit code of 0 confirms the file was written.
        make.getInputStream().readAllBytes();
        assertEquals(0, make.waitFor());
    }

    /** Creative centre, Record: two seconds recorded, then Complete; returns the audio editor the publish page opens. */
    private PodCastAudioEditMainActivity record() throws Exception {
        AppTestSupport.tap(home, R.id.img_creative_center);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), home.getString(R.string.podcast_txt_record));
        PodCastRecordingActivity recording = open(PodCastRecordingActivity.class);
        // The same button starts and stops recording. The test waits for the timer to reach two
        // seconds between the two taps, which fixes the recording's length.
        AppTestSupport.tap(recording, R.id.iv_record_btn);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recording).contains("00:00:02"));
        AppTestSupport.tap(recording, R.id.iv_record_btn);
        AppTestSupport.tap(recording, R.id.iv_complete_btn);
        // Completing opens the publish page, which in turn opens the editor; each is built from
        // its start intent in that order.
        publish = open(PodCastCreatePublishActivity.class);
        return open(PodCastAudioEditMainActivity.class);
    }

    /**
     * Waits until the app starts an activity of this type, then builds it from that intent through
     * setup, so the screen is created, started and resumed.
     */
    private static <A extends Activity> A open(Class<A> type) throws Exception {
        Intent intent = AppTestSupport.waitForStart(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
