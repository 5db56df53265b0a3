/*
 * A full-window activity backed by PodCastReplyViewModel: onCreate stretches the window to match
 * its parent, gives the status bar the transparent colour, then calls initViews.
 */
package com.belvelio.fendano.podcast.home.play;

import android.os.Bundle;
import android.view.ViewGroup;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.fendano.podcast.R;

public class PodCastReplyListActivity extends AbsLifecycleActivity<PodCastReplyViewModel> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity全屏显示
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent));
        initViews();
    }

    private void initViews() {

    }


}
