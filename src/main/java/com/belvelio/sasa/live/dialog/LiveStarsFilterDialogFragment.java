/*
 * Shows a bottom sheet listing the star types passed in the "liveStarTypeReqList" argument and
 * reports which one the user picks. onActivityCreated reads that list, hands it to a
 * LiveStarsFilterAdapter and registers the row and cancel clicks. Tapping a row dismisses the
 * dialog and passes that row's item to the FilterListener. The cancel view dismisses it and calls
 * onCancel. The listener is set through setLifecycleListener and has to be in place before a row
 * tap for the tap to have any effect.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveStarsFilterAdapter;
import com.belvelio.sasa.live.bean.LiveStarTypeReq;
import com.belvelio.sasa.live.views.AbsDialogFragment;

import java.util.List;

public class LiveStarsFilterDialogFragment extends AbsDialogFragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private LiveStarsFilterAdapter adapter;
    private List<LiveStarTypeReq> starTypes;
    private FilterListener filterListener;
    public interface FilterListener {
        void onFilterSelected(LiveStarTypeReq list);
        void onCancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_star_filter_list;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        // Makes the dialog full width, as tall as its content and pinned to the bottom of the
        // screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments nothing is bound, so the cancel view gets no click listener and the
        // list gets no adapter.
        if (arguments == null) {
            return;
        }
        findView(R.id.tv_cancel).setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.rv_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The cast is unchecked. A value that is not a List fails here, while a list holding other
        // element types only fails where its items are used.
        starTypes = (List<LiveStarTypeReq>) arguments.getSerializable("liveStarTypeReqList");
        adapter = new LiveStarsFilterAdapter(starTypes);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the item through the fragment's adapter field rather than the adapter the
                // callback receives.
                LiveStarTypeReq starType = LiveStarsFilterDialogFragment.this.adapter.getItem(position);
                // Both the dismiss and the callback sit inside this check, so with no listener a
                // row tap is ignored and the dialog stays open.
                if (filterListener!=null) {
                    dismiss();
                    filterListener.onFilterSelected(starType);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Dismisses before notifying, and dismisses even when no listener has been set.
            dismiss();
            if (filterListener!=null){
                filterListener.onCancel();
            }
        }
    }
    public void setLifecycleListener(FilterListener listener) {
        this.filterListener = listener;
    }
    @Override
    protected boolean canCancel() {
        return true;
    }
}
