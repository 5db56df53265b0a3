/*
 * Lets the user pick categories from a server-loaded list and returns the picks through LiveBus.
 * Callers open it with the categories already chosen, given either as CategoryResultEntity objects
 * or as their ids, each in its own intent extra. onCreate reads both extras and asks the view
 * model to load the categories. When the list arrives, showCategories marks the preselected rows
 * in CategoryListAdapter. The Save button posts the adapter's selected items under
 * "watch_select_category" and closes the screen.
 */
package com.belvelio.sasa.watch.business.profile.category;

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
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 选择分类
 */
public class CategoryListActivity extends BaseWatchActivity<CategoryListViewModel> {
    private RecyclerView recyclerView;
    private CategoryListAdapter categoryAdapter;
    /**
     * Set from the "ids" extra and cleared after the first list is shown, so it only seeds the
     * initial selection.
     */
    private List<String> selectedIds;
    /**
     * Set from the "selectCategoryList" extra and also cleared after its first use.
     */
    private ArrayList<CategoryResultEntity> selectedCategories;

    public static void startWithSelected(Context context, ArrayList<CategoryResultEntity> selected) {
        Intent it = new Intent(context, CategoryListActivity.class);
        it.putExtra("selectCategoryList", selected);
        context.startActivity(it);
    }

    /**
     * @param ids     已选中的分类id列表
     */
    public static void startWithIds(Context context, ArrayList<String> ids) {
        Intent it = new Intent(context, CategoryListActivity.class);
        it.putExtra("ids", ids);
        context.startActivity(it);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_category_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before loadCategories is called, so the one the caller supplied is
        // in place when the list arrives; the other stays null.
        selectedCategories = (ArrayList<CategoryResultEntity>) getIntent().getSerializableExtra("selectCategoryList");
        selectedIds = (List<String>) getIntent().getSerializableExtra("ids");

        viewModel.loadCategories();
    }

    @Override
    public void initViews() {
        setPageTitle(StringUtils2.getString(R.string.watch_select_category));
        titleBar2.rightText.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        titleBar2.dividerView.setVisibility(View.GONE);

        titleBar2.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        // Save runs setTranslucentStatusBar, which publishes the current selection and finishes
        // the screen.
        titleBar2.setRightText("Save").setOnClickListener(CategoryListActivity.this::setTranslucentStatusBar);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // After the layout manager is set, change animations are turned off so rows do not
        // cross-fade each time a tap calls notifyItemChanged. requireNonNull throws if the
        // RecyclerView has no item animator.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        categoryAdapter = new CategoryListAdapter(context);
        recyclerView.setAdapter(categoryAdapter);
    }

    private void setTranslucentStatusBar(View view) {
        if (categoryAdapter != null) {
            // Posts a newly built list of the selected categories to the subscribers of
            // "watch_select_category".
            LiveBus.get().post("watch_select_category", categoryAdapter.getSelectedItems());
        }
        finish();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCategoriesLiveData().observe(this, this::showCategories);
    }

    private void showCategories(List<CategoryResultEntity> categories) {
        // Ids take priority over entity selections. After the first delivery both sources are
        // null, so any later delivery keeps the selection the adapter already holds, matched by id
        // against the new list.
        if (selectedIds != null) {
            categoryAdapter.setItemsWithIds(categories, selectedIds);
            selectedIds = null;
        } else {
            categoryAdapter.setItemsWithSelection(categories, selectedCategories == null ? categoryAdapter.getSelectedItems() : selectedCategories);
            selectedCategories = null;
        }
    }
}
