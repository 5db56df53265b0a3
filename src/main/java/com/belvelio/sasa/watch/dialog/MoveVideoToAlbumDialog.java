/*
 * Bottom dialog that pages through the user's albums and moves one video from its current album to
 * the chosen one. initView connects a CommonListAdapterTool to the refresh layout and adapter.
 * That helper calls back onPageLoad, which requests a page of albums. onPageResponse and
 * handleAlbumPage then remove the current album and give the list to the helper, or show a
 * network-error state. Confirm is debounced at 500 ms and sends an edit request with the old album
 * id, new album id, video id and user id. On code 200 it posts true under
 * "event_move_video_to_album_id" and closes; otherwise it shows a toast.
 */
package com.belvelio.sasa.watch.dialog;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.adapter.SelectVideoToAlbumAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchAlbumPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 选择专辑
 */
public class MoveVideoToAlbumDialog extends DialogFragment implements CommonListAdapterTool.PageLoadListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SelectVideoToAlbumAdapter adapter;
    /**
     * This is the album the video already belongs to, read from the arguments. It is an empty
     * string when the arguments are missing. It is removed from each loaded page so it cannot be
     * chosen as the target.
     */
    private String currentAlbumId;
    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<AlbumSubscriptionResultEntity> pageHelper;
    /**
     * Time of the previous confirm tap in milliseconds. It starts at 0, so the first tap always
     * passes the 500 ms check.
     */
    private long lastClickTime;

    /**
     * onConfirmClicked reads both album_id and video_id back from these arguments when it sends
     * the move request.
     */
    public static MoveVideoToAlbumDialog newInstance(String albumId, String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", albumId);
        bundle.putString("video_id", videoId);
        MoveVideoToAlbumDialog fragment = new MoveVideoToAlbumDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // The height is the screen height minus 177 dp converted to pixels. For example, on a 2000
        // px tall screen at density 3, 177 dp is 531 px, giving 1469 px.
        params.height = screenHeight - ScreenUtil.dpToPx(177f);
        window.setAttributes(params);
    }


    /**
     * 初始化ui等
     */
    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new SelectVideoToAlbumAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        pageHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        pageHelper.setPageLoadListener(this);
        pageHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        pageHelper.setEmptyText(StringUtils2.getString(R.string.watch_have_no_album));

        rootView.findViewById(R.id.fl_close).setOnClickListener(this::onCloseClicked);
        rootView.findViewById(R.id.tv_btn_confirm).setOnClickListener(this::onConfirmClicked);

        AppCompatTextView titleTv = (AppCompatTextView) rootView.findViewById(R.id.tv_title);
        titleTv.setText(StringUtils2.getString(R.string.watch_select_album));
        currentAlbumId = getArguments() == null ? "" : getArguments().getString("album_id", "");
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Starts the first load. The helper then calls onPageLoad with the page number it wants.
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
        // A tap within 500 ms of the previous tap is dropped, and a dropped tap still updates
        // lastClickTime. For example, taps at 1000 and 1300 give a delta of 300, so the second
        // returns early and the stored time becomes 1300. Steady tapping every 300 ms therefore
        // never gets through.
        long clickTime = System.currentTimeMillis();
        long delta = clickTime - lastClickTime;
        if (delta < 500) {
            lastClickTime = clickTime;
            return;
        }
        lastClickTime = clickTime;

        String newAlbumId = adapter.getSelectedId();
        // An empty or null id means nothing is selected, so confirm does nothing until an album is
        // picked.
        if (TextUtils.isEmpty(newAlbumId)) {
            return;
        }
        //移动视频到其它专辑
        moveVideo(getArguments().getString("album_id", ""), getArguments().getString("video_id", ""), newAlbumId);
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
     * 加载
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
     * 获取专辑列表
     */
    public void loadPage(int nextPage) {
        // Asks the album-page endpoint for page nextPage, 6 albums at a time, with type 0. The
        // lambda captures nextPage so the response handler knows which page it belongs to.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/page")
                .addParam("type", 0)
                .addParam("page", nextPage)
                .addParam("size", 6);
        HttpClient.getInstance().enqueue(request, resp -> onPageResponse(nextPage, resp));
    }

    /**
     * 获取专辑列表回调
     */
    private void onPageResponse(int nextPage, BaseResp resp) {
        // If the response has no parsable data, a fresh object is used and its success flag is not
        // set from the response; otherwise the flag copies resp.isOk().
        WatchAlbumPageData data = resp.getData(WatchAlbumPageData.class);
        if (data == null) {
            data = new WatchAlbumPageData();
        } else {
            data.setRequestSuccess(resp.isOk());
        }
        // Only page 0 is treated as a fresh first page; any other page number is marked as an
        // append.
        data.setAppend(nextPage != 0);
        handleAlbumPage(data);
    }

    /**
     * 处理专辑列表
     */
    private void handleAlbumPage(WatchAlbumPageData data) {
        if (adapter == null) {
            return;
        }
        // Removes at most one entry: the first one whose id equals currentAlbumId. The loop stops
        // right after removing it, so shifted indices are never visited. For example, ids [a, b,
        // c] with current b become [a, c].
        if (data.getList() != null && data.getList().size() > 0) {
            for (int i = 0; i < data.getList().size(); i++) {
                if (TextUtils.equals(data.getList().get(i).getId(), currentAlbumId)) {
                    data.getList().remove(i);
                    break;
                }
            }
        }
        if (pageHelper != null) {
            if (data.isRequestSuccess()) {
                pageHelper.setPageData(1, data.getList());
            } else {
                // A failed request shows the network-error text and image instead of passing the
                // list to the helper.
                pageHelper.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            }
        }
    }

    /**
     * 移动视频到其它专辑
     */
    public void moveVideo(String oldAlbumId, String videoId, String newAlbumId) {
        // The (Object) casts select the Object overload of addParam. The old album id comes from
        // the arguments and the new one from the adapter's selection.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/edit")
                .addParam("albumId", (Object) oldAlbumId)
                .addParam("newAlbumId", (Object) newAlbumId)
                .addParam("videoId", (Object) videoId)
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());
        HttpClient.getInstance().enqueue(request, resp -> onMoveResponse(resp));
    }

    private void onMoveResponse(BaseResp resp) {
        // A response that arrives while the dialog is no longer visible is ignored, so no dismiss
        // call and no toast happen then.
        if (!isVisible()) {
            return;
        }
        // Only a non-null response with code exactly 200 counts as success.
        if (resp != null && 200 == resp.getCode()) {
            LiveBus.getInstance().post("event_move_video_to_album_id", Boolean.valueOf(true));
            dismiss();
        } else {
            String msg = StringUtils2.getString(R.string.watch_move_video_to_another_album_Fail);
            // The server's message is shown when it is non-empty; otherwise the localized default
            // failure text is used.
            if (resp != null && !TextUtils.isEmpty(resp.getMsg())) {
                msg = resp.getMsg();
            }
            ToastUtil.showCustomToastText(msg);
        }
    }

}
