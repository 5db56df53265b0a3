/*
 * Shows a search box and the saved search history as selectable labels, and either submitting text
 * or tapping a label opens WatchSearchResultListActivity with that text and then closes this
 * screen. History is stored in WatchSp as JSON and is read once in initViews into searchHistory.
 * Each search moves its term to the front of that list before a trimmed copy is written back. Both
 * callbacks use searchHistory, and the listeners that trigger them are registered in initViews, so
 * it is loaded before either can run.
 */
package com.belvelio.sasa.watch.business.search;

import android.widget.TextView;

import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.view.WatchSimpleSearchView;
import com.belvelio.sasa.watch.view.WatchSuperSearchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WatchSearchActivity extends BaseWatchActivity<WatchSearchViewModel> {


    private WatchSimpleSearchView searchView;
    private LabelsView labelsView;
    /**
     * Newest first and in the same order as the labels, so a label position is also an index into
     * this list.
     */
    private List<String> searchHistory;


    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_search;
    }

    @Override
    public void initViews() {

        searchView = findViewById(com.belvelio.sasa.post.R.id.searchLayout);
        labelsView = findViewById(R.id.labelsView);
        // The listener fires on both selection and deselection, and only selections are acted on.
        labelsView.setOnLabelSelectChangeListener((labelsView, data, isSelect, position) -> onLabelSelectChanged(labelsView, data, isSelect, position));
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        labelsView.setMinSelect(0);

        initSearchView();

        // search history is stored as a JSON array of strings
        searchHistory = new Gson().fromJson(WatchSp.getInstance().getSearchRecords(), new TypeToken<List<String>>() {
        }.getType());
        // Gson yields null when nothing has been stored yet, so history then starts empty.
        if (searchHistory == null)
            searchHistory = new ArrayList<>();

        // Labels are built from this same list, which keeps label positions aligned with
        // searchHistory indexes.
        labelsView.setLabels(searchHistory);

    }


    private void onLabelSelectChanged(TextView labelsView, Object data, boolean isSelect, int position) {
        if (isSelect) {
            String searchText = (String) data;
            WatchSearchResultListActivity.startWithType(context, false, 0, searchText, null);
            // Moves the tapped term to the front by its position; for example, tapping index 2 of
            // [a, b, c] gives [c, a, b].
            searchHistory.remove(position);
            searchHistory.add(0, searchText);
            // With more than six entries only the first five are saved, while six or fewer are
            // saved in full.
            WatchSp.getInstance().setSearchRecords(new Gson().toJson(searchHistory.size() > 6 ? searchHistory.subList(0, 5) : searchHistory));
            finish();
        }
    }

    private void initSearchView() {

        searchView.setSearchHint(getString(com.belvelio.sasa.post.R.string.common_ctrl_search));
        searchView.setOnSearchListener(new WatchSuperSearchView.SearchListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSearch(String value) {
            }

            @Override
            public void onSubmit(String value) {
                // Null or empty input starts no search and leaves history unchanged.
                if (value == null || value.length() <= 0)
                    return;
                WatchSearchResultListActivity.startWithType(context, false, 0, value, null);
                // finish() only schedules the close, so the history update below still runs.
                finish();

                for (String label : searchHistory) {
                    if (label.equals(value)) {
                        // The loop breaks right after removing, so the iterator is never advanced
                        // after the change and no ConcurrentModificationException is thrown.
                        searchHistory.remove(value);
                        break;
                    }
                }
                searchHistory.add(0, value);
                // Caps saved history at six: with six stored and a new term added the list holds
                // seven, and the oldest is dropped.
                WatchSp.getInstance().setSearchRecords(new Gson().toJson(searchHistory.size() > 6 ? searchHistory.subList(0, 6) : searchHistory));
            }

            @Override
            public void onFilterClick(String value) {

                // Shows a fixed toast only; no filtering is applied here.
                ToastUtil.showCustomToastText("筛选图标");

            }

            @Override
            public void onFocusChange2(boolean isFocuesd) {

            }
        });

    }


}
