/*
 * Shows the edit history of one item. start passes its id as an extra, setupViews requests the
 * history through PostIndexViewModel.loadEditHistory, and the observed list feeds a
 * PostEditHistoryAdapter.
 */
package com.belvelio.sasa.post.business.moment;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostEditHistoryAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.PostEditHistoryBean;

import hubert.guide.util.ScreenUtils;

import java.util.List;

public class PostViewEditHistoryActivity extends BasePostActivity<PostIndexViewModel> {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PostEditHistoryAdapter adapter;
    private LinearLayoutManager layoutManager;

    private String historyId;

    @Override
    public void setupViews() {

        setTitleText(StringUtils2.getString(R.string.podcast_dialog_text_edit_history));
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is disabled; the history is loaded once, during setup.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = findViewById(R.id.rv_moments);
        // A missing extra yields null, which is sent unchanged as the request id.
        historyId = getIntent().getStringExtra("id");

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        viewModel.loadEditHistory(historyId);
    }

    @Override
    public int getLayoutId() {
        // Reuses the post-list fragment layout, which supplies swipe_refresh_layout and
        // rv_moments.
        return R.layout.fragment_post_list;
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getEditHistory().observe(this, this::showHistory);
    }

    private void showHistory(List<PostEditHistoryBean> list) {
        // The adapter is created on the first delivered list, and later lists replace its data.
        if(adapter == null) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // Sizes scale with screen width using integer division: at 1080 px wide, coverHeight
            // is 1080*16/9 = 1920 and contentLength is 1080*3/4 = 810.
            int coverHeight = screenWidth * 16 / 9;
            int contentLength = screenWidth * 3 / 4;
            adapter = new PostEditHistoryAdapter(list, screenWidth, coverHeight, contentLength, null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
    }

    public static void start(Context context, String id) {
        Intent starter = new Intent(context, PostViewEditHistoryActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }
}
