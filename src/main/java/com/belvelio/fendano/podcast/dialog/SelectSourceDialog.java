/*
 * Shows a bottom sheet for choosing where a podcast's audio comes from: drafts, the audio file
 * list, or a new recording. Callers set the target album with setAlbum before show, and the choice
 * handlers pass that static album to the next screen. Dismissing the sheet clears the album
 * together with BottomDialogBuilder.dialog. The int argument decides whether the draft entry
 * appears and which audio-list entry point the gallery choice uses.
 */
package com.belvelio.fendano.podcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.profile.audiofile.PodCastAudioListActivity;
import com.belvelio.fendano.podcast.profile.creations.PodCastUnpublishedDraftListActivity;
import com.belvelio.fendano.podcast.profile.record.PodCastRecordingActivity;

public class SelectSourceDialog {

    private static AlbumDetailsHeadBean album;

    /**
     * Null is ignored, so this cannot clear an album already set; only the dismiss listener does
     * that.
     */
    public static void setAlbum(AlbumDetailsHeadBean newAlbum) {
        if (newAlbum != null) {
            album = newAlbum;
        }
    }

    public static void show(Context context, int i) {
        // The sheet opens only when StatusBarUtil.isMeeting() returns true; otherwise a toast is
        // shown and nothing else happens.
        if (!StatusBarUtil.isMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        Dialog dialog = new BottomDialogBuilder(context)
                .setWidth(-1)
                .setLayoutRes(com.belvelio.fendano.podcast.R.layout.dialog_select_fro)
                .showDialog();


        // Only 1 shows the draft entry and view4; any other value hides both.
        if (i == 1) {
            dialog.findViewById(com.belvelio.fendano.podcast.R.id.tv_my_draft).setVisibility(View.VISIBLE);
            dialog.findViewById(com.belvelio.fendano.podcast.R.id.view4).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(com.belvelio.fendano.podcast.R.id.tv_my_draft).setVisibility(View.GONE);
            dialog.findViewById(com.belvelio.fendano.podcast.R.id.view4).setVisibility(View.GONE);
        }

        dialog.findViewById(com.belvelio.fendano.podcast.R.id.iv_art_close).setOnClickListener(v -> onCloseClick(dialog, v));

        dialog.findViewById(com.belvelio.fendano.podcast.R.id.tv_my_draft).setOnClickListener(v -> onDraftClick(dialog, context, v));

        dialog.findViewById(com.belvelio.fendano.podcast.R.id.tv_gallery).setOnClickListener(v -> onGalleryClick(dialog, i, context, v));

        dialog.findViewById(com.belvelio.fendano.podcast.R.id.tv_recording).setOnClickListener(v -> onRecordingClick(context, dialog, v));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BottomDialogBuilder.dialog = null;
                album = null;
            }
        });

    }




    private static void onCloseClick(Dialog dialog, View view) {
        dismissDialog(dialog);
    }

    private static void onDraftClick(Dialog dialog, Context context, View view) {
        dismissDialog(dialog);
        PodCastUnpublishedDraftListActivity.start(context,album);
    }

    private static void onGalleryClick(Dialog dialog, int i, Context context, View view) {
        dismissDialog(dialog);
        // Only 0 opens the list without an album; 1 and every other value pass the stored album.
        if (i == 0) {
            PodCastAudioListActivity.start(context);
        } else {
            PodCastAudioListActivity.start(context, album);
        }
    }

    private static void onRecordingClick(Context context, Dialog dialog, View view) {
        // The album is read before the dismissal that leads to its clearing.
        PodCastRecordingActivity.launch(context, album);
        dismissDialog(dialog);
    }

    private static void dismissDialog(Dialog dialog) {
        // Guards against a null dialog or one that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
