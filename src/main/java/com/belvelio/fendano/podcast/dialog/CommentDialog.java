/*
 * Shows a bottom action sheet for one podcast comment and turns each choice into an app-wide event
 * or a screen launch. collectCommentInfo resolves the chosen comment by type and position into an
 * array of id, user id, text and action. Edit, delete and hide post that array on the same LiveBus
 * key, and the action string tells them apart; view history opens the edit-history screen with the
 * id alone. The static fields hold the last resolved values and are cleared, along with
 * BottomDialogBuilder.dialog, when the sheet is dismissed.
 */
package com.belvelio.fendano.podcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentBean;
import com.belvelio.fendano.podcast.home.play.PodCastViewEditHistoryActivity;

import java.util.List;

public class CommentDialog {
    /**
     * Shared by every show call; written only by collectCommentInfo and reset to null on dismiss.
     */
    private static String commentId;
    private static String userId;
    private static String commentText;

    public static void show(Context context, List<PodCastCommentBean> beans, int parentPosition, int position, View itemView, int type, boolean isMe) {
        final Dialog dialog = new BottomDialogBuilder(context)
                .setWidth(-1)
                .setLayoutRes(R.layout.dialog_select_comments_item)
                .showDialog();

        // Owners see edit and delete; others see hide instead. Listeners are still attached to all
        // four entries, but GONE views cannot be tapped.
        if (!isMe) {
            dialog.findViewById(R.id.tv_comments_edits).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_comments_delete).setVisibility(View.GONE);
            dialog.findViewById(R.id.view3).setVisibility(View.GONE);
            dialog.findViewById(R.id.view4).setVisibility(View.GONE);

        } else {
            dialog.findViewById(R.id.tv_view_hide).setVisibility(View.GONE);
            dialog.findViewById(R.id.view2).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.tv_comments_edits).setOnClickListener(v -> onEditClick(dialog, beans, parentPosition, position, type, itemView, v));

        dialog.findViewById(R.id.tv_comments_delete).setOnClickListener(v -> onDeleteClick(dialog, beans, parentPosition, position, type, v));

        dialog.findViewById(R.id.tv_view_edit_history).setOnClickListener(v -> onViewHistoryClick(dialog, beans, parentPosition, position, type, context, v));

        dialog.findViewById(R.id.tv_view_hide).setOnClickListener(v -> onHideClick(dialog, beans, parentPosition, position, type, v));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BottomDialogBuilder.dialog = null;
                commentId = null;
                userId = null;
                commentText = null;
            }
        });
    }

    private static void onEditClick(Dialog dialog, List<PodCastCommentBean> beans, int parentPosition, int position, int type, View itemView, View v) {
        dismissDialog(dialog);
        // The edit request is posted first, and the comment's item view follows on a separate key.
        LiveBus.getInstance().post("pod_cast_comment_delete_an_update_by_app", collectCommentInfo(beans, parentPosition, position, type, "edits"));
        LiveBus.getInstance().post("pod_cast_comment_item_view", itemView);
    }

    private static void onDeleteClick(Dialog dialog, List<PodCastCommentBean> beans, int parentPosition, int position, int type, View v) {
        dismissDialog(dialog);
        LiveBus.getInstance().post("pod_cast_comment_delete_an_update_by_app", collectCommentInfo(beans, parentPosition, position, type, "delete"));
    }

    private static void onViewHistoryClick(Dialog dialog, List<PodCastCommentBean> beans, int parentPosition, int position, int type, Context context, View v) {
        dismissDialog(dialog);
        // Index 0 is the comment id; the user id, text and empty action are discarded.
        PodCastViewEditHistoryActivity.start(context, collectCommentInfo(beans, parentPosition, position, type, "")[0]);
    }

    private static void onHideClick(Dialog dialog, List<PodCastCommentBean> beans, int parentPosition, int position, int type, View v) {
        dismissDialog(dialog);
        LiveBus.getInstance().post("pod_cast_comment_delete_an_update_by_app", collectCommentInfo(beans, parentPosition, position, type, "hide"));
    }

    /**
     * Type 1 reads the top-level comment at parentPosition, and type 2 reads its reply at position
     * in getChildren(). Any other type leaves the fields as they were, so the array repeats the
     * last values, or nulls after a dismissal. The result is a new array, so clearing the fields
     * later does not alter what was posted.
     */
    private static String[] collectCommentInfo(List<PodCastCommentBean> beans, int parentPosition, int position, int type, String action) {
        switch (type) {
            case 1:
                commentId = beans.get(parentPosition).getId();
                userId = beans.get(parentPosition).getFendanoUserId();
                commentText = beans.get(parentPosition).getComment();
                break;
            case 2:
                commentId = beans.get(parentPosition).getChildren().get(position).getId();
                userId = beans.get(parentPosition).getChildren().get(position).getFendanoUserId();
                commentText = beans.get(parentPosition).getChildren().get(position).getComment();
                break;
        }

        return new String[]{commentId, userId, commentText, action};
    }

    private static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
