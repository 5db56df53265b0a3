/*
 * Shows the post screen from the fragment_post_index layout and, once initData has run, opens
 * PrivacyActivity when the tv_post view is tapped.
 */
package com.belvelio.sasa.post.business;

import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.setting.PrivacyActivity;

public class PostFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_index;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setupClickListeners();
    }

    public void setupClickListeners() {
        // The method reference sends each tap on tv_post to onPostClick, which is the fragment's
        // only navigation path here.
        findView(R.id.tv_post).setOnClickListener(this::onPostClick);
    }

    private void onPostClick(View view){
        openActivity(PrivacyActivity.class);
    }
}
