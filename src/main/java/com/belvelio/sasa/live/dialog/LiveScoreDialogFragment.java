/*
 * Full-width star-rating sheet anchored to the bottom, with a single confirm button. The chosen
 * ScaleRatingBar rating is truncated to an int and handed to an optional StarReviewsListener, and
 * then the dialog closes. The prompt text from the "content" argument is shown in the view with id
 * tv_see_more_name. StarReviewsListener is declared here and is reused by
 * LiveScoreDialogCenteredFragment.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.willy.ratingbar.ScaleRatingBar;

public class LiveScoreDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private ScaleRatingBar ratingBar;
    /**
     * The confirm button, wired to onClick in onActivityCreated.
     */
    private TextView onButton;
    private StarReviewsListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.live_score_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ratingBar = (ScaleRatingBar) findView(R.id.simpleRatingBar);
        onButton = (TextView) findView(R.id.tv_ok);
        onButton.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        String content = bundle.getString("content");

        TextView contentView = (TextView) findView(R.id.tv_see_more_name);
        contentView.setText(content);
    }

    /**
     * Receives the confirmed rating as a whole number of stars.
     */
    public interface StarReviewsListener {
        void onStarReviewsClick(int mScore);
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The cast drops any fraction, so 4.5 stars reports 4.
            int mScore = (int) ratingBar.getRating();
            // Without a listener the rating is discarded, but the dialog still closes.
            if (listener != null) {
                listener.onStarReviewsClick(mScore);
            }
            this.dismiss();
        }
    }

    public void setLifecycleListener(StarReviewsListener listener) {
        this.listener = listener;
    }
}
