/*
 * Shows a user's albums as a vertical list that grows one page at a time, and opens an album's
 * content screen when an item is tapped. The first page is requested from loadData and later pages
 * from the load-more gesture, both through AlbumsViewModel.loadAlbums with the user id read from
 * the arguments. Results come back on two LiveData streams observed in observeViewModel. Pages are
 * appended to the adapter. A failed first page clears the list and may show a message placeholder.
 * Pull-to-refresh is switched off, so the list only grows until the screen is recreated.
 */
package com.belvelio.sasa.watch.business.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.AlbumsListAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.util.ErrorCodeChecker;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class AlbumsFragment extends BaseWatchFragment<AlbumsViewModel> {
    private int mType;
    private String mName;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private AlbumsListAdapter mListAdapter;
    /**
     * Read from the "userId" argument and sent with every album request. It stays null when no
     * arguments were passed.
     */
    private String userId;
    /**
     * Placeholder for the error message. It is created on first use and reused for later errors.
     */
    private BaseContentHolderView baseContentHolderView;
    /**
     * Container that the empty and error placeholders are added to and removed from.
     */
    private RelativeLayout layout;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_albums_list;
    }

    @Override
    public void initData(Bundle arg) {
        super.initData(arg);
        if (arg != null){
            mType = arg.getInt("type", 0);
            mName = arg.getString("name");
            userId = arg.getString("userId");
        }
        initViews();
    }

    private void initViews() {
        layout = findView(R.id.activity_recycler_view);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        // Only load-more is enabled. Each load-more asks the view model for the next page, and the
        // view model tracks the page index itself.
        mSmartRefreshLayout.setEnableRefresh(false);

        mListAdapter = new AlbumsListAdapter(R.layout.fragment_albums_item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mListAdapter);
        initListeners();
        initExtra();
    }

    private void initListeners() {
        mListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast relies on the adapter holding AlbumSubscriptionResultEntity items. Only
                // the tapped album's id is passed on to the content list screen.
                AlbumSubscriptionResultEntity albumSubscriptionResultEntity = (AlbumSubscriptionResultEntity) adapter.getItem(position);
                AlbumContentListActivity.start(mContext, albumSubscriptionResultEntity.getId());
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mViewModel.loadAlbums(userId);
            }
        });
    }

    private void initExtra() {
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        mViewModel.getAlbumsLiveData().observe(this, smartRespond -> onAlbumsLoaded(smartRespond));
        mViewModel.getRespLiveData().observe(this, resp -> onAlbumsError(resp));
    }

    private void onAlbumsLoaded(BaseListRespond<AlbumSubscriptionResultEntity> albumSubscriptionResultEntityBaseListRespond) {
        // The load-more footer is finished on every posted result, empty or not, so it stops after
        // each successful response.
        mSmartRefreshLayout.finishLoadMore();
        // A non-empty page removes any placeholder and is appended after the existing items. Two
        // full pages of 10 give 20 rows.
        if (albumSubscriptionResultEntityBaseListRespond != null && albumSubscriptionResultEntityBaseListRespond.getList() != null && albumSubscriptionResultEntityBaseListRespond.getList().size() > 0) {
            ContentHolderUtil.removeHolderView(layout);
            List<AlbumSubscriptionResultEntity> resultEntityList = albumSubscriptionResultEntityBaseListRespond.getList();
            mListAdapter.addData(resultEntityList);
        } else {
            // An empty or null page shows the empty placeholder only when nothing has been loaded
            // yet. After earlier pages it just ends the load-more and leaves the list as it is.
            if (mListAdapter.getItemCount() == 0) {
                ContentHolderUtil.addHolderView(layout, new BaseContentHolderView(getActivity()));
            }
        }
    }

    private void onAlbumsError(BaseResp resp) {
        // The view model posts errors only while no page has loaded, so clearing the adapter here
        // never discards pages already shown.
        mListAdapter.setNewData(null);
        // Only subscription-expired codes get a visible message. Other errors leave the list empty
        // without a placeholder.
        if (ErrorCodeChecker.isSubscribeExpired(resp.getCode())) {
            showErrorMessage(resp.getMsg());
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Requests the first page, because the view model's page index starts at 0.
        mViewModel.loadAlbums(userId);

    }

    private void showErrorMessage(String msg) {
        if (baseContentHolderView == null) {
            baseContentHolderView = new BaseContentHolderView(getActivity());
        }
        baseContentHolderView.setDesByString(msg);
        baseContentHolderView.setImgByResId(R.drawable.post_icon_block_network);
        // The placeholder is inserted at child index 1 of the container. It carries the response
        // message and the network-block image.
        ContentHolderUtil.addHolderViewAt(layout, baseContentHolderView, 1);
    }
}
