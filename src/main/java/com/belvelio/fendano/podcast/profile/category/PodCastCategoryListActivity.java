/*
 * Screen where the user picks a podcast category from a server-loaded list and saves it. start
 * passes the current choices under "selectCategoryList"; onCreate reads them back and asks the
 * view model to load categories. observeViewModel routes the result to showCategories, which hands
 * the list and preselection to the adapter. The save button in the title bar accepts exactly one
 * selected category and broadcasts it through LiveBus under "podCast_select_category" before
 * closing.
 */
package com.belvelio.fendano.podcast.profile.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.bean.PodCastCategoryResultEntity;
import com.belvelio.fendano.podcast.profile.category.adapter.PodCastCategoryRadioListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PodCastCategoryListActivity extends BasePodCastActivity<PodCastCategoryListViewModel> {

    private RecyclerView recyclerView;
    private PodCastCategoryRadioListAdapter categoryAdapter;
    private ArrayList<PodCastCategoryResultEntity> selectedCategories;
    private List<String> selectedIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_category_select;
    }

    /**
     * May be called with null, in which case showCategories falls back to the adapter's own
     * selection.
     */
    public static void start(Context context, ArrayList<PodCastCategoryResultEntity> selectedCategories) {
        Intent intent = new Intent(context, PodCastCategoryListActivity.class);
        intent.putExtra("selectCategoryList", selectedCategories);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCategories = (ArrayList<PodCastCategoryResultEntity>) getIntent().getSerializableExtra("selectCategoryList");
        selectedIds = (List<String>) getIntent().getSerializableExtra("ids");
        viewModel.loadCategories();
    }

    @Override
    public void initView() {
        setTitleText(StringUtils2.getString(R.string.watch_select_category));
        titleBar.titleView.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        titleBar.lineView.setVisibility(View.GONE);
        titleBar.rightTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_save)).setOnClickListener(v -> {
            adjustViewForStatusBar(v);
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager recyclingTimeGridLayoutManager = new LinearLayoutManager(this);
        recyclingTimeGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclingTimeGridLayoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        categoryAdapter = new PodCastCategoryRadioListAdapter(mContext);
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Save handler. Zero selected shows a prompt to pick one and more than one shows a
     * one-category-only prompt; both return and leave the screen open. Exactly one is posted on
     * LiveBus under "podCast_select_category" for whoever observes that key, then the screen
     * finishes. If the adapter was never created, nothing is posted and the screen just finishes.
     */
    private void adjustViewForStatusBar(View v) {
        if (categoryAdapter != null) {
            if (categoryAdapter.getSelectedCategories() == null || categoryAdapter.getSelectedCategories().size() == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_please_select_a_category));
                return;
            } else {
                if (categoryAdapter.getSelectedCategories().size() > 1) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_only_one_category_is_allow));
                    return;
                }
            }
            LiveBus.getInstance().post("podCast_select_category", categoryAdapter.getSelectedCategories());
        }
        finish();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCategoriesLiveData().observe(this, this::showCategories);
    }

    /**
     * Entries whose id is "1" are removed before display. An empty result leaves the adapter
     * untouched; otherwise the preselection comes from the launching intent, or from the adapter's
     * current selection when none was passed.
     */
    private void showCategories(List<PodCastCategoryResultEntity> beans) {
        if (beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                if ("1".equals(beans.get(i).getId())) {
                    beans.remove(i).getId();
                }
            }
            categoryAdapter.setCategories(beans, selectedCategories == null ? categoryAdapter.getSelectedCategories() : selectedCategories);
        }
    }
}
