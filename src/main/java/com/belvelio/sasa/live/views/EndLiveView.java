/*
 * Shows the end-of-live overlay with a short countdown for the anchor. startCountDown needs
 * initViews to have found the views first; it reveals the overlay and runs a one-second
 * main-thread timer that fills a circular progress ring. On the fourth tick the listener is told
 * the countdown finished, LiveUploadToCircleActivity is opened with the post and stream details,
 * and the view is dismissed. Tapping cancel disposes the timer, hides the overlay and reports
 * onCancelled, so no later tick opens the upload screen.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorViewModel;
import com.belvelio.sasa.live.activtiy.LiveUploadToCircleActivity;
import com.belvelio.sasa.live.base.DefaultLiveView;
import com.belvelio.sasa.live.custom.CircularProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class EndLiveView extends DefaultLiveView<LiveAnchorViewModel> implements View.OnClickListener {
    /**
     * The running countdown subscription; it is null before the first start and after
     * stopCountDown.
     */
    private Disposable countDownDisposable;
    /**
     * Ticks counted in the current countdown, reset to 0 each time an anchor countdown starts.
     */
    private int elapsedSeconds;
    private View rootView;
    private LinearLayout contentLayout;
    private CircularProgressView progressView;
    private TextView cancelText;
    private ImageView endIcon;

    private boolean anchorMode;
    private EndLiveListener listener;

    public EndLiveView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_end;
    }

    @Override
    public void initViews() {
        initViewModel();
        endIcon = (ImageView) findView(R.id.iv_live_end);
        rootView = findView(R.id.clt_user_root);
        cancelText = (TextView) findView(R.id.tv_cancel_end);
        progressView = (CircularProgressView) findView(R.id.circularProgressView);
        contentLayout = (LinearLayout) findView(R.id.lly_live_end);

        cancelText.setOnClickListener(this);
    }


    public void startCountDown(String role, PostMomentBean postBean, String streamId, String pullUrl, int sourceEntry) {
        // Only "audience" and "anchor" are recognised. An audience role just clears anchorMode and
        // starts no timer, and any other value changes nothing.
        if (TextUtils.equals(role, "audience")) {
            anchorMode = false;
        } else if (TextUtils.equals(role, "anchor")) {
            anchorMode = true;
            elapsedSeconds = 0;
            rootView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            progressView.setProgWidth(5);
            progressView.setBackColor(R.color.color_black_50);
            progressView.setProgColor(R.color.white);
            // A still-running timer is disposed first, so two subscriptions never drive the same
            // counter.
            if (countDownDisposable != null && !countDownDisposable.isDisposed())
                countDownDisposable.dispose();
            // The first tick comes after 1 second and the next ones every second, all on the main
            // thread so views can be touched. take(4) stops it after four ticks, about 4 seconds
            // after the start.
            countDownDisposable = Observable.interval(1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .take(4)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            elapsedSeconds++;
                            Log.i("devuser", "accept: aLong" + aLong);
                            int remainingSeconds = 4 - elapsedSeconds;
                            // Remaining reaches 1 on the third tick, when elapsedSeconds is 3, so
                            // the end icon appears one tick before the end.
                            if (remainingSeconds == 1) {
                                endIcon.setVisibility(View.VISIBLE);
                            }
                            // With integer division, progress goes 33, 66 and 100 over the first
                            // three ticks.
                            progressView.setProgress(elapsedSeconds * 100 / 3);
                            // The fourth and last tick ends the countdown. The upload screen opens
                            // only in anchor mode, after the listener has been told.
                            if (elapsedSeconds == 4) {
                                if (anchorMode) {
                                    listener.onCountDownFinished();
                                    LiveUploadToCircleActivity.start(context, postBean, streamId, pullUrl, sourceEntry);
                                }
                                dismiss();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("Observable.interval", throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel_end) {
            stopCountDown();
            rootView.setVisibility(View.GONE);
            listener.onCancelled();
        }
    }

    public void stopCountDown() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    public void setListener(EndLiveListener listener) {
        this.listener = listener;
    }

    public interface EndLiveListener {
        void onCountDownFinished();

        void onCancelled();
    }

}
