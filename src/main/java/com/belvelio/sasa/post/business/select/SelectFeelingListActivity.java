/*
 * A screen for picking one feeling from a list loaded by PostFeelingViewModel. onCreate reads the
 * previously chosen feeling from the intent, builds the list and asks the view model for data. The
 * feeling list observer fills the adapter, and the right title button posts the selected item on
 * LiveBus as "post_select_feeling_result" before finishing. start is the entry point that passes
 * in the current feeling.
 */
package com.belvelio.sasa.post.business.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSelectFeelingListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.post.PostFeelingViewModel;

import java.util.List;
import java.util.Objects;

public class SelectFeelingListActivity extends BasePostActivity<PostFeelingViewModel> {


    private PostSelectFeelingListAdapter feelingAdapter;
    private FeelingListBean selectedFeeling;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_feeling_list_select;
    }
    public static void start(Context context, FeelingListBean feeling){
        Intent intent = new Intent(context,SelectFeelingListActivity.class);
        intent.putExtra("index", 0);
        intent.putExtra("selectFeeling", feeling);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the list is loaded, so the first fill in updateFeelingList can pass it to
        // the adapter.
        selectedFeeling= (FeelingListBean) getIntent().getSerializableExtra("selectFeeling");
        setupViews();
        // Runs after setupViews so that feelingAdapter exists when results arrive.
        loadFeelingList();
    }

    @Override
    public void setupViews() {
        // 标题Bar
        titleBar = (TitleBar)this.findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_feeling));
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save)).setOnClickListener(this);


        // 列表
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        feelingAdapter = new PostSelectFeelingListAdapter(context);
        recyclerView.setAdapter(feelingAdapter);

        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (viewId == R.id.titleRightTv) {
            if (feelingAdapter != null) {
                int index = feelingAdapter.getSelectedPosition();
                // A position of -1 means nothing is selected. In that case the screen closes
                // without posting.
                if (index != -1) {
                    FeelingListBean feelingListBean = feelingAdapter.getFeelings().get(index);
                    if (feelingListBean != null) {
                        LiveBus.getInstance().post("post_select_feeling_result", feelingListBean);
                    }
                }
                finish();
            }
        }
    }

    /**
     * 加载feeling列表数据
     */
    public void loadFeelingList() {
        viewModel.loadFeelingList();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFeelingList().observe(this, listFeelingListBeans -> updateFeelingList(listFeelingListBeans));

    }


    private void updateFeelingList(List<FeelingListBean> beans) {
        // A null list is ignored and the current rows stay.
        if (beans == null) {
            return;
        }
        // When the adapter already holds a list, it is refilled in place. Only the first fill,
        // while getFeelings is null, goes through setFeelings with selectedFeeling.
        if (feelingAdapter != null && feelingAdapter.getFeelings() != null) {
            feelingAdapter.getFeelings().clear();
            feelingAdapter.getFeelings().addAll(beans);
            feelingAdapter.notifyDataSetChanged();
        } else {
            feelingAdapter.setFeelings(beans,selectedFeeling);
        }
    }
}
