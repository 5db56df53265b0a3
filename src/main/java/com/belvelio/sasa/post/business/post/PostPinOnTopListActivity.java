/*
 * Shows the posts that are pinned to the top, in a full-window screen. start puts a
 * TopMomentBeanList into the intent; initView reads it back, passes it to a PostListFragment in
 * top-list mode, and builds a header that includes the number of pinned posts. The cancel button
 * closes the screen.
 */
package com.belvelio.sasa.post.business.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.ReplyListLiveData;
import com.belvelio.sasa.post.business.bean.TopMomentBeanList;
import com.belvelio.sasa.post.business.moment.PostListFragment;

public class PostPinOnTopListActivity extends AbsLifecycleActivity<PostReplyListViewModel> {

    private TextView nameView;

    private Fragment listFragment;

    private TopMomentBeanList topMomentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_pin_top_list);
        // Makes the window fill the screen, and the status bar is set to transparent.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.transparent));
        initView();
    }

    public static void start(Context context, TopMomentBeanList topList) {
        Intent intent = new Intent(context, PostPinOnTopListActivity.class);
        // The extra key has to match the one initView reads, and the list has to be Serializable
        // for putExtra to take it.
        intent.putExtra("topMomentBeanList", topList);
        context.startActivity(intent);
    }

    public void initView() {
        topMomentList = (TopMomentBeanList) this.getIntent().getSerializableExtra("topMomentBeanList");
        // The fragment is added only once, and never while the activity is finishing.
        if (listFragment == null && !isActivityFinishing()) {
            listFragment = new PostListFragment();
            Bundle args = new Bundle();
            args.putBoolean("isTopList", true);
            args.putSerializable("topMomentBeanList", topMomentList);
            listFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_fragment, listFragment);
            try {
                // Commits even after the state has been saved; any exception is only printed, so
                // the screen can open without its list.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshList(false);
        findViewById(R.id.tv_cancel).setOnClickListener(this);


        nameView = findViewById(R.id.tv_name);
        // With no posts the count stays "", so the two strings are joined directly; with 3 posts
        // it becomes " 3 ", which places the number between them.
        String count = "";
        if (topMomentList != null && topMomentList.getMomentBeanList() != null && topMomentList.getMomentBeanList().size() > 0) {
            count = " " + topMomentList.getMomentBeanList().size() + " ";
        }
        String text = StringUtils2.getString(R.string.post_txt_you_can_only_pin) + count + StringUtils2.getString(R.string.post_txt_posts_at_a_time);
        nameView.setText(text);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            // Finishes only when isClickBlocked allows it, which stops repeated taps from acting
            // twice.
            if (!isClickBlocked()) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getReplyListLiveData().observe(this, PostPinOnTopListActivity::onReplyListChanged);
    }

    private static void onReplyListChanged(ReplyListLiveData replyListLiveData) {

    }


    private void refreshList(boolean scrollToActivePos) {

    }


}
