/*
 * Shows the edit history of one comment as a vertical list. start puts the comment id into the
 * intent; initView sets up the title bar and list, then asks the view model to load history, and
 * observeViewModel sends the loaded list to the adapter. A placeholder view stays in the list
 * until rows arrive.
 */
package com.belvelio.fendano.podcast.home.play;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.home.bean.ViewEditHistoryBean;
import com.belvelio.fendano.podcast.home.play.adapter.PodCastViewEditHistoryAdapter;

import java.util.List;

public class PodCastViewEditHistoryActivity extends BasePodCastActivity<PodCastViewEditHistoryModel> {
    private RecyclerView recyclerView;
    private PodCastViewEditHistoryAdapter adapter;

    public static void start(Context context, String commentId) {
        Intent intent = new Intent(context, PodCastViewEditHistoryActivity.class);
        // The "commentId" key must match the one read back in initView.
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_view_edit_history;
    }

    @Override
    public void initView() {
        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.setTitle(StringUtils2.getString(R.string.podcast_title_txt_view_edit_history));
        // The left view is made visible before initBack, so the title bar shows a back control.
        titleBar.leftView.setVisibility(View.VISIBLE);
        titleBar.initBack();

        recyclerView = findViewById(R.id.history_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PodCastViewEditHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // The placeholder is set after the adapter is attached, so an empty list shows it right
        // away.
        adapter.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.view_placeholder_figure, null));
        String commentId = getIntent().getStringExtra("commentId");
        // When StringUtils2 reports the id as empty, no request is sent and only the placeholder
        // shows.
        if (StringUtils2.isNotEmpty(commentId)) {
            viewModel.loadHistory(commentId);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The observer is bound to this activity's lifecycle, so results that arrive after it is
        // destroyed are not delivered.
        viewModel.getHistoryLiveData().observe(this, this::showHistory);
    }

    private void showHistory(List<ViewEditHistoryBean> historyBeans) {
        // An empty result leaves the adapter as it was, so the placeholder or earlier rows stay on
        // screen.
        if (historyBeans.size() > 0) {
            adapter.setNewData(historyBeans);
        }
    }
}
