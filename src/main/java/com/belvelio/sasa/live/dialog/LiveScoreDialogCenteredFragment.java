/*
 * Centered star-rating dialog. The user picks a rating on a ScaleRatingBar and confirms, and the
 * rating is passed as a whole number to an optional StarReviewsListener declared in
 * LiveScoreDialogFragment. A prompt text comes from the "content" argument. Unlike the bottom
 * variant it has a cancel button, and it forwards every dismissal to an optional OnDismissListener
 * held in dismissListener.
 */
package com.belvelio.sasa.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.willy.ratingbar.ScaleRatingBar;

public class LiveScoreDialogCenteredFragment extends AbsDialogFragment implements View.OnClickListener{

    private ScaleRatingBar ratingBar;
    private LiveScoreDialogFragment.StarReviewsListener listener;
    /**
     * Optional listener, called from onDismiss after the superclass has handled the dismissal.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    protected int getLayoutId() {
        return R.layout.live_score_dialog_centered;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog_centered;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ratingBar = (ScaleRatingBar) findView(R.id.simpleRatingBar);
        // Buttons are wired before the argument check, so they work even without arguments.
        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);


        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        String content = bundle.getString("content");

        TextView contentView = (TextView) findView(R.id.tv_content);
        contentView.setText(content);
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            // getRating returns a float and the cast truncates it, so 3.5 stars reports 3.
            int mScore = (int) ratingBar.getRating();
            // Without a listener the score is discarded, but the dialog still closes.
            if (listener != null) {
                listener.onStarReviewsClick(mScore);
            }
            this.dismiss();

        } else if (id == R.id.tv_cancel) {
            // Cancel reports no score. dismissListener still fires through onDismiss.
            this.dismiss();
        }
    }

    public void setLifecycleListener(LiveScoreDialogFragment.StarReviewsListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the listener; the call to it happens in onDismiss below.
     */
    public void setOnDismissListener (DialogInterface.OnDismissListener listener) { this.dismissListener = listener;}

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
