/*
 * Shows a scrolling feed of moments in one of several modes set by the fragment arguments: a
 * global feed, one user's moments, a topic label, hot search, or a fixed list of pinned
 * candidates. Requests go through PostListViewModel. Its LiveData results and LiveBus events are
 * observed in observeViewModel and merged in place into PostMomentsAdapter's data list, with
 * adapter positions shifted by any header view. Row taps lead to detail screens, menus, ad actions
 * or pin replacement, and Aria download callbacks update live-video download state on the rows.
 * initData must run first, because it reads the arguments, builds the views and registers with
 * Aria, which onDestroy later unregisters.
 */
package com.belvelio.sasa.post.business.moment;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaDownloadDataHelper;
import com.arialyy.aria.core.LiveMomentDLExtendBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.task.ITask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.db.dao.PostMomentDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.gsyvideoplayer.AutoPlayScrollListener;
import com.belvelio.sasa.common.gsyvideoplayer.BaseNormalGSYVideoPlayer;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.DownloadStorageUtil;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.PostArticleUtils;
import com.belvelio.sasa.post.adapter.MomentActionListener;
import com.belvelio.sasa.post.adapter.PostMomentsAdapter;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.AdFollowReqData;
import com.belvelio.sasa.post.business.bean.CommentAddLiveData;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.DisableStateBean;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoLiveData;
import com.belvelio.sasa.post.business.bean.HotTopicBean;
import com.belvelio.sasa.post.business.bean.HotTopicLiveData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentLiveData;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.bean.MomentsListReq;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TopMomentBeanList;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.belvelio.sasa.post.business.notification.PostNoticeChatActivity;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.post.PostDetailPhotoVideoActivityV2;
import com.belvelio.sasa.post.business.post.PostExpiredActivity;
import com.belvelio.sasa.post.business.post.PostLikeListActivity;
import com.belvelio.sasa.post.business.post.PostMomentViewModel;
import com.belvelio.sasa.post.business.post.PostPinOnTopListActivity;
import com.belvelio.sasa.post.business.setting.ViewableActivity;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.belvelio.sasa.post.business.view.ExpiringMomentsView;
import com.belvelio.sasa.post.business.view.HotSearchHeadView;
import com.belvelio.sasa.post.business.view.TagUserPopup;
import com.belvelio.sasa.post.business.view.loadmore.AlbumLoadMoreView;
import com.belvelio.sasa.post.service.PostMomentScheduler;
import com.google.gson.JsonSyntaxException;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own Aria download listener, so every download callback below runs against
 * this instance and its adapter.
 */
