package com.belvelio.sasa.post.business.view.audio;

import android.view.View;

/*
 * 事件 重复点击
 *
 * 只允许 1秒 点击一次 ，1秒后 继续点击
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private long minClickInterval = 1000; // 点击间隔，默认为1秒以上

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Accepts only clicks more than 1000 ms after the last accepted one. Rejected clicks do
        // not move the window, and the first click always passes.
        if (currentTime - lastClickTime > minClickInterval) {
            onClickAccepted(v); // 接受点击事件, 后续 交给 子类处理， 用户只处理 子类回调即可
            lastClickTime = currentTime;
        } else {
            onRapidClick(v); // 拒绝点击事件  如果 需要
        }
    }

    /**
     * 点击接受  后回调
     */
    protected abstract void onClickAccepted(View v);


    /**
     * 点击太快触发回调
     */
    protected abstract void onRapidClick(View v);
}
