/*
 * Shows the posts for one topic. The label name and id arrive as Intent extras from start. The
 * name becomes the "#"-prefixed title, and the id is handed to a PostListFragment that fills the
 * page.
 */
package com.belvelio.sasa.post.business.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;

public class PostTopicMomentsActivity extends BasePostActivity<PostIndexViewModel> {

    private Fragment fragment;
    private String labelName;
    private String labelId;

    /**
     * Both extras are read back in setupViews under the same keys.
     */
    public static void start(Context context, String labelName, String labelId) {
        Intent starter = new Intent(context, PostTopicMomentsActivity.class);
        starter.putExtra("labelName", labelName);
        starter.putExtra("labelId", labelId);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_topic_moments;
    }

    @Override
    public void setupViews() {
        labelName = getIntent().getStringExtra("labelName");
        labelId = getIntent().getStringExtra("labelId");

        titleBar.rightView.setVisibility(View.GONE);
        titleBar.setTitle("#" + labelName);
        // The fragment is created at most once per activity instance, and never after the activity
        // is destroyed.
        if(fragment == null && !isActivityDestroyed()) {
            fragment = new PostListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("labelId", labelId);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out anything already placed in ll_fragment.
            fragmentTransaction.replace(R.id.ll_fragment, fragment);

            try {
                // commitAllowingStateLoss lets the commit proceed even after state has been saved;
                // any exception is only printed, which leaves the page without the list.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        doNothing();

    }


    @Override
    public void onClick(View v) {
        beforeClick();
        viewId = v.getId();
        // Back on the title's left view finishes the activity unless the base class intercepts it.
        if (viewId == com.belvelio.sasa.common.R.id.titleLeftTv) {//左侧返回
            if (!isBackIntercepted()) {
                finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

    }

    private void doNothing(){

    }
}
