/*
 * Shows a list of like records in a bottom-anchored dialog, using a SmartRefreshLayout only for
 * pull-up load-more paging. The constructor inflates the given layout and wires every view at
 * once, so setLikeList, setRefreshListener and finishRefresh can be called right after
 * construction. A caller attaches a load-more listener, passes records through setLikeList, and
 * calls finishRefresh after each page. Showing the dialog turns load-more back on.
 */
package com.belvelio.sasa.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.adapter.LikeListAdapter;
import com.belvelio.sasa.common.nio.proto.model.LikeRecord2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class LikeListDialog extends Dialog {
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private LikeListAdapter adapter;

    public LikeListDialog(@NonNull Context context, int layoutId) {
        super(context, R.style.BottomDialogStyle);
        initWindow(layoutId);
    }

    /**
     * The content view has to be set before initViews runs, because every findViewById there reads
     * from it. The window fills the screen width, and its height follows the content.
     */
    private void initWindow(int layoutId) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(View.inflate(getContext(), layoutId, null));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
    }


    private void initViews() {
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshLayout));
        // Pull-down refresh is switched off, so only the pull-up load-more footer is active.
        refreshLayout.setEnableRefresh(false);

        backButton = findViewById(R.id.dialog_watch_left_img);
        backButton.setOnClickListener(this::onCancelClick);

        recyclerView = findViewById(R.id.dialog_search_rv);
        // A plain vertical list. The next line turns off change animations, so rebinding an item
        // does not cross-fade it.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new LikeListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onCancelClick(View view) {
        cancel();
    }


    /**
     * 设置点赞用户列表
     */
    public void setLikeList(List<LikeRecord2> likeList) {
        // adapter is created in the constructor, so this guard matters only if initialisation
        // failed before it was reached.
        if (adapter != null) {
            adapter.setItems(likeList);
        }
    }


    /**
     * Load-more is enabled again on every show, so a finishRefresh(false) that stopped paging
     * during one opening does not carry over to the next.
     */
    @Override
    public void show() {
        enableRefresh();
        super.show();
    }


    /**
     * 打开刷新
     */
    public void enableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(true);
        }
    }


    /**
     * A null listener is ignored. A non-null one also switches load-more on.
     */
    public void setRefreshListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener listener) {
        if (listener != null) {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnLoadMoreListener(listener);
        }
    }


    /**
     * 下拉刷新， 上拉加载完成
     */
    public void finishRefresh(Boolean isSuccess) {
        // finishLoadMore ends the footer's loading state. A false result then disables load-more
        // until the next show, while true keeps paging available.
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
            refreshLayout.setEnableLoadMore(isSuccess);
        }
    }

}
