/*
 * Shows a bottom sheet with a paged, searchable list of users, either to tag (type 0) or to invite
 * (type 1) during a live session. onActivityCreated reads the mode, entrance type and moment from
 * the arguments and sends the first page. Typing reloads from page 0, and the load-more gesture
 * fetches the next page. Both modes share the page counter and the search generation, and sendPage
 * drops any reply that arrives after a newer reload. A page-0 reply builds a new adapter and later
 * pages append to it. Tapping an entry reports it to tagListener and posts a notification, and a
 * successful notification marks that entry.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveInviteFriendsAdapter;
import com.belvelio.sasa.live.adapter.LiveTagFriendsAdapter;
import com.belvelio.sasa.live.bean.LiveTagListBean;
import com.belvelio.sasa.live.bean.LiveTagListRequestData;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 直播 标记好友 / 邀请好友 弹框
 */
public class LiveTagFriendsDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView titleView;
    private ImageView closeButton;
    private EditText searchEdit;
    private LiveTagFriendsAdapter tagFriendsAdapter;
    private LiveInviteFriendsAdapter inviteFriendsAdapter;
    /**
     * Shared by both list modes. Each reload resets it to 0, and the response handlers compare the
     * page a request was sent with against 0 to choose between replacing and appending.
     */
    private int page = 0;
    private int searchGeneration; // 每次重新加载时递增，旧请求的返回被忽略
    private int responsePage; // 当前处理的返回对应的请求页数
    private String searchText; // 搜索的内容
    /**
     * Passed to both adapters, and supplies articleId to the moment notification request.
     */
    private PostMomentBean momentBean;
    private int contentType;//区分标记好友 和邀请好友 0.标记好友 1.邀请好友
    /**
     * A value of 1 selects the /watch endpoints for the tag list and the notification. Any other
     * value selects the /moment endpoints.
     */
    private int entranceType;
    /**
     * Called with action 21 for a tag and 22 for an invite, with no null check. It must be set
     * before any entry is tapped.
     */
    private OnItemActionListener<LiveTagListBean> tagListener;

    /**
     * Continues whichever mode is showing. Tag mode passes the current search text in, while
     * invite mode reads the searchText field inside loadFriends.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout layout) {
            if (contentType == 0) {
                loadTagUsers(true,searchText);
            } else {
                loadFriends(true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.live_tag_friends_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    protected void setupWindow(Window window) {
        // Makes the sheet full width, as tall as its content and pinned to the bottom.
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
        if (arguments == null) {
            return;
        }
        // getInt returns 0 when a key is missing, so a missing "type" means tag mode and a missing
        // entrance type means the /moment endpoints.
        momentBean = (PostMomentBean) arguments.getSerializable("momentBean");
        contentType = arguments.getInt("type");
        entranceType = arguments.getInt("liveEntranceType");
        titleView = (TextView) findView(R.id.tv_title);
        if (contentType == 0) {//标记好友
            titleView.setText(StringUtils2.getString(R.string.live_tips_sure_tag_friends));
            // searchText is still null at this point, so the first tag request sends a null nick.
            // The reply handlers use refreshLayout and recyclerView, which are only assigned
            // below, so those must be set by the time the reply is handled.
            loadTagUsers(false,searchText);
        } else {//邀请好友
            titleView.setText(StringUtils2.getString(R.string.live_tips_sure_invite_friends));
            loadFriends(false);
        }
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        searchEdit = (EditText) findView(R.id.et_search);
        // Pull-to-refresh is off. The only reloads come from typing in the search box.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        closeButton = (ImageView) findView(R.id.iv_imageView_finish);
        closeButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new page-0 load. Example: the first load makes the
                // generation 1, typing "a" makes it 2 and "ab" makes it 3. The reply for "a" still
                // carries generation 2, so sendPage drops it.
                String keyword = s.toString().trim();
                searchText = keyword;
                if(contentType == 0){
                    searchTags(keyword,false);
                }else{
                    loadFriends(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void searchTags(String keyword,boolean isMore) {
      loadTagUsers(isMore,keyword);
    }

    @Override
    public void onClick(View v) {
        // Only the close image registers this listener, so any click routed here closes the sheet.
        dismiss();
    }

    /**
     * 邀请好友列表
     *
     * @param isMore 是否加载下一页
     */
    private void loadFriends(boolean isMore) {
        // Load-more moves to the next page. A reload goes back to page 0 and bumps the generation
        // so that replies to earlier requests are ignored.
        if (isMore) {
            page++;
        } else {
            page = 0;
            searchGeneration++;
        }
        // Requests 20 followed users per page for the current user, filtered by the searchText
        // field. The same user type fills both targetUserType and userType.
        HttpRequest request = HttpRequest
                .post("/moment/v1.0/listsFollow")
                .param("type", 0)
                .param("page", page)
                .param("searchText", (Object) searchText)
                .param("queryUserId", (Object) UserCookies.getUserInfo().getUserId())
                .param("targetUserType", PostPrefs.getInstance().getUserType())
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("pageSize", 20);

        sendPage(request, this::handleFollowListResponse);
    }

    /**
     * Sends a list request. Its reply is handled only when no reload came after it, with
     * responsePage holding the page the request was sent with.
     */
    private void sendPage(HttpRequest request, Observer<BaseResp> handler) {
        // The page and generation are captured at send time because both fields may change before
        // the reply comes. Example: a load-more goes out for page 2, and the user then types,
        // which sets page to 0 and bumps the generation. The page-2 reply no longer matches and is
        // discarded.
        final int sentPage = page;
        final int generation = searchGeneration;
        HttpClient.getInstance().send(request, resp -> {
            if (generation != searchGeneration) {
                return;
            }
            // Set just before the handler runs, so the handler sees this request's page rather
            // than whatever page holds now.
            responsePage = sentPage;
            handler.onChanged(resp);
        });
    }

    /**
     * 解析邀请好友列表
     *
     * @param resp 接口返回
     */
    private void handleFollowListResponse(BaseResp resp) {
        // A failed response only ends the load-more indicator and steps the page back.
        if (resp.isOk()) {
            refreshLayout.finishLoadMore();
            LiveTagListRequestData data = resp.getData(LiveTagListRequestData.class);
            Log.i("LiveTagFriends", "getTagList: data :" + data);
            // Page 0 builds a fresh adapter and click listener, and later pages append to it. This
            // uses the page the request was sent with.
            if (responsePage == 0) {
                // The new adapter replaces any earlier one, dropping its entries along with its
                // invite listener.
                inviteFriendsAdapter = new LiveInviteFriendsAdapter(context, data.getList(), momentBean);
                recyclerView.setAdapter(inviteFriendsAdapter);
                // 点击邀请
                inviteFriendsAdapter.setOnInviteListener(new OnItemActionListener<LiveTagListBean>() {
                    @Override
                    public void onItemAction(LiveTagListBean item, int actionType) {
                        // The action type from the adapter is ignored, and the listener and
                        // notification always get 22.
                        tagListener.onItemAction(item, 22);
                        //邀请好友 点击
                        sendTagNotification(item, 22);
                    }
                });
            } else {
                data.setList(data.getList());
                // Appends to the list returned by getFriends and then refreshes the whole data
                // set.
                inviteFriendsAdapter.getFriends().addAll(data.getList());
                inviteFriendsAdapter.notifyDataSetChanged();
            }
        } else {
            refreshLayout.finishLoadMore();
            // A failed page is undone so that the next load-more asks for it again. Example: page
            // 3 fails, page becomes 2, and the next load-more increments it back to 3. A failed
            // page 0 leaves page at 0.
            if (responsePage > 0) {
                page = responsePage - 1;
            }
        }
    }

    /**
     * 标记好友列表：entranceType 为 1 时请求 /watch/v1.0/user/pageTagUser，
     * 否则请求 /moment/v1.0/user/getTagList。
     * 参数 page 为当前页数，nick 为搜索内容
     *
     * @param isMore 是否加载下一页
     * @param searchText 搜索内容
     */
    public void loadTagUsers(boolean isMore, String searchText) {
        // Same paging rule as loadFriends. The searchText parameter shadows the field, so the
        // caller decides which text is sent.
        if (isMore) {
            page++;
        } else {
            page = 0;
            searchGeneration++;
        }
        HttpRequest  request  = (entranceType == 1 ?
                HttpRequest.get("/watch/v1.0/user/pageTagUser")
                        .param("page", page)
                        .param("nick", (Object) searchText)
                        .param("size", 20)
                : HttpRequest.post("/moment/v1.0/user/getTagList")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("page", page)
                .param("nick", (Object) searchText)
                .param("size", 20));
        sendPage(request, this::handleTagListResponse);
    }
    /**
     * 解析标记好友列表
     *
     * @param resp 接口返回
     */
    private void handleTagListResponse(BaseResp resp) {
        if (resp.isOk()) {
            refreshLayout.finishLoadMore();
            LiveTagListRequestData data = resp.getData(LiveTagListRequestData.class);
            Log.i("LiveTagFriends", "getTagList: data :" + data);
            // Same replace-or-append rule as the invite list, keyed on the page this reply was
            // requested with.
            if (responsePage == 0) {
                tagFriendsAdapter = new LiveTagFriendsAdapter(context, data.getList(),momentBean);
                recyclerView.setAdapter(tagFriendsAdapter);
                //标记好友 点击
                tagFriendsAdapter.setTagSelectListener(new OnItemActionListener<LiveTagListBean>() {
                    @Override
                    public void onItemAction(LiveTagListBean item, int actionType) {
                        // Always reports 21, whatever action type the adapter passes.
                        tagListener.onItemAction(item, 21);
                        //标记好友 点击
                        sendTagNotification(item, 21);
                    }
                });
            } else {
                data.setList(data.getList());
                tagFriendsAdapter.getUsers().addAll(data.getList());
                tagFriendsAdapter.notifyDataSetChanged();
            }
        } else {
            refreshLayout.finishLoadMore();
            // Steps the page back after a failed load-more, as in the invite handler.
            if (responsePage > 0) {
                page = responsePage - 1;
            }
        }
    }

    /**
     * 标记好友，邀请好友 通知接口
     * 接口： /moment/v1.0/livePostMessage
     *
     * @param item 被标记或被邀请的好友
     * @param type 通知类型
     */
    private void sendTagNotification(LiveTagListBean item, int type) {
        // Both notification endpoints need the live id stored under "liveId" in PrefsStore.
        String liveId = PrefsStore.getInstance().getString("liveId");
        // The /watch variant sends only the tagged user and the live id. The /moment variant also
        // sends the user types, the client time, the article id and notifyType (21 for tag, 22 for
        // invite), and it needs momentBean to be non-null.
        HttpRequest request = (entranceType == 1 ? HttpRequest.get("/watch/v1.0/video/tagLive")
                        .param("tagUserId", (Object) item.getUserId())
                        .param("liveId", (Object) liveId)
                : HttpRequest.post("/moment/v1.0/livePostMessage")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("targetUserId", (Object) item.getUserId())
                .param("targetUserType", item.getUserType())
                .param("liveId", (Object) liveId)
                .param("clientTime", TimeUtil.getCurrentTime())
                .param("articleId", (Object) momentBean.getArticleId())
                .param("notifyType", type));
        HttpClient.getInstance().send(request, (resp)->{
            if (resp.isOk()) {
                Log.i("LiveTagFriends", "sendNotification: type邀请UserId 成功 " + item.getUserId() + "type =" + type);
                // contentType never changes after onActivityCreated, so only the current mode's
                // adapter is ever built. The null check skips the other one.
                if(tagFriendsAdapter!=null)
                tagFriendsAdapter.markTagged(item);
                if(inviteFriendsAdapter!=null)
                inviteFriendsAdapter.markInvited(item);
            }else{
                // Shows the server's message when one is present, and otherwise a generic
                // try-again text.
                if (StringUtils2.isEmpty(resp.getMsg())) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_please_try_again));
                } else {
                    ToastUtil.showCustomToastText(resp.getMsg());
                }
            }
        });
    }

    /**
     * 设置标记好友，邀请了好友的回调监听
     *
     * @param onItemActionListener 回调监听
     */
    public void setTagListener(OnItemActionListener<LiveTagListBean> onItemActionListener) {
        this.tagListener = onItemActionListener;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }
}
