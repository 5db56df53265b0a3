/*
 * Shows a three-second start countdown over the live screen. initViews styles a circular progress
 * ring and at once starts a one-second main-thread timer that counts the text down and fills the
 * ring. On the fourth tick the countdown layout is hidden and the listener's onFinish is called.
 * The cancel text only reports onCancel; stopping the timer is left to disposeCountDown.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.custom.CircularProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class StartCountDownView extends BaseView {
    private Disposable countDownDisposable;
    /**
     * Counts the ticks received so far, 1 to 4 while the timer runs.
     */
    private int elapsedSeconds;
    private RelativeLayout countDownLayout;
    private CircularProgressView progressView;
    private TextView cancelText;
    private TextView countDownText;

    private CountDownListener listener;

    public StartCountDownView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_count_down;
    }

    @Override
    public void initViews() {
        progressView = (CircularProgressView) findView(R.id.circularProgressView);
        countDownLayout = (RelativeLayout) findView(R.id.rl_relativeLayout);
        cancelText = (TextView) findView(R.id.tv_cancel);
        countDownText = (TextView) findView(R.id.tv_time);

        progressView.setProgWidth(5);
        progressView.setBackColor(R.color.color_black_50);
        progressView.setProgColor(R.color.white);

        // The timer starts as soon as the views are built, so setListener must be called before
        // the fourth tick, about 4 seconds later.
        countDownDisposable = Observable.interval(1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(4)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        elapsedSeconds++;
                        Log.i("devuser", "accept: aLong" + aLong);
                        // Ticks 1 to 4 show 3, 2, 1 and then 0 just before the layout is hidden.
                        // Over the first three ticks the ring reads 33, 66 and 100.
                        int remainingSeconds = 4 - elapsedSeconds;
                        countDownText.setText(remainingSeconds + "");
                        progressView.setProgress(elapsedSeconds * 100 / 3);
                        // 第四次计数后结束倒计时
                        if (elapsedSeconds == 4) {
                            countDownLayout.setVisibility(View.GONE);
                            listener.onFinish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("Observable.interval", throwable.getMessage());
                    }
                });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not dispose the timer; that happens only through disposeCountDown.
                listener.onCancel();
            }
        });

    }

    public void disposeCountDown() {
        Log.i("devuser", "disTipCountDown: 销毁计时器");
        // Does nothing if the timer was never created. The field is not cleared, so repeated calls
        // dispose the same subscription again.
        if (countDownDisposable != null)
            countDownDisposable.dispose();
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onCancel();

        void onFinish();
    }
}