public class PostListFragment extends AbsLifecycleFragment<PostListViewModel> implements DownloadTaskListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    public MomentActionListener momentListener;
    private PostMomentsAdapter adapter;
    /**
     * Created lazily by getHandler and used only to delay header removal.
     */
    private Handler handler;
    private boolean isGlobalFeed;  //是否是全局列表，不会传 userId label 等参数
    private boolean hotSearchMode;  // 是否是热搜模式
    private boolean topListMode; // 是否是置顶列表模式
    /**
     * True only when the owner id equals the signed-in user's id and the target user type equals
     * the stored user type; it is passed to the adapter and to the moment menu.
     */
    private boolean isOwnProfile;
    private boolean canManagePublicAccount;  //是否可以管理公众号
    private String ownerUserId;  // Moment 所有者的 userId
    /**
     * Read from the arguments; a value of 0 counts as the personal page when deciding whether the
     * user's own new posts are shown here.
     */
    private int targetUserType;
    private HotSearchHeadView hotSearchHeadView;
    private ExpiringMomentsView expiringMomentsView;
    private String labelId;
    private TopMomentBeanList topMomentList; // 置顶的 list

    /**
     * Registered with observeForever, so it is kept here to be removed in onDestroy; without that
     * removal the bus would keep calling into a destroyed fragment.
     */
    private Observer<PostMomentBean> newReleaseObserver;
    /**
     * Holds the value the notification toggle last sent, which is the opposite of the moment's
     * inform value at the time of the request.
     */
    private int informFlag = 0;

    /**
     * 缓存回复消息的对象
     * key: articleId
     * value: 回复评论的数据
     */
    private HashMap<String, ReplyOrDelReplyCommentLiveData> replyCommentCache;
    private LinearLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The arguments are read first because the mode flags computed below and initViews depend
        // on them; with no arguments every flag stays false and the ids stay null, which makes
        // this a global feed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.ownerUserId = bundle.getString("userId");
            this.labelId = bundle.getString("labelId");
            this.targetUserType = bundle.getInt("targetUserType");
            this.hotSearchMode = bundle.getBoolean("isHotSearch");
            this.topListMode = bundle.getBoolean("isTopList");
            this.topMomentList = (TopMomentBeanList) bundle.getSerializable("topMomentBeanList");
        }

        this.canManagePublicAccount = PostPrefs.getInstance().isBusinessUser();

        // 没有 userId、labelId，且不是热搜和置顶列表时为全局列表
        this.isGlobalFeed = TextUtils.isEmpty(this.ownerUserId) && TextUtils.isEmpty(this.labelId) && !this.hotSearchMode && !this.topListMode;

        // 通过 ownerUserId 判断并区分是否是自己页面，还是别人的
        this.isOwnProfile = TextUtils.equals(this.ownerUserId, UserCookies.getUserInfo().getUserId())
                && this.targetUserType == PostPrefs.getInstance().getUserType();

        // Views are built only after the flags are set, because initViews turns off refresh and
        // load-more in top list mode.
        initViews();

        // Only user, label and hot-search lists load at once, passing true so ads are updated too.
        // The global feed waits for the "post_refresh_first_moment" event, and the top list shows
        // the moments it received in its arguments.
        if (!this.isGlobalFeed && !this.topListMode) {
            this.setRefreshing(true);
            requestMoments(true);
        }

        // Registering lets Aria deliver the DownloadTaskListener callbacks below; it is paired
        // with unRegister in onDestroy.
        Aria.download(this).register();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Relies on topListMode being set already; in that mode the list is filled once from the
     * pinned candidates and is never refreshed or paged.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        recyclerView = (RecyclerView) findViewById(R.id.rv_moments);
        initSwipeRefresh();
        initAdapter();

        //如果是在查看置顶的 Moment 列表，禁用下拉刷新和自动加载更多
        if (this.topListMode) {
            this.refreshLayout.setEnabled(false);
            this.refreshLayout.setOnRefreshListener(null);
            this.adapter.setEnableLoadMore(false);
            this.adapter.setOnLoadMoreListener(null, recyclerView);
            this.setRefreshing(false);

            // If the arguments carried no list, the top list stays empty.
            if (this.topMomentList != null) {
                //把信息传给 adapter show 出来
                this.setMomentList(true, this.topMomentList.getMomentBeanList());
            }
        }
    }

    /**
     * Prefers a SwipeRefreshLayout found in the host activity, so a pull on the outer page drives
     * this list, and then turns off the fragment's own layout so two refresh gestures do not nest.
     * When activity is null, no layout is chosen and no listener is bound.
     */
    private void initSwipeRefresh() {
        if (activity != null) {
            SwipeRefreshLayout layoutRoot = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout_root);

            // 外层页面提供了下拉刷新时使用外层的，并禁用自身的
            if (layoutRoot != null) {
                this.refreshLayout = layoutRoot;
                findViewById(R.id.swipe_refresh_layout).setEnabled(false);
            } else {
                this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            }

            this.refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.color_main));

            bindRefreshListener();
        }
    }

    /**
     * Kept separate so reinitRefresh can attach the listener again; a pull always reloads without
     * updating ads.
     */
    private void bindRefreshListener() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(this::reloadMoments);
        }
    }

    private void reloadMoments() {
        requestMoments(false);
    }

    /**
     * Builds the row action listener, the size values, the adapter, load-more, video autoplay on
     * scroll and click routing; recyclerView must already be found.
     */
    private void initAdapter() {

        this.momentListener = new MomentActionListener() {

            // Despite its name, this callback toggles the like. The row changes at once, and if
            // the request fails, the ViewModel's failure LiveData makes onLikeCancelled or
            // onLikeAdded restore the previous state.
            @Override
            public void onItemClick(MomentBean moment, int type) {
                // 处理-喜欢
                if (moment.getIsLike() == 1) {
                    viewModel.cancelLike(moment.getArticleId(), false);
                    updateLikeState(moment.getArticleId(), false);
                } else {
                    viewModel.likeArticle(moment.getArticleId(), false);
                    updateLikeState(moment.getArticleId(), true);
                }
            }

            // A long press opens the list of users who liked the moment.
            @Override
            public void onItemLongClick(MomentBean moment, int type) {
                PostLikeListActivity.startWithArticleId(context, moment.getArticleId());
            }

            // In top list mode a tap picks this moment to replace the current pinned one, whose id
            // comes from the arguments. Otherwise it opens the photo/video detail screen with 0 as
            // the start position.
            @Override
            public void onLikeClick(MomentBean moment, int type) {
                if (PostListFragment.this.topListMode) {
                    viewModel.replaceTopArticle(moment.getArticleId(), topMomentList.getTopArticleId());
                } else {
                    PostDetailPhotoVideoActivityV2.start(context, moment, type, 0L);
                }
            }

            // Same routing as onLikeClick, except that the detail screen starts from the given
            // play duration.
            @Override
            public void onItemClickWithTime(MomentBean moment, int type, long duration) {
                // 处理-进入视频
                if (PostListFragment.this.topListMode) {
                    viewModel.replaceTopArticle(moment.getArticleId(), topMomentList.getTopArticleId());
                } else {
                    PostDetailPhotoVideoActivityV2.start(context, moment, type, duration);
                }
            }

            // Outside top list mode a comment tap does nothing here.
            @Override
            public void onCommentClick(MomentBean moment, int type) {
                if (PostListFragment.this.topListMode) {
                    viewModel.replaceTopArticle(moment.getArticleId(), topMomentList.getTopArticleId());
                }
            }

            @Override
            public void onMoreClick(final MomentBean momentBean, int position) {
                // 分享帖子
                MomentDialogHelper.showShareMenu(momentBean, activity, new MomentDialogHelper.MomentShareListener() {
                    @Override
                    public void onShareToOtherApp() {
                        // 分享到其它应用
                        viewModel.sharePost(momentBean.getArticleId(), false);
                    }

                    // With QR scanning enabled the ViewModel chooses how to share; otherwise the
                    // moment goes straight to chat.
                    @Override
                    public void onShareToChat() {
                        // 分享到聊天
                        if (AppConfig.enableQrScan) {
                            viewModel.decideShareType(momentBean, false);
                        } else {
                            MomentUtils.sendMomentToChat(momentBean);
                        }
                    }
                });
            }

        };

        // Worked example for a 1080 px wide screen where dp2px(30) returns 90: the video container
        // is 1080*16/9 = 1920, the image container is 990 wide and 990*5/4 = 1237 high (integer
        // division), the video image height is 810 and the video image width is 742.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int videoContainerHeight = screenWidth * 16 / 9;
        int imgContainerWith = screenWidth - ScreenUtils.dp2px(context, 30);
        int imgContainerHeight = imgContainerWith * 5 / 4;
        int videoImgHeight = screenWidth * 3 / 4;
        int videoImgWidth = imgContainerWith * 3 / 4;

        // The adapter starts with null data; rows arrive only through setMomentList.
        this.adapter = new PostMomentsAdapter(null, videoContainerHeight, screenWidth, imgContainerWith, imgContainerHeight, videoImgHeight, videoImgWidth, momentListener, topListMode, isOwnProfile);
        this.adapter.setLoadMoreView(new AlbumLoadMoreView());

        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter calls onLoadMore when the list nears its end; requestMoments turns this off
        // while a refresh is in flight, and the result observers turn it back on.
        this.adapter.setOnLoadMoreListener(this::onLoadMore, this.recyclerView);
        this.adapter.closeLoadAnimation();

        this.layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);

        // The autoplay listener looks for the player with the detail_player id in rows as the list
        // scrolls.
        final AutoPlayScrollListener autoPlayScrollListener = new AutoPlayScrollListener(context, R.id.detail_player);
        recyclerView.addOnScrollListener(autoPlayScrollListener);

        //attach、detach监听器
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // The player's tag must hold the article id, which is sent as articleId. The
                // position is divided by 1000 with integer division, so 12500 reports 12, and the
                // response is ignored.
                final BaseNormalGSYVideoPlayer videoPlayer = view.findViewById(R.id.detail_player);
                // 2 为播放中状态，移出屏幕时上报播放时长并释放播放器
                if (videoPlayer != null && videoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                    HttpClient.getInstance().send(HttpRequest.forPath("/moment/v1.0/article/video")
                            .addParam("articleId", (Object) videoPlayer.getTag().toString())
                            .addParam("dur", Integer.valueOf(videoPlayer.getCurrentPositionWhenPlaying() / 1000)), PostListFragment::ignoreResponse);

                    videoPlayer.release();
                }
            }
        });

        // Plain row taps and taps on a row's child views take separate paths below.
        this.adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(adapter1, view, position));
        this.adapter.setOnItemChildClickListener((adapter1, view, position) -> onItemChildClick(adapter1, view, position));

    }

    /**
     * Used as the response callback for requests whose result is not needed.
     */
    private static void ignoreResponse(BaseResp resp) {
        //do nothing..
    }

    private static boolean isAppDownloadUrl(String url) {
        if (url == null || TextUtils.isEmpty(AppConfig.downloadUrl)) {
            return false;
        }
        String base = AppConfig.downloadUrl.toString();
        if (!url.contains(base)) {
            return false;
        }
        String baseHost = Uri.parse(base.contains("://") ? base : "https://" + base).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    private void onLoadMore() {
        requestMoreMoments();
    }

    /**
     * The position is used directly against the data list, with a bounds check. In top list mode a
     * tap picks the moment that replaces the pin. Otherwise only moments without a PostMomentBean
     * open the detail screen, so rows backed by a locally scheduled post do nothing on tap.
     */
    private void onItemClick(BaseQuickAdapter adapter1, final View view, int position) {
        List<MomentBean> list = adapter1.getData();
        if (list != null && position < list.size()) {
            MomentBean bean = list.get(position);
            // 置顶界面不接收帖子详情
            if (this.topListMode) {
                viewModel.replaceTopArticle(bean.getArticleId(), this.topMomentList.getTopArticleId());
                return;
            }

            if (bean.getPostMomentBean() == null) {
                PostDetailActivity.startWithMoment(getActivity(), bean.getArticleId(), bean);
            }
        }
    }

    /**
     * Dispatches on the id of the tapped child view; in top list mode any child view takes the
     * pin-replacement branch first.
     */
    private void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
        LogUtils.logWithTag("PostListFragment", "onItemChildClick " + view.toString() + position);
        MomentBean bean = (MomentBean) adapter1.getItem(position);

        // 置顶界面不接收帖子详情
        if (this.topListMode) {
            viewModel.replaceTopArticle(bean.getArticleId(), this.topMomentList.getTopArticleId());
            return;
        }

        if (bean != null) {
            int viewId = view.getId();
            if (viewId == R.id.btn_more) {

                // When the user info's kyc value is "0", no menu is shown and a visitor-login
                // event is posted instead.
                if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                    LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                    return;
                }

                // Each menu callback below acts on the captured bean; isOwnProfile is passed on to
                // the menu helper.
                MomentDialogHelper.showMomentMenu(bean, activity, new MomentDialogHelper.MomentActionListener() {
                    @Override
                    public void onDelete() {
                        // 删除帖子
                        if (bean.getPostMomentBean() != null) {
                            PostMomentBean postMoment = bean.getPostMomentBean();
                            PostMomentScheduler.cancelByTag(context, String.valueOf(postMoment.getId()));
                            PostMomentDao.getInstance().deleteMoment(postMoment);
                            LiveBus.get().post("POST_MOMENT_DEL", bean.getArticleId());
                            if (postMoment.getArticleType() == 3) {
                                List<PostArticleInfoBean> postArticleInfoBeans = postMoment.getArticleInfo();
                                if (postArticleInfoBeans != null && postArticleInfoBeans.size() > 0) {
                                    adapter.stopAudioByPath(postArticleInfoBeans.get(0).getUrl());
                                }
                            }
                        } else {
                            // Server moments are deleted through the ViewModel; the row goes away
                            // once getArticleDeleted re-broadcasts the id.
                            viewModel.deleteArticle(bean.getArticleId());

                            if (bean.getArticleType() == 3) {
                                List<PostArticleInfoBean> postArticleInfoBeans = bean.getArticleInfo();
                                if (postArticleInfoBeans != null && postArticleInfoBeans.size() > 0) {
                                    adapter.stopAudioByPath(postArticleInfoBeans.get(0).getUrl());
                                }
                            }
                        }
                    }

                    @Override
                    public void onTogglePin() {
                        //置顶帖子
                        viewModel.topArticle(bean.getArticleId(), bean.getTop());
                    }

                    @Override
                    public void onToggleHidden() {
                        //隐藏帖子
                        viewModel.hideArticle(bean.getArticleId());
                    }

                    @Override
                    public void onHide() {
                        viewModel.hideOtherArticle(bean.getArticleId());
                    }

                    @Override
                    public void onSave() {
                        // 收藏帖子
                        if (bean.getIsSave() == 1) {
                            viewModel.uncollectArticle(bean.getArticleId());
                        } else {
                            viewModel.collectArticle(bean.getArticleId());
                        }
                    }

                    @Override
                    public void onToggleNotification() {
                        // 开启关闭消息提醒
                        if (bean.getInfom() == 0) {
                            informFlag = 1;
                            viewModel.turnOnOffNotification(bean.getArticleId(), bean.getUserId(), informFlag);
                        } else if (bean.getInfom() == 1) {
                            informFlag = 0;
                            viewModel.turnOnOffNotification(bean.getArticleId(), bean.getUserId(), informFlag);
                        }
                    }

                    @Override
                    public void onSetExpireDate(long createTimestamp) {
                        // 设置 Moment 的过期配置
                        PostSettingViewableBean postSettingViewableBean = PostMomentViewModel.createExpireSetting(createTimestamp);
                        ViewableActivity.startForEdit(activity, postSettingViewableBean);
                    }

                    @Override
                    public void onSaveVideo() {
                        //视频下载直播
                        List<PostArticleInfoBean> videoListBeans = bean.getArticleInfo();
                        // With no download entity on the row, a new download starts from the first
                        // attachment; a row with no attachments does nothing.
                        if (bean.getLiveDownloadEntity() == null) {
                            if (videoListBeans != null && videoListBeans.size() > 0) {
                                PostArticleInfoBean postArticleInfoBean = videoListBeans.get(0);
                                startLiveDownload(postArticleInfoBean.getDownloadUrl(), bean.getArticleId(), postArticleInfoBean.getLiveId());
                            }
                        } else {
                            DownloadEntity entity = bean.getLiveDownloadEntity();
                            int state = entity.getState();
                            //停止下载
                            if (state == 4) {
                                Aria.download(this)
                                        .load(entity.getId())
                                        .stop();
                            } else if (state != 0 && state != 2 && state != 3) {
                                //开始下载
                                if (state == 1 && videoListBeans != null && videoListBeans.size() > 0) {
                                    PostArticleInfoBean postArticleInfoBean = videoListBeans.get(0);
                                    startLiveDownload(postArticleInfoBean.getDownloadUrl(), bean.getArticleId(), postArticleInfoBean.getLiveId());
                                }
                            } else if (entity.getCurrentProgress() == 0 && entity.getId() == -1) {
                                Aria.download(this)
                                        .load(entity.getId())
                                        .cancel();
                                LiveBus.get().post("post_live_download", bean);
                            } else {
                                //继续下载
                                Aria.download(this)
                                        .load(entity.getId())
                                        .resume();
                            }
                        }
                    }

                    @Override
                    public void onToggleBlock() {
                        // 屏蔽好友帖子
                        String difference = " " + bean.getNickName();
                        DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_ctrl_moment_block) + difference + "?",
                                difference + " " + StringUtils2.getString(R.string.post_tip_moment_block_tips) + difference, StringUtils2.getString(R.string.post_ctrl_moment_block), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        viewModel.setBlockState(bean.getUserId(), 1, bean.getUserType());
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }

                    @Override
                    public void onTranslate() {
                        // Works as a toggle: with no translation the ViewModel is asked for one,
                        // which arrives in onMomentTranslated; with a translation present it is
                        // cleared, which hides it.
                        if (StringUtils2.isEmpty(bean.getArticleContentTranslation())) {
                            viewModel.translateMoment(bean.getArticleContent(), bean.getArticleId());
                        } else {
                            int index = viewModel.indexOfArticle(adapter.getData(), bean.getArticleId());
                            if (index != -1) {
                                MomentBean moment = adapter.getData().get(index);
                                moment.setArticleContentTranslation("");
                                adapter.getData().set(index, moment);
                                // Data indexes exclude header views, so the header count is added
                                // to get the adapter position.
                                adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
                            }
                        }
                    }
                }, isOwnProfile, false);

            } else if (viewId == R.id.header_img || viewId == R.id.tv_nick_name) {
                // 进入用户首页
                UserNavigator.openUserPage(context, bean.getUserId(), bean.getUserType());
            } else if (viewId == R.id.tv_ad_action) {
                // 处理广告点击
                if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                    LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                    return;
                }

                AdCampaignBean campaign = bean.getCampaign();
                if (campaign != null) {
                    // 上报广告点击
                    viewModel.reportAdClick(campaign.getCampaignId());
                    // 跳转处理
                    int button = campaign.getButton();
                    switch (button) {
                        case 0:
                            UserNavigator.openUserPage(context, bean.getUserId(), bean.getUserType());
                            break;
                        case 1:
                            // Users of type 0 open a regular chat through the router with a Friend
                            // built from the moment; other user types open the public-account
                            // chat, which gets both the viewer's and the author's user types.
                            if (bean.getUserType() == 0) {
                                // 打开私聊
                                Friend iChat = new Friend();
                                iChat.setUserId(bean.getUserId());
                                iChat.setNickname(bean.getNickName());
                                iChat.setImage(bean.getImage());
                                RouteNavigator.getRouter().build("/chat/detail")
                                        .withSerializable("iChat", iChat).navigation();
                            } else {
                                // 打开公众号私聊
                                PostNoticeChatActivity.startChat(context,
                                        bean.getUserId(),
                                        bean.getNickName(),
                                        PostPrefs.getInstance().getUserType(),
                                        bean.getUserType());
                            }
                            break;
                        case 2:
                        case 3:
                            // 打开网址
                            String link = campaign.getWebsite();
                            if (StringUtils2.isEmpty(link)) {
                                return;
                            }

                            if (!link.startsWith("http")) {
                                link = "https://" + link;
                            }

                            WebViewActivity.open(context, WebParamsBuilder.getInstance().setLoadUrl(link).setTitle("").setType(0));
                            break;
                        case 4:
                            // 关注用户
                            if (bean.getFollowed() == 0) {
                                viewModel.followUser(bean.getUserId(), bean.getNickName(), bean.getImage(), bean.getUserType(), campaign.getCampaignId(), bean.getArticleId());
                            }
                            break;
                    }
                }

            } else if (viewId == R.id.url_link_view) {
                // The link is resolved with PostArticleUtils.getAbsoluteUrl. App download URLs
                // open in the discovery web view with auth, cookie and subscription support on;
                // any other URL opens in the plain web view.
                if (bean.getArticleInfo() != null) {
                    String url = PostArticleUtils.getAbsoluteUrl(bean.getArticleInfo());
                    if (isAppDownloadUrl(url)) {
                        RouteNavigator.toDiscoveryWebView(WebParamsBuilder
                                .getInstance()
                                .setLoadUrl(url)
                                .setTitle("")
                                .setType(0)
                                .setSupportOpenAuthLogin(true)
                                .setSupportPhoneCookie(true)
                                .setSupportUidAndRSATokenCookie(true)
                                .setSupportSubscription(true));
                    } else {
                        WebViewActivity.open(context, WebParamsBuilder
                                .getInstance()
                                .setLoadUrl(url)
                                .setTitle("")
                                .setType(0));
                    }

                }
            } else if (viewId == R.id.img_resend) {
                if (bean.getPostMomentBean() != null) {
                    // The fail flag is cleared and the row redrawn before re-queuing, so the
                    // failed look goes away at once. The old job with the same tag is cancelled
                    // first so the post is not queued twice.
                    bean.getPostMomentBean().setIsPostFail(0);
                    adapter.notifyItemChanged(position + adapter1.getHeaderLayoutCount());

                    PostMomentScheduler.cancelByTag(context, String.valueOf(bean.getPostMomentBean().getId()));
                    PostMomentScheduler.enqueuePostMoment(context, bean.getPostMomentBean());
                }
            } else if (viewId == R.id.tv_tag_users) {
                // The tagged users are shown in a popup anchored to the root layout.
                TagUserPopup tagUserPopup = new TagUserPopup(getActivity());
                tagUserPopup.setUsers(bean.getTagList());
                tagUserPopup.show(rootLayout);
            } else if (viewId == R.id.img_expire_status) {
                int momentState = bean.getState();

                if (MomentState.checkState(momentState, MomentState.EXPIRE_READY.getCode())) {
                    // Time left: creation time plus lifetime (both seconds) less the server's now.
                    long createdSeconds = bean.getCreateTime() > 100000000000L ? bean.getCreateTime() / 1000 : bean.getCreateTime();
                    // createTime values above 100000000000 are read as milliseconds. For example,
                    // 200000000000 becomes 200000000 s; with expireDate 3600 and a server time of
                    // 200001000, the text is built from 2600 seconds.
                    String date = PostMomentViewModel.createExpireSetting(createdSeconds + bean.getExpireDate() - TimeUtil.serverSeconds()).getTimeText();
                    ToastUtil.showCustomToastWithDuration(StringUtils2.getString(R.string.post_txt_moment_will_be_expire_in) + " " + date, 3000);
                } else if (MomentState.checkState(momentState, MomentState.EXPIRE.getCode())) {
                    // Moments in neither expiry state show no toast.
                    ToastUtil.showCustomToastWithDuration(StringUtils2.getString(R.string.post_txt_moment_was_expired), 3000);
                }

            } else if (viewId == R.id.tv_unpin) {
                // Unpin uses the same topArticle toggle as the menu's pin entry.
                viewModel.topArticle(bean.getArticleId(), bean.getTop());
            }
        }
    }

    /**
     * Observers registered with observe(this, ...) use this fragment as lifecycle owner. Only
     * newReleaseObserver is registered forever and is removed by hand in onDestroy.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // 收到刷新第一页帖子通知
        LiveBus.get().with("post_refresh_first_moment", Boolean.class).observe(this, this::onRefreshFirstMoment);

        // 收到我的帖子关闭、解除关闭通知
        LiveBus.get().with("post_close_my_moments_flags", Integer.class).observe(this, this::onCloseMyMomentsFlag);

        // 收到刷新帖子通知
        LiveBus.get().with("post_refresh_moment", Integer.class).observe(this, this::onRefreshMomentFlag);
        // 收到刷新帖子数据通知
        LiveBus.get().with("post_refresh_moment_data", PostMomentBean.class).observe(this, new Observer<PostMomentBean>() {
            @Override
            public void onChanged(PostMomentBean localMomentBean) {
                // Only viewable and content are copied from the local edit; the row's other fields
                // stay as they were.
                int index = viewModel.indexOfArticle(adapter.getData(), localMomentBean.getArticleId());
                if (index != -1) {
                    MomentBean moment = adapter.getData().get(index);
                    moment.setViewable(localMomentBean.getViewable());
                    moment.setArticleContent(localMomentBean.getArticleContent());
                    adapter.getData().set(index, moment);
                    adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
                }
            }
        });
        // 收到 Moment 已送出通知
        LiveBus.get().with("post_send_success", MomentLiveData.class).observe(this, this::onMomentSendSuccess);
        // 收到附件文件丢失提示
        LiveBus.get().with("post_send_error_files_lost", PostMomentBean.class).observe(this, this::onSendErrorFilesLost);
        //推广帖子
        LiveBus.get().with("post_send_ad_success", PostMomentBean.class).observe(this, this::onSendAdSuccess);
        // 收到 Moment 发送失败通知
        LiveBus.get().with("post_send_error", PostMomentBean.class).observe(this, new Observer<PostMomentBean>() {
            @Override
            public void onChanged(PostMomentBean bean) {
                // A failed local post is found by the id that buildArticleId derives from it,
                // using this class's own indexOfArticle. The list scrolls to the top, and the row
                // is marked failed so its resend button can retry.
                String articleId = viewModel.buildArticleId(bean);
                int index = indexOfArticle(articleId);
                if (index != -1) {
                    recyclerView.scrollToPosition(0);
                    MomentBean moment = adapter.getData().get(index);
                    PostMomentBean postMomentBean = moment.getPostMomentBean();
                    postMomentBean.setIsPostFail(1);
                    adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
                }
            }
        });

        // 喜欢请求失败，恢复为未喜欢
        viewModel.getLikeAddFailed().observe(this, this::onLikeCancelled);
        // 取消喜欢请求失败，恢复为喜欢
        viewModel.getLikeCancelFailed().observe(this, this::onLikeAdded);
        // 评论请求
        viewModel.getCommentAdded().observe(this, this::onCommentAdded);
        // 回复评论请求
        viewModel.getReplyResult().observe(this, this::onReplyAdded);

        // 收到帖子删除成功事件
        viewModel.getArticleDeleted().observe(this, PostListFragment::onMomentDeleted);
        // 收到帖子隐藏成功事件
        viewModel.getHideSucceeded().observe(this, PostListFragment::onMomentDeleteBroadcast);
        // 收到帖子置顶成功后返回
        viewModel.getPinSucceeded().observe(this, this::onTopListUpdated);

        // 收到刷新置顶列表通知
        LiveBus.get().with("post_refresh_moment_top", Integer.class).observe(this, this::onMomentsRefresh);

        // 收到 post_list 数据
        viewModel.getMomentsListLiveData().observe(this, this::onMomentsListLoaded);
        // 收到刷新后 post_list 数据
        viewModel.getRefreshListLiveData().observe(this, this::onMomentsReceived);
        // 收到刷新加载更多数据
        viewModel.getLoadMoreListLiveData().observe(this, this::onMomentsFetched);
        // 收到关于 MomentsList 刷新失败的通知
        viewModel.getRefreshFailLiveData().observe(this, this::onLoadMoreFailed);
        // 收到即将过期的用户列表
        viewModel.getExpireUserInfoLiveData().observe(this, this::onExpiredUsers);
        // 收到广告帖子
        viewModel.getAdMomentLiveData().observe(this, this::onMomentUpdated);

        // 收到回复评论通知，缓存它方便后续使用
        LiveBus.get().with("POST_REPLY_COMMENT", ReplyOrDelReplyCommentLiveData.class).observe(this, this::cacheReplyComment);
        // 收到更新最新评论请求
        LiveBus.get().with("POST_COMMENT_UPDATE_NEWEST", String.class).observe(this, this::onNewestCommentUpdate);
        // 收到帖子删除通知
        LiveBus.get().with("POST_MOMENT_DEL", String.class).observe(this, this::removeMoment);

        // 收到帖子详情
        viewModel.getMomentDetailLiveData().observe(this, this::replaceMoment);

        // 收到本地的新帖子发布通知
        this.newReleaseObserver = new Observer<PostMomentBean>() {
            @Override
            public void onChanged(PostMomentBean bean) {
                // The global feed takes new posts that are not for a managed public account.
                // Otherwise only the user's own page takes them, either as the personal page (type
                // 0) or when the post is for a public account the user may manage.
                if (PostListFragment.this.isGlobalFeed && !bean.isPublicAccountManage()) {
                    prependMoment(bean);
                } else if (TextUtils.equals(ownerUserId, UserCookies.getUserInfo().getUserId())
                        && ((targetUserType == 0) || (bean.isPublicAccountManage() && canManagePublicAccount))) {
                    // 必须是在自己主页才处理
                    prependMoment(bean);
                }
            }
        };
        // observeForever keeps delivering while the fragment is stopped, so a post made on another
        // screen is already in the list on return.
        LiveBus.get().with("post_user_new_release_moment", PostMomentBean.class).observeForever(this.newReleaseObserver);

        // 自动播放视频
        LiveBus.get().with("post_list_auto_play_video", Integer.class).observe(this, this::refreshAdapter);

        // 收到翻译结果
        viewModel.getTranslateLiveData().observe(this, this::onMomentTranslated);
        // 收到保存请求结果
        viewModel.getSaveSuccess().observe(this, this::onMomentSaved);
        // 收到取消保存请求结果
        viewModel.getUnsaveSuccess().observe(this, this::onMomentUnsaved);
        // 收到分享链接请求结果
        viewModel.getShareUrl().observe(this, this::openPostLink);

        // 收到热门话题请求结果
        viewModel.getHotTopicLiveData().observe(this, this::onHotTopicsLoaded);
        // 收到打开 Pin on Top 列表请求
        viewModel.getTopMomentList().observe(this, this::onPinOnTopListRequested);

        // 分享消息后关闭页面
        LiveBus.get().with(LiveBusKey.SHARE_MESSAGE_MOMENT_CLOSE_ACTIVITY, String.class).observe(this, this::onShareMessageMomentClose);
        // 消息通知
        LiveBus.get().with("turn_on_off_notification", MomentBean.class).observe(this, this::onNotificationToggled);
        // 直播 Moment 下载点击事件
        LiveBus.get().with("post_live_download", MomentBean.class).observe(this, this::onLiveDownloadRequested);

        // 收到屏蔽好友成功后返回
        LiveBus.get().with("post_refresh_block", String.class).observe(this, PostListFragment::onRefreshBlocked);

        // 收到关于我的帖子，被关闭、解除关闭、被屏蔽通知
        LiveBus.get().with("post_close_my_moments", DisableStateBean.class).observe(this, this::onCloseMyMoments);

        // 收到广告成功关注
        viewModel.getAdFollowLiveData().observe(this, this::onAdFollowResult);
    }

    /**
     * Global feed only. true refreshes with an ad update unless a refresh is already running;
     * false refreshes without ads, and only when the list is empty.
     */
    private void onRefreshFirstMoment(Boolean isFirst) {
        if (this.isGlobalFeed) {
            if (isFirst) {
                if (!this.refreshLayout.isRefreshing()) {
                    this.setRefreshing(true);
                    requestMoments(true);
                }
            } else {
                if (adapter.getData().size() == 0 && !this.refreshLayout.isRefreshing()) {
                    this.setRefreshing(true);
                    requestMoments(false);
                }
            }
        }
    }

    /**
     * Flag 1 reloads without ads unless a refresh is running; null and other values are ignored.
     */
    private void onCloseMyMomentsFlag(Integer flag) {
        if (flag != null) {
            if (flag == 1) {
                if (!refreshLayout.isRefreshing()) {
                    setRefreshing(true);
                    requestMoments(false);
                }
            }
        }
    }

    /**
     * 3 is the value onRefreshBlocked posts, so blocking someone refreshes the global feed; other
     * lists ignore the event.
     */
    private void onRefreshMomentFlag(Integer integer) {
        if (this.isGlobalFeed && integer == 3) {
            scrollToTopAndRefresh();
        }
    }

    /**
     * Refreshes only when the new post belongs in this list: the global feed, the user's own
     * personal page, or the user's own page when the post is for a public account they may manage.
     */
    private void onMomentSendSuccess(MomentLiveData data) {
        boolean isSendMine = TextUtils.equals(this.ownerUserId, UserCookies.getUserInfo().getUserId());

        if (this.isGlobalFeed
                || (isSendMine && this.targetUserType == 0) // 在自己主页
                || (isSendMine && data.getPostMomentBean().isPublicAccountManage() && this.canManagePublicAccount)) { // 发布的是管理的公众号，而且可以管理公众号
            scrollToTopAndRefresh();
        }
    }

    /**
     * Shows a message whose buttons do nothing; the list is left unchanged.
     */
    private void onSendErrorFilesLost(PostMomentBean bean) {
        DialogHelper.showMessageWithCallback(getActivity(), StringUtils2.getString(R.string.post_ctrl_post_some_media_files_lost), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only the user's own profile refreshes after a promoted post is sent.
     */
    private void onSendAdSuccess(PostMomentBean postMomentBean) {
        if (isOwnProfile) {
            scrollToTopAndRefresh();
        }
    }

    /**
     * These two undo an optimistic like toggle: a failed like goes back to not liked, and a failed
     * unlike goes back to liked.
     */
    private void onLikeCancelled(String articleId) {
        updateLikeState(articleId, false);
    }

    private void onLikeAdded(String articleId) {
        updateLikeState(articleId, true);
    }

    /**
     * The new comment goes to the front and the count grows by one, and the list is created if it
     * is null. The keyboard is hidden even when the moment is not in this list.
     */
    private void onCommentAdded(CommentAddLiveData commentAddLiveData) {
        List<MomentBean> momentsData = adapter.getData();
        int index = viewModel.indexOfArticle(momentsData, commentAddLiveData.getArticleId());
        if (index != -1) {
            MomentBean momentBean = momentsData.get(index);
            List<CommentBean> commentList = momentBean.getCommentList();
            if (commentList == null) {
                commentList = new ArrayList<>();
                momentBean.setCommentList(commentList);
            }
            momentBean.setCommentCount(momentBean.getCommentCount() + 1);
            commentList.add(0, commentAddLiveData.getCommentBean());

            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        }
        hideKeyboard();
    }

    /**
     * The reply goes under the first comment and counts toward the moment's comment count; a
     * moment with no comments is left unchanged.
     */
    private void onReplyAdded(ReplyOrDelReplyCommentLiveData commentAddLiveData) {
        List<MomentBean> momentsData = adapter.getData();

        int index = viewModel.indexOfArticle(momentsData, commentAddLiveData.getArticleId());
        if (index != -1) {
            MomentBean momentBean = momentsData.get(index);
            if (momentBean != null && momentBean.getCommentList() != null && !momentBean.getCommentList().isEmpty()) {
                List<CommentBean> commentBeanList = momentBean.getCommentList();
                // 回复加到第一条评论下
                List<ReplyCommentBean> replyComments = commentBeanList.get(0).getReplyList();
                if (replyComments == null) {
                    replyComments = new ArrayList<>();
                    commentBeanList.get(0).setReplyList(replyComments);
                }
                momentBean.setCommentCount(momentBean.getCommentCount() + 1);
                replyComments.add(0, commentAddLiveData.getNewReplyCommentBean());
                adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
            }
        }
        hideKeyboard();
    }

    /**
     * Both deletion and hiding re-broadcast the id on POST_MOMENT_DEL instead of editing the
     * adapter, so removeMoment here and in other lists handle them the same way; empty ids are
     * dropped.
     */
    private static void onMomentDeleted(String articleId) {
        if (!TextUtils.isEmpty(articleId)) {
            LiveBus.get().post("POST_MOMENT_DEL", articleId);
        }
    }

    private static void onMomentDeleteBroadcast(String articleId) {
        if (!TextUtils.isEmpty(articleId)) {
            LiveBus.get().post("POST_MOMENT_DEL", articleId);
        }
    }

    /**
     * In top list mode, the chosen moment has replaced the pin, so other lists are told to refresh
     * through onMomentsRefresh and this screen closes; otherwise this list reloads from the top.
     */
    private void onTopListUpdated(String articleId) {
        if (this.topListMode) {
            // 通知刷新置顶列表
            LiveBus.get().post("post_refresh_moment_top", 0);
            // 关闭本 activity
            activity.finish();
        } else {
            // 刷新列表页
            scrollToTopAndRefresh();
        }
    }

    private void onMomentsRefresh(Integer i) {
        scrollToTopAndRefresh();
    }

    /**
     * First-page results turn load-more back on and stop the spinner. A null request or list posts
     * closeValue 1 and empties the list; otherwise 0 is posted. Ads are requested only for the
     * global feed and only when the data is not from cache.
     */
    private void onMomentsListLoaded(MomentsListReq req) {
        adapter.setEnableLoadMore(true);
        setRefreshing(false);
        DisableStateBean disableStateBean = new DisableStateBean();
        if ((req == null) || (req.getMomentBeans() == null)) {
            disableStateBean.setCloseValue(1);
            LiveBus.get().post("post_close_my_moments", disableStateBean);
            setMomentList(true, null);
        } else {
            disableStateBean.setCloseValue(0);
            LiveBus.get().post("post_close_my_moments", disableStateBean);

            setMomentList(true, req.getMomentBeans());

            if (this.isGlobalFeed && !req.isCache()) {
                viewModel.loadAdCampaign();
            }
        }
    }

    /**
     * Refresh results replace the list; a null result leaves the current rows in place.
     */
    private void onMomentsReceived(ArrayList momentBeans) {
        adapter.setEnableLoadMore(true);
        setRefreshing(false);

        if (momentBeans != null) {
            setMomentList(true, momentBeans);
        }
    }

    /**
     * Further pages are appended, and the global feed asks for one more ad after each page.
     */
    private void onMomentsFetched(ArrayList momentBeans) {
        adapter.setEnableLoadMore(true);
        setRefreshing(false);

        if (momentBeans != null) {
            setMomentList(false, momentBeans);

            if (this.isGlobalFeed) {
                viewModel.loadAdCampaign();
            }
        }
    }

    /**
     * A failure restores load-more and the spinner and marks the load-more as failed in the
     * adapter.
     */
    private void onLoadMoreFailed(String errMsg) {
        adapter.setEnableLoadMore(true);
        setRefreshing(false);
        adapter.loadMoreFail();
    }

    /**
     * Ads arrive one at a time: each successful insert asks for the next, and the chain stops when
     * insertAdIntoList returns false.
     */
    private void onMomentUpdated(MomentBean bean) {
        if (bean != null) {
            boolean insertFlag = viewModel.insertAdIntoList(adapter, bean);
            // 广告插入列表成功后再加载下一条
            if (this.isGlobalFeed && insertFlag) {
                viewModel.loadAdCampaign();
            }
        }
    }

    /**
     * The map is created on first use and keyed by article id, so a newer reply for the same
     * article replaces the older one.
     */
    private void cacheReplyComment(ReplyOrDelReplyCommentLiveData replyOrDelReplyCommentLiveData) {
        if (this.replyCommentCache == null) {
            replyCommentCache = new HashMap<>();
        }
        this.replyCommentCache.put(replyOrDelReplyCommentLiveData.getArticleId(), replyOrDelReplyCommentLiveData);
    }

    /**
     * Reloads the article; the result arrives through getMomentDetailLiveData in replaceMoment.
     */
    private void onNewestCommentUpdate(String articleId) {
        viewModel.loadHomeArticle(articleId);
    }

    /**
     * Removes only the first row whose id matches.
     */
    private void removeMoment(String articleId) {
        int index = viewModel.indexOfArticle(adapter.getData(), articleId);
        if (index != -1) {
            adapter.remove(index);
        }
    }

    /**
     * The whole row object is replaced, but the old campaign is carried over so an ad row stays an
     * ad after reloading.
     */
    private void replaceMoment(MomentBean moment) {
        int index = viewModel.indexOfArticle(adapter.getData(), moment.getArticleId());
        if (index != -1) {
            MomentBean momentBean = adapter.getData().get(index);
            AdCampaignBean adCampaignBean = momentBean.getCampaign();
            if (adCampaignBean != null) {
                // 保留原有的广告信息
                moment.setCampaign(adCampaignBean);
            }
            adapter.getData().set(index, moment);
            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());

        }
    }

    /**
     * Despite its name, this only stops any playing audio in the adapter.
     */
    private void refreshAdapter(Integer i) {
        if (this.adapter != null) {
            this.adapter.stopPlayingAudio();
        }
    }

    private void onMomentTranslated(TranslateMomentLiveData data) {
        int index = viewModel.indexOfArticle(adapter.getData(), data.getArticleId());
        if (index != -1) {
            MomentBean moment = adapter.getData().get(index);
            moment.setArticleContentTranslation(data.getText());
            adapter.getData().set(index, moment);
            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        }
    }

    private void onMomentSaved(String id) {
        updateSaveState(1, id);
    }

    private void onMomentUnsaved(String id) {
        updateSaveState(0, id);
    }

    /**
     * The share link returned by the ViewModel is handed to MomentUtils.shareText.
     */
    private void openPostLink(String url) {
        MomentUtils.shareText(context, url);
    }

    private void onHotTopicsLoaded(HotTopicLiveData model) {
        this.showHotSearch(model.getList());
    }

    private void onPinOnTopListRequested(TopMomentBeanList list) {
        PostPinOnTopListActivity.start(context, list);
    }

    /**
     * The close event's id is forwarded to the ViewModel's shareMoment.
     */
    private void onShareMessageMomentClose(String momentId) {
        viewModel.shareMoment(momentId);
    }

    private void onNotificationToggled(MomentBean moment) {
        updateInformState(moment.getInfom(), moment.getArticleId());
    }

    /**
     * Uses the first attachment's URL and live id; a moment with no attachments is ignored.
     */
    private void onLiveDownloadRequested(MomentBean moment) {
        List<PostArticleInfoBean> videoListBeans = moment.getArticleInfo();
        if (videoListBeans != null && videoListBeans.size() > 0) {
            PostArticleInfoBean postArticleInfoBean = videoListBeans.get(0);
            startLiveDownload(postArticleInfoBean.getDownloadUrl(), moment.getArticleId(), postArticleInfoBean.getLiveId());
        }
    }

    /**
     * Turns a block result into refresh event 3, which onRefreshMomentFlag handles.
     */
    private static void onRefreshBlocked(String s) {
        LiveBus.get().post("post_refresh_moment", 3);
    }

    /**
     * Types 4005 and 4003 both clear the list and stop the spinner, and each shows its own empty
     * layout; other types are ignored.
     */
    private void onCloseMyMoments(DisableStateBean bean) {
        if (bean.getType() == 4005) {
            adapter.setNewData(null);
            setRefreshing(false);
            adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.fragment_post_index_null, null));
        } else if (bean.getType() == 4003) {
            adapter.setNewData(null);
            setRefreshing(false);
            adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.fragment_post_index_block, null));
        }
    }

    /**
     * Status 2 marks every row of that article as followed, clears its translation and redraws the
     * list; status 3 shows the not-friend dialog for the user id; other statuses do nothing.
     */
    private void onAdFollowResult(AdFollowReqData data) {
        if (data.getStatus() == 2) {
            // 关注成功
            List<Integer> integerList = viewModel.indexesOfArticle(adapter.getData(), data.getArticleId());
            if (integerList.size() > 0) {
                for (int i = 0; i < integerList.size(); i++) {
                    int index = integerList.get(i);
                    MomentBean moment = adapter.getData().get(index);
                    moment.setArticleContentTranslation("");
                    moment.setFollowed(1);
                    adapter.getData().set(index, moment);
                    adapter.notifyDataSetChanged();
                }
            }
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_follow_successfully));
        } else if (data.getStatus() == 3) {
            MomentDialogHelper.showNotFriendDialog(context, data.getUserId());
        }
    }

    /**
     * Stores the inform value on the row and redraws it at its header-shifted position; ids not in
     * the list are ignored.
     */
    private void updateInformState(int inform, String articleId) {
        int index = viewModel.indexOfArticle(adapter.getData(), articleId);
        if (index != -1) {
            MomentBean moment = adapter.getData().get(index);
            moment.setInfom(inform);
            adapter.getData().set(index, moment);
            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        }
    }

    /**
     * Same pattern as updateInformState, for the saved flag.
     */
    private void updateSaveState(int saveState, String articleId) {
        int index = viewModel.indexOfArticle(adapter.getData(), articleId);
        if (index != -1) {
            MomentBean moment = adapter.getData().get(index);
            moment.setIsSave(saveState);
            adapter.getData().set(index, moment);
            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        }
    }

    /**
     * The moment is inserted at data index 0, which is adapter position headerLayoutCount, so
     * headers stay above it.
     */
    private void prependMoment(PostMomentBean postMomentBean) {
        if (this.adapter != null) {
            MomentBean momentBean = viewModel.toMomentBean(postMomentBean);
            this.adapter.getData().add(0, momentBean);
            this.adapter.notifyItemInserted(this.adapter.getHeaderLayoutCount());
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.newReleaseObserver != null) {
            LiveBus.get().with("post_user_new_release_moment", PostMomentBean.class).removeObserver(this.newReleaseObserver);
        }

        //页面销毁后移除视频
        GSYVideoManager.releaseAllVideos();

        // Unregistering matches the register call in initData and stops download callbacks into
        // this fragment.
        Aria.download(this).unRegister();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Audio stops whenever the fragment is no longer visible.
        if (this.adapter != null) {
            this.adapter.stopPlayingAudio();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A video width above 0 is taken to mean a video is loaded, so only then is playback
        // paused.
        if (GSYVideoManager.instance().getVideoWidth() > 0) {
            GSYVideoManager.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes under the same width check, except when the play position is -22.
        if (GSYVideoManager.instance().getVideoWidth() > 0 && GSYVideoManager.instance().getPlayPosition() != -22) {
            GSYVideoManager.onResume();
        }
    }

    /**
     * A linear scan that returns the first match. It returns -1 for an empty id, a missing adapter
     * or an empty list. Only the send-error observer uses it; other lookups go through the
     * ViewModel.
     */
    private int indexOfArticle(String articleId) {
        if (!TextUtils.isEmpty(articleId) && adapter != null && adapter.getData().size() > 0) {
            List<MomentBean> momentsData = adapter.getData();
            for (int i = 0; i < momentsData.size(); ++i) {
                MomentBean bean = momentsData.get(i);
                if (articleId.equals(bean.getArticleId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The like state changes before the request finishes, and the count never goes below 0. For
     * example, liking at count 5 gives 6, and unliking at count 0 leaves 0.
     */
    private void updateLikeState(String articleId, boolean isLike) {
        if (!TextUtils.isEmpty(articleId)) {
            if (adapter != null) {
                int index = viewModel.indexOfArticle(adapter.getData(), articleId);
                if (index == -1) {
                    return;
                }
                if (isLike) {
                    adapter.getData().get(index).setIsLike(1);
                    int count = adapter.getData().get(index).getLikeCount();
                    adapter.getData().get(index).setLikeCount(count + 1);
                } else {
                    adapter.getData().get(index).setIsLike(0);
                    int count = adapter.getData().get(index).getLikeCount();
                    if (count > 0) {
                        adapter.getData().get(index).setLikeCount(count - 1);
                    }
                }
                adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
            }
        }
    }

    /**
     * Only hosts that are a BaseActivity can hide the keyboard; other hosts are skipped.
     */
    private void hideKeyboard() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideKeyboard();
        }
    }


    /**
     * Relies on initSwipeRefresh having set refreshLayout.
     */
    private void setRefreshing(boolean refreshing) {
        this.refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Scrolls first so the new first page is seen, then reloads without updating ads.
     */
    private void scrollToTopAndRefresh() {
        this.recyclerView.scrollToPosition(0);
        this.setRefreshing(true);
        requestMoments(false);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper; it is first called from UI
     * callbacks, so the delayed header removal runs on the main thread.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }


    /**
     * Lets a caller attach the pull listener again, for example after something else has set a
     * listener on a shared outer refresh layout.
     */
    protected void reinitRefresh() {
        // Binds the pull listener again.
        bindRefreshListener();
    }

    /**
     * A label takes precedence over hot search, and the user list is the fallback. Load-more stays
     * off until a result observer turns it on again. The global feed also loads expiring users,
     * and hot search also loads its topics.
     */
    private void requestMoments(boolean updateAd) {

        if (TextUtils.isEmpty(this.labelId)) {
            if (this.hotSearchMode) {
                viewModel.loadHotSearchMoments(false, updateAd);
            } else {
                viewModel.loadMoments(ownerUserId, targetUserType, false, updateAd);
            }
        } else {
            viewModel.loadTopicMoments(this.labelId, false, updateAd);
        }

        this.adapter.setEnableLoadMore(false);

        // 请求过期的用户列表
        if (this.isGlobalFeed) {
            viewModel.loadExpireUsers(false);
        }

        // 请求热搜 tab 数据
        if (this.hotSearchMode) {
            viewModel.loadHotTopics(true);
        }
    }

    /**
     * 显示热搜头部，没有数据时移除头部
     */
    private void showHotSearch(List<HotTopicBean> model) {
        // The header is added only when no header exists yet, so at most one header kind is shown
        // at a time. The head view is reused, and each call replaces its data and scrolls to the
        // top.
        if (model != null && model.size() != 0) {
            if (this.hotSearchHeadView == null) {
                this.hotSearchHeadView = new HotSearchHeadView(context);
            }

            if (this.adapter.getHeaderLayoutCount() == 0) {
                BaseQuickAdapter.OnItemClickListener listener = this::onHotTopicClick;
                this.hotSearchHeadView.bindAdapter(context, listener);
                this.adapter.addHeaderView(this.hotSearchHeadView);
            }

            this.hotSearchHeadView.setNewData(model);
            this.recyclerView.scrollToPosition(0);
        } else {
            // Empty or null topics lead to a delayed removal of every header.
            scheduleHeaderRemoval();
        }
    }

    /**
     * The position indexes the head view's own topic adapter, not the moment list.
     */
    private void onHotTopicClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.hotSearchHeadView != null && this.hotSearchHeadView.getAdapter() != null) {
            HotTopicBean topic = this.hotSearchHeadView.getAdapter().getData().get(position);
            PostTopicMomentsActivity.start(getActivity(), topic.getName(), topic.getId());
        }
    }


    /**
     * Same precedence as requestMoments, asking for the next page with no ad update.
     */
    private void requestMoreMoments() {
        if (TextUtils.isEmpty(this.labelId)) {
            if (this.hotSearchMode) {
                viewModel.loadHotSearchMoments(true, false);
            } else {
                viewModel.loadMoments(ownerUserId, targetUserType, true, false);
            }
        } else {
            viewModel.loadTopicMoments(this.labelId, true, false);
        }

    }


    /**
     * 把加载到的消息 list show 出来
     *
     * @param isRefresh 是否是刷新，是则替换原有数据，否则追加
     * @param list      加载到的帖子
     */
    private void setMomentList(boolean isRefresh, List<MomentBean> list) {
        // Download entities are attached before display so live rows show their saved download
        // state.
        list = attachDownloadEntities(this, list);

        // Page-size rule: the global feed ends paging when fewer than 10 rows arrive, and other
        // lists when fewer than 20 arrive. For example, a global refresh with 7 rows calls
        // loadMoreEnd, and one with 10 rows calls loadMoreComplete.
        int size = list == null ? 0 : list.size();
        if (isRefresh) {
            adapter.setNewData(list);
            // A refresh that does not fill the screen turns load-more off, so no extra request
            // fires for a short list.
            adapter.disableLoadMoreIfNotFullPage();
        } else {
            if (size > 0) {
                adapter.addData(list);
            }
        }

        if (this.isGlobalFeed) {
            if (size < 10) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        } else {
            if (size < 20) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        }

    }

    /**
     * A non-append result with no data removes the headers after a delay. Otherwise the view is
     * created once, added only when there is no header, and given the new data. An append result
     * expects an earlier non-append call to have created the view.
     */
    private void onExpiredUsers(ExpireUserInfoLiveData info) {
        List<ExpireUserInfoListRequestData.ExpirePostSimpleData> expirePostSimpleDataList = info
                .getExpirePostSimpleDataList();

        if (!info.isAppend()) {
            if (expirePostSimpleDataList == null || expirePostSimpleDataList.size() == 0) {
                scheduleHeaderRemoval();
                return;
            }

            if (expiringMomentsView == null) {
                expiringMomentsView = new ExpiringMomentsView(context);
            }

            if (adapter.getHeaderLayoutCount() == 0) {
                BaseQuickAdapter.OnItemClickListener listener = this::onExpiredClick;

                expiringMomentsView.bind(this::onExpiredRefresh, listener);
                adapter.addHeaderView(expiringMomentsView);
            }

            expiringMomentsView.setNewData(expirePostSimpleDataList);
            recyclerView.scrollToPosition(0);

        } else {
            expiringMomentsView.appendData(expirePostSimpleDataList);
        }
    }

    /**
     * The whole list is serialized to JSON and passed along with the tapped position.
     */
    private void onExpiredClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.expiringMomentsView != null && this.expiringMomentsView.getAdapter() != null) {
            List<ExpireUserInfoListRequestData.ExpirePostSimpleData> data = this.expiringMomentsView.getAdapter().getData();
            String jsonString = GsonProvider.getGson().toJson(data);
            PostExpiredActivity.launch(getActivity(), position, jsonString);
        }
    }

    /**
     * After 500 ms every header view is removed, whichever kind it is.
     */
    private void scheduleHeaderRemoval() {
        getHandler().postDelayed(this::removeHeaders, 500);
    }

    private void removeHeaders() {
        adapter.removeAllHeaderView();
    }

    /**
     * Passes true, where requestMoments passes false, when reloading the expiring users.
     */
    private void onExpiredRefresh() {
        viewModel.loadExpireUsers(true);
    }

    /**
     * 开始下载直播
     */
    private void startLiveDownload(String url, String articleId, String liveId) {
        if (StringUtils2.isEmpty(url)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_download_url_is_empty));
            return;
        }
        // The file name is the MD5 hex of the article id, so each article maps to one file in the
        // live video folder.
        String fileName = CryptoUtils.md5Hex(articleId);
        String filePath = FileUtils2.getLiveVideoDir() + "/" + fileName + ".mp4";
        if (FileUtils2.isFileExists(filePath)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_download_camera_roll));
            return;
        }

        // 请求视频下载
        viewModel.requestVideoDownload(liveId);

        // An existing Aria task for this URL is retried. Otherwise a new task is made whose extend
        // field holds the article id as JSON; it is queued with add when other tasks are running
        // and started with create when none are. When offline, a placeholder entity updates the
        // row.
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) { //存在的task
            Aria.download(this)
                    .load(entity.getId())
                    .reTry();
            if (!NetInfoUtil.isNetworkConnected(context)) {
                addDownloadEntity(url);
            }
        } else {
            //扩展字段
            LiveMomentDLExtendBean bean = new LiveMomentDLExtendBean();
            bean.setArticleId(articleId);
            List<DownloadEntity> downloadEntities = Aria.download(this).getDRunningTask();
            if (downloadEntities != null && downloadEntities.size() > 0) {
                Aria.download(this)
                        .load(url)
                        .setFilePath(filePath)
                        .setExtendField(GsonProvider.getGson().toJson(bean))
                        .add();
            } else {
                Aria.download(this)
                        .load(url)
                        .setFilePath(filePath)
                        .setExtendField(GsonProvider.getGson().toJson(bean))
                        .create();
            }
            if (!NetInfoUtil.isNetworkConnected(context)) {
                addDownloadEntity(url);
            }
        }
    }

    @Override
    public void onNoSupportBreakPoint(ITask task) {
        // Each listener callback casts the task to DownloadTask and forwards it to the matching
        // public handler below.
        handleNoSupportBreakPoint((DownloadTask) task);
    }

    @Override
    public void onPre(ITask task) {
        handlePre((DownloadTask) task);
    }

    @Override
    public void onTaskCancel(ITask task) {
        handleTaskCancel((DownloadTask) task);
    }

    @Override
    public void onTaskComplete(ITask task) {
        handleTaskComplete((DownloadTask) task);
    }

    @Override
    public void onTaskFail(ITask task, Exception e) {
        handleTaskFail((DownloadTask) task, e);
    }

    @Override
    public void onTaskPre(ITask task) {
        handleTaskPre((DownloadTask) task);
    }

    @Override
    public void onTaskResume(ITask task) {
        handleTaskResume((DownloadTask) task);
    }

    @Override
    public void onTaskRunning(ITask task) {
        handleTaskRunning((DownloadTask) task);
    }

    @Override
    public void onTaskStart(ITask task) {
        handleTaskStart((DownloadTask) task);
    }

    @Override
    public void onTaskStop(ITask task) {
        handleTaskStop((DownloadTask) task);
    }

    @Override
    public void onWait(ITask task) {
        handleWait((DownloadTask) task);
    }

    /**
     * 下载相关的监听器
     */
    public void handleWait(DownloadTask task) {

    }

    public void handlePre(DownloadTask task) {

    }

    public void handleTaskPre(DownloadTask task) {

    }

    public void handleTaskResume(DownloadTask task) {
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);
        }
    }

    public void handleTaskStart(DownloadTask task) {
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);
        }
    }

    public void handleTaskStop(DownloadTask task) {
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);
        }
    }

    /**
     * Unlike the other handlers, cancel does not check isLiveTask; it hides any loading dialog and
     * reports completion to the adapter.
     */
    public void handleTaskCancel(DownloadTask task) {
        DialogHelper.hideLoading();
        Log.d("Download", "taskCancel");
        adapter.onDownloadCompleted(task);
    }

    public void handleTaskFail(DownloadTask task, Exception e) {
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);
        }
    }

    /**
     * A finished live download updates its row, shows the toast when the camera roll is available,
     * and scans the file as video/mp4 so gallery apps can see it.
     */
    public void handleTaskComplete(DownloadTask task) {
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);

            if (DownloadStorageUtil.isCameraRollAvailable(activity)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_download_camera_roll));
            }

            // 保存视频对相册应用可见
            MediaScannerConnection.scanFile(context,
                    new String[]{task.getDownloadEntity().getFilePath()},
                    new String[]{"video/mp4"},
                    null);
        }
    }

    public void handleTaskRunning(DownloadTask task) {
        Log.d("Download", "running");
        if (isLiveTask(task)) {
            adapter.onDownloadTaskUpdated(task);
        }
    }

    public void handleNoSupportBreakPoint(DownloadTask task) {

    }

    /**
     * 绑定下载实体
     *
     * @param params 传入绑定的参数，用于获取下载任务的实体，进行数据和下载状态绑定
     * @param data   需要绑定数据到帖子
     * @return 绑定后的帖子列表
     */
    public List<MomentBean> attachDownloadEntities(Object params, List<MomentBean> data) {
        List<DownloadEntity> taskList = AriaDownloadDataHelper.getTaskList(params, 2);
        if (taskList == null || data == null) {
            return data;
        }

        for (int i = 0; i < data.size(); i++) {
            MomentBean momentBean = data.get(i);
            //如果是直播就绑定数据
            if (momentBean.getArticleType() == 5) {
                for (int j = 0; j < taskList.size(); j++) {
                    DownloadEntity dEntity = taskList.get(j);
                    String extendJson = taskList.get(j).getStr();
                    LiveMomentDLExtendBean extendBean = null;
                    try {
                        extendBean = GsonProvider.getGson().fromJson(extendJson, LiveMomentDLExtendBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (extendBean != null) {
                        if (TextUtils.equals(extendBean.getArticleId(), momentBean.getArticleId())) {
                            momentBean.setLiveDownloadEntity(dEntity);
                            data.set(i, momentBean);
                        }
                    }
                }
            }

        }
        return data;
    }


    /**
     * 判断该下载任务是否为帖子视频直播链接的下载任务
     *
     * @param downloadTask 进行判断的下载任务
     * @return boolean: true：为帖子视频直播下载任务，false：不是帖子视频直播下载任务
     */
    public boolean isLiveTask(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return false;
        }
        DownloadEntity downloadEntity = downloadTask.getDownloadEntity();
        String extendJson = downloadEntity.getStr();
        LiveMomentDLExtendBean dlExtendBean = null;
        try {
            dlExtendBean = GsonProvider.getGson().fromJson(extendJson, LiveMomentDLExtendBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return dlExtendBean != null;
    }

    /**
     * 添加下载实体
     *
     * @param downLoadUrl 下载地址
     */
    public void addDownloadEntity(String downLoadUrl) {
        //如果没网则添加一个下载实体并且更新下载状态
        DownloadEntity downloadEntity = new DownloadEntity();
        downloadEntity.setState(0);
        downloadEntity.setUrl(downLoadUrl);
        adapter.onDownloadEntityUpdated(downloadEntity);
    }

}
