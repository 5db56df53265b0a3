/*
 * Shows an AlbumSubTabFragment inside the frame of activity_watch_my_sub and adds no logic of its
 * own.
 */
package com.belvelio.sasa.watch.business.profile;

import android.os.Bundle;

import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.business.sub.AlbumSubTabFragment;

public class WatchMySubActivity extends BaseWatchActivity<BaseWatchViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_my_sub;
    }

    @Override
    public void initViews() {
        // replace swaps out whatever the frame holds, so each run of onCreate, including a
        // recreation, commits a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new AlbumSubTabFragment()).commit();
    }
}
