/*
 * Lets the user pick a theme from a paged list or type one, then saves it and closes. setupViews
 * requests the first page with an empty keyword, each edit to the search box requests page one
 * again with the trimmed text, and load-more asks for the next page with the last keyword. Results
 * arrive through the view model's theme list LiveData, whose observer creates the adapter on first
 * use and then appends or replaces rows. Save sends the first checked theme, or else the typed
 * text, to the view model and PrefsStore, and the save LiveData then finishes the activity.
 */
package com.belvelio.sasa.post.business.select;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.LiveSelectThemAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.SelectThemBean;
import com.belvelio.sasa.post.business.bean.SelectThemeLiveData;
import com.belvelio.sasa.post.business.post.PostFeelingViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectThemListActivity extends BasePostActivity<PostFeelingViewModel> {
    private EditText searchEditText;
    private SmartRefreshLayout refreshLayout;
    private LiveSelectThemAdapter adapter;

    /**
     * Holds only the most recent result page, not the adapter's whole list. The save button scans
     * the adapter's list when the adapter exists.
     */
    List<SelectThemBean> themes = new ArrayList<>();
    private List<SelectThemBean> themeCache = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Theme list type from the intent, 0 if absent; sent with every list request and every save.
     */
    private int type;
    /**
     * Trimmed search text; null until the first edit, so a load-more before typing sends null
     * while the first page used the empty string.
     */
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_them_list;
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SelectThemListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void setupViews() {

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));

        titleBar2 = findViewById(R.id.titleBar);
        titleBar2.setTitle(StringUtils2.getString(R.string.post_txt_live_choose_theme));
        titleBar2.setLeftText("").setOnClickListener(this);
        titleBar2.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Log.i("dbg", "onClick: 保存接口");
                // Scans the adapter's whole list when it exists, else the last page; only the
                // first checked theme is saved, and the handler returns right after.
                List<SelectThemBean> shown = adapter != null ? adapter.getThemes() : themes;
                for (int i = 0; i < shown.size(); i++) {
                    if (shown.get(i).getBoolean()) {
                        viewModel.saveTheme(shown.get(i).getTheme(), type);
                        PrefsStore.getInstance().putString("liveSelectThem", shown.get(i).getTheme());
                        return;
                    }
                }
                // With nothing checked the untrimmed box text is saved; an empty box only shows a
                // hint toast and the screen stays open.
                String strEdit = searchEditText.getText().toString();
                if (TextUtils.isEmpty(strEdit)) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_select_live_theme));
                } else {
                    PrefsStore.getInstance().putString("liveSelectThem", strEdit);
                    viewModel.saveTheme(strEdit, type);
                }

            }
        });

        Intent intent = getIntent();
        if (null != intent) {
            type = intent.getIntExtra("type", 0);
        }
        // The first request runs before searchEditText and recyclerView are assigned below;
        // updateThemes uses recyclerView, so this relies on the result arriving after setupViews
        // returns.
        searchThemes("", false);
        searchEditText = findViewById(R.id.et_search);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String strEdit = charSequence.toString().trim();
                keyword = strEdit;
                searchThemes(keyword, false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Applies ScreenUtil's limit of 20 and its name filter to the search box.
        ScreenUtil.setMaxLengthAndNameFilter(searchEditText, 20);

    }

    private void onLoadMore(RefreshLayout layout) {
        searchThemes(keyword, true);
    }

    private void searchThemes(String keyword, boolean loadMore) {
        viewModel.loadThemeList(type, keyword, loadMore);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getThemeListLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                updateThemes((SelectThemeLiveData) object);
            }

            public void updateThemes(SelectThemeLiveData data) {
                // Only load-more is finished, since refresh is disabled; further loading stays on
                // while the response has a next page.
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableLoadMore(data.isHasNextPage());
                themes = data.getList();
                // The adapter is built from the first result that arrives and attached once; later
                // results only go through the branches below.
                if (adapter == null) {
                    adapter = new LiveSelectThemAdapter(activity, themes);
                    recyclerView.setAdapter(adapter);
                }
                // An append adds the page to the adapter's own list; any other result clears the
                // selection with -1 and replaces the rows, so a new keyword drops an earlier pick.
                if (data.isAppend()) {
                    if (themes != null && themes.size() > 0) {
                        adapter.getThemes().addAll(themes);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.setSelectedPosition(-1);
                    adapter.setThemes(themes);
                }
            }
        });
        viewModel.getSaveThemeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onThemeSaved((String) o);
            }

            // Any value from the save LiveData closes the screen; the string itself is not used.
            public void onThemeSaved(String data) {
                finish();
            }
        });
    }
}
