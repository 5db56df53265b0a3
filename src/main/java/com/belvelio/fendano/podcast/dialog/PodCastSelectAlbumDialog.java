/*
 * Bottom-anchored dialog that pages through albums from the server and lets the user pick one.
 * CommonListAdapterTool drives the paging: initViews asks it for a first refresh, and
 * pull-to-refresh and load-more gestures go to it too. As the registered page listener, onPageLoad
 * sends the HTTP request, and the response is fed back into the tool through showAlbums. Tapping
 * an album hands it to the OnAlbumSelectedListener and closes the dialog. The confirm button
 * closes the dialog and opens the album creation screen.
 */
package com.belvelio.fendano.podcast.dialog;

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

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.profile.bean.PodCastAlbumPageData;
import com.belvelio.fendano.podcast.profile.createalbum.PodCastCreateAlbumActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class PodCastSelectAlbumDialog extends DialogFragment implements CommonListAdapterTool.PageLoadListener {


    private RecyclerView recyclerView;
    private PodCastSelectAlbumAdapter adapter;
    private CommonListAdapterTool<RecordsBean> listHelper;
    private SmartRefreshLayout refreshLayout;
    /**
     * Must be set before an album is tapped, because onAlbumSelected calls it without a null
     * check.
     */
    private OnAlbumSelectedListener listener;
    private View rootView;
    /**
     * Time of the last confirm tap in milliseconds, used to drop taps that come too close
     * together.
     */
    private long lastClickTime;

    public static PodCastSelectAlbumDialog newInstance() {
        return new PodCastSelectAlbumDialog();
    }

    public void setListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.podcast_dialog_select_album, container);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the frameless style to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.AudioDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size and gravity are set in onStart, once getDialog() has a window. The height is the
        // screen height minus 180 dp, and the width is the screen width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        int height = hubert.guide.util.ScreenUtils.getScreenHeight(getActivity()) - ScreenUtil.dpToPx(180.0F);
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(getActivity());
        attributes.width = width;
        attributes.height = height;
        window.setAttributes(attributes);
    }

    private void initViews() {
        AppCompatTextView titleTV = rootView.findViewById(R.id.tv_title);
        titleTV.setText(StringUtils2.getString(R.string.podcast_title_select_album));
        recyclerView = rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        rootView.findViewById(R.id.tv_btn_confirm).setOnClickListener(this::onConfirmClick);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        adapter = new PodCastSelectAlbumAdapter();
        recyclerView.setAdapter(adapter);
        // 列表加载帮助类
        listHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        listHelper.setPageLoadListener(this);
        listHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        listHelper.setEmptyText(StringUtils2.getString(R.string.watch_have_no_album));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Starts the first load as soon as the views exist, so the list fills without a pull
        // gesture.
        listHelper.postRefresh();

        adapter.setListener(bean -> {
            onAlbumSelected(bean);
        });

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // 防止重复点击
        long clickTime = System.currentTimeMillis();
        // Taps less than 500 ms after the previous tap are dropped, and they still move
        // lastClickTime forward. With taps at 0, 300 and 700 ms, only the first gets through.
        if ((clickTime - lastClickTime) < 500) {
            lastClickTime = clickTime;
            return;
        }
        lastClickTime = clickTime;
        // The dialog is dismissed first, and then the album creation screen is opened with this
        // fragment's context.
        dismiss();
        PodCastCreateAlbumActivity.start(getContext());
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // listHelper is assigned only in initViews, so these checks guard calls made before the
        // views exist.
        if (listHelper != null) {
            listHelper.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (listHelper != null) {
            listHelper.postLoadMore();
        }
    }

    private void onAlbumSelected(RecordsBean bean) {
        listener.clickListener(bean);
        dismiss();
    }

    @Override
    public void onPageLoad(int pageNum) {
        // Adds one to the helper's page number before requesting. A helper value of 0 asks the
        // server for pageNo 1, and that is the only page that turns on the loading indicator.
        loadAlbums(pageNum + 1);
    }

    // 获取专辑列表
    public void loadAlbums(int pageNum) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPListAlbum")
                .addParam("pageNo", pageNum)
                .addParam("pageSize", 20)
                .showLoading(pageNum == 1)
                .setRequestType(5);
        HttpClient.getInstance().send(request, this::onAlbumsLoaded);
    }

    private void onAlbumsLoaded(BaseResp httpResponse) {
        // On failure only a toast with the server message is shown, and the list helper receives
        // nothing.
        if (httpResponse.isOk()) {
            PodCastAlbumPageData pageData = httpResponse.getData(PodCastAlbumPageData.class);
            showAlbums(pageData);
        } else {
            ToastUtil.show(httpResponse.getMsg());
        }
    }

    // 显示专辑列表
    private void showAlbums(PodCastAlbumPageData pageData) {
        if (listHelper == null) {
            return;
        }
        // A null page body is treated as a network error and shows the network error placeholder
        // instead of a list.
        if (pageData != null) {
            listHelper.setPageData(1, pageData.getRecords());
        } else {
            listHelper.setEmptyStateImage(true,
                    StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released when the fragment is destroyed, not when the dialog is dismissed.
        if (listHelper != null) {
            listHelper.release();
        }
    }

    /**
     * Receives the record of the tapped album.
     */
    public interface OnAlbumSelectedListener {
        void clickListener(RecordsBean bean);
    }
}
