/*
 * Shows a fixed-height bottom dialog with a list of work orders that pages in more records on
 * demand. Pull-to-refresh is off, so only load-more gestures reach the RefreshCallback. The caller
 * is expected to fetch the next page and pass it to bindOrders. bindOrders appends the records to
 * the adapter and keeps load-more enabled only while pages remain.
 */
package com.belvelio.sasa.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.adapter.WorkOrderListAdapter;
import com.belvelio.sasa.chat.bean.WorkOrderBean;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.TimeUtils.NumberConverter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class WorkOrderListDialog extends Dialog {

    public interface RefreshCallback {
        void onRefresh(RefreshLayout layout);
    }

    private SmartRefreshLayout refreshLayout;
    private WorkOrderListAdapter adapter;

    private RefreshCallback listener;

    public void setListener(RefreshCallback listener) {
        this.listener = listener;
    }

    public WorkOrderListDialog(@NonNull Context context) {
        // Uses the bottom-dialog theme; tapping outside or pressing back cancels.
        super(context, R.style.BottomDialogStyle);
        setupWindow();
    }

    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = View.inflate(getContext(), R.layout.dialog_work_list, null);
        window.setContentView(view);
        // Full width with a height of 420 dp converted to pixels.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(420.0F));
        initViews();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void initViews() {
        findViewById(R.id.img_close).setOnClickListener(view -> onCloseClick(view));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        // The load-more gesture is sent to onRefresh, which passes the layout to the caller's
        // callback.
        refreshLayout.setOnLoadMoreListener(layout -> onRefresh(layout));

        RecyclerView dialogRv = findViewById(R.id.dialog_rv);
        dialogRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new WorkOrderListAdapter(getContext());
        dialogRv.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout layout) {
        // Without a listener, a load-more request is simply not handled.
        if (listener != null) listener.onRefresh(layout);
    }

    public void bindOrders(WorkOrderBean workOrderBean) {
        if (workOrderBean != null) {
            // A null or empty record list appends nothing but still updates the paging state.
            if (workOrderBean.getRecords() != null && workOrderBean.getRecords().size() > 0)
                adapter.addRecords(workOrderBean.getRecords());
            refreshLayout.finishRefresh(true);
            // true while the current page is before the last one
            refreshLayout.setEnableLoadMore(NumberConverter.toInteger(workOrderBean.getCurrent()) < NumberConverter.toInteger(workOrderBean.getPages()));
        } else {
            // A null result marks the load as failed and stops any further paging.
            refreshLayout.finishRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
    }
}
