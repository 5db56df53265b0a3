/*
 * Builds, without showing it, a long-duration Snackbar whose look is replaced by a custom layout
 * with a message and a detail link. The link opens the download screen and dismisses the bar; the
 * caller must call show().
 */
package com.belvelio.fendano.podcast.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.watch.R;
import com.belvelio.fendano.podcast.profile.download.PodCastDownloadActivity;
import com.google.android.material.snackbar.Snackbar;

public class DownloadSnackbar {

    public static Snackbar createDownloadSnackbar(String content, View parentLayout, Activity activity) {
        Snackbar snackbar = Snackbar.make(parentLayout, "", Snackbar.LENGTH_LONG);
        View view = activity.getLayoutInflater().inflate(R.layout.view_video_download_snackbar, null);

        TextView txtView = view.findViewById(R.id.tv_content);
        txtView.setText(content);
        view.findViewById(R.id.tv_detail).setOnClickListener(v -> onDetailClick(activity, snackbar, v));

        // The background is cleared and the custom view is inserted at index 0, ahead of the stock
        // message view, which holds only empty text, so the inflated layout's own styling is what
        // shows.
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.addView(view, 0);

        return snackbar;
    }

    private static void onDetailClick(Activity activity, Snackbar snackbar, View v) {
        PodCastDownloadActivity.start(activity);
        snackbar.dismiss();
    }
}
