/*
 * Bottom dialog that pages through the current user's own videos so that several can be picked for
 * an album. It follows the same flow as album selection: CommonListAdapterTool asks for pages
 * through onPageLoad, loadPage requests 6 works for the user, onPageResponse sets the success and
 * append flags, and handlePage gives the list to the helper or shows a network error. Confirm is
 * debounced at 500 ms, posts the array of selected ids under "event_my_work_select_result" and
 * closes. No request is sent here, so adding the videos is up to whoever observes that event.
 */
package com.belvelio.sasa.watch.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.adapter.SelectMyWorkToAlbumAdapter;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.MyWorkBean;
import com.belvelio.sasa.watch.business.bean.WatchWorkPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 选择作品
 */
public class SelectMyWorkToAlbumDialog extends DialogFragment implements CommonListAdapterTool.PageLoadListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SelectMyWorkToAlbumAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<MyWorkBean> pageHelper;
    private long lastClickTime;

    /**
     * The list is cast to Serializable. A List implementation that is not Serializable therefore
     * throws ClassCastException here, while an ArrayList passes.
     */
    public static SelectMyWorkToAlbumDialog newInstance(String albumId, List<HomeVideoListResultEntity> data) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", albumId);
        bundle.putSerializable("data", (Serializable) data);
        SelectMyWorkToAlbumDialog fragment = new SelectMyWorkToAlbumDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the album picker. initView sets a different title.
        rootView = inflater.inflate(R.layout.watch_dialog_select_album, container);
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        int screenHeight = hubert.guide.util.ScreenUtils.getScreenHeight(getActivity());
        params.width = hubert.guide.util.ScreenUtils.getScreenWidth(getActivity());
        // The height is the screen height minus 180 dp in pixels. For example, at density 3 this
        // subtracts 540 px.
        params.height = screenHeight - ScreenUtil.dpToPx(180f);
        window.setAttributes(params);
    }

    /**
     * 初始化ui等
     */
    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new SelectMyWorkToAlbumAdapter();
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.fl_close).setOnClickListener(this::onCloseClicked);
        rootView.findViewById(R.id.tv_btn_confirm).setOnClickListener(this::onConfirmClicked);
        AppCompatTextView titleTv = rootView.findViewById(R.id.tv_title);
        this.refreshLayout = rootView.findViewById(R.id.refreshLayout);
        titleTv.setText(StringUtils2.getString(R.string.watch_select_video));
        pageHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        pageHelper.setPageLoadListener(this);
        pageHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        // The string resource contains a literal backslash followed by n. Replacing it with a real
        // line break makes the empty-state text show on two lines.
        pageHelper.setEmptyText(StringUtils2.getString(R.string.watch_have_no_work).replace("\\n", "\n"));
        this.refreshLayout.setOnRefreshListener(this::onRefresh);
        this.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        pageHelper.postRefresh();
    }

    /**
     * 点击关闭
     */
    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * 点击确定
     */
    private void onConfirmClicked(View v) {
        // Debounce: a tap within 500 ms of the previous one is dropped, and the dropped tap still
        // resets the timer. The first tap passes because lastClickTime starts at 0.
        long clickTime = System.currentTimeMillis();
        long delta = clickTime - lastClickTime;
        if (delta < 500) {
            lastClickTime = clickTime;
            return;
        }
        lastClickTime = clickTime;

        String[] selectedIds = adapter.getSelectedIds();
        // An empty selection is ignored and the dialog stays open.
        if (selectedIds.length <= 0) {
            return;
        }

        // The String array itself is the event payload.
        LiveBus.getInstance().post("event_my_work_select_result", selectedIds);
        dismiss();
    }

    /**
     * 刷新
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (pageHelper != null) {
            pageHelper.postRefresh();
        }
    }

    /**
     * 上拉加载
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (pageHelper != null) {
            pageHelper.postLoadMore();
        }
    }

    @Override
    public void onPageLoad(int nextPage) {
        loadPage(nextPage);
    }

    /**
     * 获取作品列表
     */
    public void loadPage(int nextPage) {
        // Requests page nextPage of the current user's videos, 6 per page, with the user id taken
        // from UserCookies.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/mypage")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId())
                .addParam("page", nextPage)
                .addParam("size", 6);
        HttpClient.getInstance().enqueue(request, resp -> onPageResponse(nextPage, resp));
    }

    /**
     * 获取作品列表回调
     */
    private void onPageResponse(int nextPage, BaseResp resp) {
        WatchWorkPageData data = resp.getData(WatchWorkPageData.class);
        if (data == null) {
            data = new WatchWorkPageData();
        } else {
            data.setRequestSuccess(resp.isOk());
        }
        // Page 0 replaces the list; any other page is marked as an append.
        data.setAppend(nextPage != 0);
        handlePage(data);
    }

    /**
     * 处理作品列表
     */
    private void handlePage(WatchWorkPageData data) {
        if (adapter == null) {
            return;
        }
        if (pageHelper != null) {
            if (data.isRequestSuccess()) {
                pageHelper.setPageData(1, data.getList());
            } else {
                // On failure the network-error text and image are shown instead of the list.
                pageHelper.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            }
        }
    }

}
