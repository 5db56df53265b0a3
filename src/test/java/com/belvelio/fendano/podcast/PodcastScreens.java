package com.belvelio.fendano.podcast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The podcast tests' ways in: the Discover tab's Podcasts entry, and what the system does for the player. */
public final class PodcastScreens {

    private PodcastScreens() {
    }

    /** Taps Podcasts on the Discover tab (a listener who has picked tags) and returns the podcast home once it lists this text. */
    public static PodCastMainActivity enterFromDiscover(String shown) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Podcasts"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Podcasts");
        PodCastMainActivity home = Robolectric.buildActivity(PodCastMainActivity.class,
                AppTestSupport.waitForStart(PodCastMainActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains(shown));
        return home;
    }

    /** Taps the home's first play button and returns the player it opens once the page shows this episode's name as its own: the player view
     *  it shows (one for every page, an earlier method's under Robolectric) may still bear the title it played last, before the page knows its episode. */
    public static PodCastPlayerDetailsActivity play(PodCastMainActivity home, String episode) throws Exception {
        AppTestSupport.tap(firstShown(home.getWindow().getDecorView(), R.id.img_play));
        PodCastPlayerDetailsActivity page = openPlayer();
        android.widget.TextView name = page.findViewById(R.id.tv_audio_name);
        AppTestSupport.waitFor(() -> episode.equals(name.getText().toString()));
        return page;
    }

    /** Opens the player the app started, its play service bound as the system would. */
    public static PodCastPlayerDetailsActivity openPlayer() throws Exception {
        Intent player = AppTestSupport.waitForStart(PodCastPlayerDetailsActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        PodCastAudioPlaySerVice service = Robolectric.buildService(PodCastAudioPlaySerVice.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PodCastAudioPlaySerVice.class),
                new ComponentName(app, PodCastAudioPlaySerVice.class), service.onBind(null));
        return Robolectric.buildActivity(PodCastPlayerDetailsActivity.class, player).setup().get();
    }

    /** The podcast notification the app posted last, as the notification shade shows it: its expanded view, in a window of its own. */
    public static View openNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Notification[] posted = new android.app.Notification[1];
        AppTestSupport.waitFor(() -> {
            for (android.app.Notification n : Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
                posted[0] = n.bigContentView != null ? n : posted[0];
            }
            return posted[0] != null;
        });
        android.app.Activity shade = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout frame = new android.widget.FrameLayout(shade);
        shade.setContentView(frame);
        frame.addView(posted[0].bigContentView.apply(app, frame));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return frame;
    }

    /** The texts shown under this view (e.g. one tab's page), top to bottom. */
    public static java.util.List<String> textsIn(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The page of the podcast tab of this type, once created. */
    public static <F extends androidx.fragment.app.Fragment> F page(PodCastMainActivity home, Class<F> type) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first shown view with this id under root (e.g. a list's first row's button). */
    public static View firstShown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
