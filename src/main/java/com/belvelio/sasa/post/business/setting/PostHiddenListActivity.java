/*
 * Shows a vertical list of hidden entries in a RecyclerView, filled from a fixed in-memory list
 * built in this class rather than from its view model. setupViews sends the title bar's back
 * action to the activity's click handling, attaches a HiddenListAdapter, and only then loads the
 * list, because loadSampleData hands its entries straight to that adapter.
 */
package com.belvelio.sasa.post.business.setting;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.HiddenListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.HiddentData;

import java.util.ArrayList;

public class PostHiddenListActivity extends BasePostActivity<PostHiddenListViewModel> {
    private RecyclerView recyclerView;
    private HiddenListAdapter adapter;

    @Override
    public void setupViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_hidden_15_days_list));
        // Clears the left title text and routes clicks on the returned view to this activity's
        // onClick, which the base activity handles.
        titleBar.setLeftText("").setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HiddenListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Must run after setAdapter above, since loadSampleData writes into the adapter field and
        // would hit a null adapter if called earlier.
        loadSampleData();
    }

    /**
     * Builds nine entries that share one image address and the same remaining-days text and differ
     * only in the name, Jack through Jack9. The whole list is then passed to the adapter, so each
     * call replaces what the list shows instead of adding to it.
     */
    private void loadSampleData() {
        ArrayList<HiddentData> list = new ArrayList<>();
        HiddentData dataOne = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack", "19 Remain Days");
        HiddentData dataTwo = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack2", "19 Remain Days");
        HiddentData dataThree = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack3", "19 Remain Days");
        HiddentData dataFour = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack4", "19 Remain Days");
        HiddentData dataFive = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack5", "19 Remain Days");
        HiddentData dataSix = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack6", "19 Remain Days");
        HiddentData dataSeven = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack7", "19 Remain Days");
        HiddentData dataEight = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack8", "19 Remain Days");
        HiddentData dataNine = new HiddentData("http://a.hiphotos.baidu.com/image/pic/item/9a504fc2d5628535bdaac29e9aef76c6a6ef63c2.jpg", "Jack9", "19 Remain Days");
        list.add(dataOne);
        list.add(dataTwo);
        list.add(dataThree);
        list.add(dataFour);
        list.add(dataFive);
        list.add(dataSix);
        list.add(dataSeven);
        list.add(dataEight);
        list.add(dataNine);

        adapter.setData(list);
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout that must contain the titleBar and recyclerView ids looked up in
        // setupViews.
        return R.layout.activity_post_hidden_list;
    }
}
