/*
 * Builds a long-duration Snackbar whose own message is blank and whose transparent layout instead
 * shows an inflated custom view with the given text and a detail link; tapping the link opens
 * MyDownLoadActivity and then dismisses the snackbar.
 */
package com.belvelio.sasa.watch.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.profile.download.MyDownLoadActivity;
import com.google.android.material.snackbar.Snackbar;

public class VideoDownloadSnackbar {

    public static Snackbar showSnackbar(String content, View anchor, Activity activity) {
        // The returned snackbar is not shown here, so the caller must call show() on it.
        Snackbar snackbar = Snackbar.make(anchor, "", Snackbar.LENGTH_LONG);
        View contentView = activity.getLayoutInflater().inflate(R.layout.view_video_download_snackbar, null);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        tvContent.setText(content);
        contentView.findViewById(R.id.tv_detail).setOnClickListener(view -> onDetailClicked(activity, snackbar, view));
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Index 0 places the custom view ahead of the snackbar layout's existing children.
        snackbarLayout.addView(contentView, 0);
        return snackbar;
    }

    private static void onDetailClicked(Activity activity, Snackbar snackbar, View view) {
        MyDownLoadActivity.start(activity);
        snackbar.dismiss();
    }

}
