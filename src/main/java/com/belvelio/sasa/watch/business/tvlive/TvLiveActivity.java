/*
 * Shows live TV channels as plain text rows and pages through them. The view model loads a page
 * number, and its LiveData delivers that page to the observer, which appends rows and records
 * whether another page exists. Reaching the bottom requests page + 1 only while hasNextPage is
 * set. The flag is cleared before each request, so repeated scroll callbacks cannot ask again
 * until the next answer sets it.
 */
package com.belvelio.sasa.watch.business.tvlive;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.lib.VideoTypeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Live TV (/tvLive/activity/TvLiveActivity, from the watch home): the channels on air
 * (/live-agora/channel/page), a page of names at a time; the next page loads at the list's end.
 */
public class TvLiveActivity extends BaseWatchActivity<VideoTypeViewModel> {

    /**
     * The adapter is backed by this list, so rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    private final List<String> channels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * Page 0 is the first load: its answer replaces all rows, and each later page appends.
     */
    private int page;
    private boolean hasNextPage;

    @Override
    public int getLayoutId() {
        return R.layout.watch_activity_tv_live;
    }

    @Override
    public void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.init();
        titleBar.setLeftButton("").setOnClickListener(v -> finish());
        titleBar.setTitleText(getString(R.string.watch_txt_tv_live_title));
        emptyView = findViewById(R.id.tv_empty);
        ListView list = findViewById(R.id.lv_channels);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channels);
        list.setAdapter(adapter);
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int state) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // total > 0 keeps an empty list from triggering a load, and first + visible >=
                // total means the last row is on screen, for example 8 + 12 >= 20.
                if (hasNextPage && total > 0 && first + visible >= total) {
                    hasNextPage = false;
                    viewModel.loadLiveTvPage(++page);
                }
            }
        });
        viewModel.getLiveTvLiveData().observe(this, bean -> {
            if (page == 0) {
                channels.clear();
            }
            // A null answer or list leaves hasNextPage false, because it was cleared before the
            // request, so paging stops there.
            if (bean != null && bean.getList() != null) {
                for (Object c : bean.getList()) {
                    // Each entry is read as a map with "name" and "title" keys.
                    Map<?, ?> channel = (Map<?, ?>) c;
                    Object title = channel.get("title");
                    // With name "News" and title "Evening" the row reads "News: Evening"; an empty
                    // or missing title leaves just the name, and a missing name shows as "null".
                    channels.add(title == null || String.valueOf(title).isEmpty() ? String.valueOf(channel.get("name"))
                            : channel.get("name") + ": " + title);
                }
                hasNextPage = bean.isHasNextPage();
            }
            adapter.notifyDataSetChanged();
            // The empty view is updated after every answer, including a null one.
            emptyView.setVisibility(channels.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        });
        viewModel.loadLiveTvPage(page);
    }
}
