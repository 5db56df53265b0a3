/*
 * Shows one album: a header with cover, title, creator, creation time and counts, above a
 * swipeable list of the album's videos, loaded through AlbumDetailViewModel using the album id
 * from the launching intent. Refresh, confirmed deletes, videos bound from the user's works, moved
 * videos and bus events each call loadAlbumDetail again, either directly or through autoRefresh.
 * Its single observer fills the header and list and toggles the empty placeholder. Adding videos
 * starts at the header button or placeholder button, optionally after a server mute check, then
 * goes through a dialog whose choice comes back as a bus event. Each dialog field holds at most
 * one instance, because every show first dismisses and clears the previous one.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.adapter.AlbumDetailListAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumCreateBean;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.profile.works.CreateWorkActivity;
import com.belvelio.sasa.watch.business.view.CommonListPlaceholderView;
import com.belvelio.sasa.watch.dialog.AlbumAddVideoDialogFragment;
import com.belvelio.sasa.watch.dialog.AlbumEditDialogFragment;
import com.belvelio.sasa.watch.dialog.MoveVideoToAlbumDialog;
import com.belvelio.sasa.watch.dialog.SelectMyWorkToAlbumDialog;
import com.belvelio.sasa.watch.util.ShootOrLiveLauncher;
import com.gyf.immersionbar.ImmersionBar;
import com.qiniu.video.b.VideoAlbum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 专辑详情
 */
public class AlbumDetailActivity extends BaseWatchActivity<AlbumDetailViewModel> {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonListPlaceholderView placeholderView;
    private AlbumDetailListAdapter adapter;
    private View headerView;
    /**
     * Read from the "albumId" intent extra in initViews; when it is empty, loadAlbumDetail
     * requests nothing. It is also passed to every dialog and request aimed at this album.
     */
    private String albumId;
    /**
     * Last non-null detail result. Until the first successful load it is null: edit events are
     * ignored and album titles fall back to an empty string.
     */
    private AlbumDetailsResultEntity albumDetail;
    /**
     * Each dialog field holds the instance currently shown; its dismiss helper closes it if
     * visible and always clears the field.
     */
    private AlbumAddVideoDialogFragment addVideoDialog;
    private AlbumEditDialogFragment editDialog;
    private Dialog deleteDialog;
    private SelectMyWorkToAlbumDialog myWorkDialog;
    private MoveVideoToAlbumDialog moveVideoDialog;

    /**
     * Stores the id under the same "albumId" key that initViews reads back.
     */
    public static void start(Context context, String albumId) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_album_detail;
    }

    @Override
    public void initViews() {
        // initStatusBar2 sizes and shows the v_bar view before ImmersionBar binds that same view
        // as the status bar view.
        initStatusBar2();
        ImmersionBar.with(this).statusBarView(R.id.v_bar).statusBarDarkFont(true).statusBarColor(R.color.white).init();

        // Makes the title bar background transparent and hides its bottom line; the right icon
        // opens the edit dialog.
        titleBar.findViewById(R.id.titleLL)
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        titleBar.findViewById(R.id.bottomLine).setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.watch_icon_white_back_arrow);
        titleBar.setRightIcon(R.drawable.watch_icon_more);
        titleBar.ivRight.setOnClickListener(this::onMoreClick);

        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new AlbumDetailListAdapter();
        recyclerView.setAdapter(adapter);

        // Must run after the adapter is created, because addHeaderView only attaches the header
        // when adapter is non-null.
        addHeaderView();

        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        placeholderView = findViewById(R.id.cpv_placeholder);
        // The string resource holds a literal backslash followed by n, which is replaced with a
        // real line break before display.
        placeholderView.setPlaceholderText(StringUtils2.getString(R.string.watch_album_no_work_tip).replace("\\n", "\n"));
        placeholderView.setPlaceholderImg(R.drawable.watch_icon_album_no_data);
        placeholderView.setPlaceholderBtnText(StringUtils2.getString(R.string.watch_add));
        // The placeholder button and the header's fab button share this listener, so both start
        // the same add flow.
        placeholderView.setPlaceholderBtnListener(placeholderClickListener);
        placeholderView.setPlaceholderBtnVisibility(View.VISIBLE);

        adapter.setOnItemClickListener(this::onItemClick);
        // Swipe-menu delete asks for confirmation before unbinding; move opens the move dialog for
        // that video id.
        adapter.setListener(new AlbumDetailListAdapter.OnMenuClickListener2() {
            @Override
            public void onDelete(HomeVideoListResultEntity entity, SwipeMenuView view) {
                confirmDeleteVideo(entity);
            }

            @Override
            public void onMove(HomeVideoListResultEntity entity, SwipeMenuView view) {
                showMoveVideoDialog(entity.getId());
            }
        });

        // Each bus key is observed with this activity as lifecycle owner, so delivery stops once
        // it is destroyed. A key-down pair whose first value is 4, or a true update flag, causes a
        // reload.
        LiveBus.getInstance().with("key_add_type_event", String.class).observe(this, addTypeObserver);
        LiveBus.getInstance().with("key_edit_event", String.class).observe(this, editObserver);
        LiveBus.getInstance().with("event_move_video_to_album_id", Boolean.class).observe(this, moveVideoObserver);
        LiveBus.getInstance().with("event_my_work_select_result", Object.class).observe(this, myWorkObserver);
        LiveBus.getInstance().with("watch_push_key_down_status", Pair.class).observe(this, pair -> onKeyDownStatus(pair));

        LiveBus.getInstance().with("watch_album_detail_update", Boolean.class).observe(this, update -> {
            onAlbumUpdate(update);
        });

        // The id is read only after the header, adapter, placeholder and observers exist, so the
        // first result can be rendered as soon as it arrives.
        albumId = getIntent().getStringExtra("albumId");
        loadAlbumDetail();
    }

    /**
     * 点击事件
     */
    private void onMoreClick(View view) {
        showEditDialog();
    }

    /**
     * 下拉刷新
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadAlbumDetail();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeVideoListResultEntity entity = this.adapter.getItem(position);
        assert entity != null;
        VideoDetailActivity.startWithScreen(context, entity.getScreenWide(), entity.getScreenHigh(), entity.getId(), entity.getProId());
    }

    /**
     * The pair's first value must be a non-null Integer, since the cast unboxes it; null or
     * another type throws. Only the value 4 triggers a reload.
     */
    private void onKeyDownStatus(Pair event) {
        int which = (int) event.first;
        if (which == 4) {
            loadAlbumDetail();
        }
    }

    /**
     * Unboxes the flag, so a null value throws. Uses autoRefresh rather than loading directly, so
     * the refresh indicator shows and the refresh listener performs the load.
     */
    private void onAlbumUpdate(Boolean update) {
        if (update) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Runs only on Lollipop and later. The bar height is rewritten only when the layout height is
     * a fixed positive value that differs from the status bar height; wrap_content and
     * match_parent are negative and are left as they are. Errors are printed and ignored.
     */
    private void initStatusBar2() {
        View barView = findViewById(R.id.v_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.jaeger.library.StatusBarUtil.setTransparentForImageView(hostActivity, null);
            barView.setVisibility(View.VISIBLE);
            try {
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                if (layoutParams.height > 0 && layoutParams.height != statusBarHeight) {
                    layoutParams.height = statusBarHeight;
                    barView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the header once and reuses it on later calls. With a null parent, the root's layout
     * attributes are not applied at inflation time.
     */
    private void addHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.watch_ly_my_album_detail_top, null);
            headerView.findViewById(R.id.fab_btn).setOnClickListener(placeholderClickListener);
        }
        if (adapter != null) {
            adapter.setHeaderView(headerView);
        }
    }

    /**
     * Hides the loading dialog shown by setTranslucentStatusBar. The add dialog opens only when
     * the response is OK and its "success" value equals Boolean true; a missing or non-Boolean
     * value counts as false and the server message is shown instead.
     */
    private void onMuteCheckResult(BaseResp baseResp) {
        DialogHelper.hideLoading();
        if (baseResp.isOk()) {
            boolean muteUserCheck = Boolean.TRUE.equals(baseResp.getBasicValue("success"));
            if (muteUserCheck) {
                showAddVideoDialog();
            } else {
                ToastUtil.showCustomToastText(baseResp.getMsg());
            }
        } else {
            ToastUtil.showCustomToastText(baseResp.getMsg());
        }
    }

    /**
     * Null entities are ignored. Any earlier confirmation is closed first, so only one can exist;
     * on OK the dialog closes before the unbind request, and unbindObserver reloads the list on
     * success.
     */
    private void confirmDeleteVideo(HomeVideoListResultEntity entity) {
        if (entity == null) {
            return;
        }
        dismissDeleteDialog();
        deleteDialog = DialogHelper.showDialog(
                this,
                0,
                StringUtils2.getString(R.string.watch_notice),
                StringUtils2.getString(R.string.watch_tip_del_video),
                StringUtils2.getString(R.string.watch_yes),
                StringUtils2.getString(R.string.watch_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        dismissDeleteDialog();
                        unbindVideo(albumId, entity.getId());
                    }

                    @Override
                    public void onCancel() {
                        dismissDeleteDialog();
                    }
                });
    }

    /**
     * Clears the field even when the dialog was already hidden, so the next confirmation always
     * builds a new dialog.
     */
    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
    }

    /**
     * Assigned by a field initializer, so it exists once the instance is constructed, before
     * initViews hands it to the header and placeholder.
     */
    private View.OnClickListener placeholderClickListener = view -> {
        setTranslucentStatusBar(view);
    };

    private void setTranslucentStatusBar(View view) {
        // With AppConfig.ENABLE_MOMENTS set, an authenticated muteUserCheck request runs behind a
        // loading dialog and onMuteCheckResult decides; otherwise the add dialog opens directly.
        if (AppConfig.ENABLE_MOMENTS) {
            //检查状态
            HttpRequest httpRequest = WatchRequestFactory
                    .newMonitorRequest("/watch/v1.0/user/muteUserCheck")
                    .setNeedAuth(true);
            DialogHelper.showLoading(hostActivity, StringUtils2.getString(R.string.common_tip_on_request));
            HttpClient.getInstance().send(httpRequest, this::onMuteCheckResult);
        } else {
            showAddVideoDialog();
        }

    }

    private void loadAlbumDetail() {
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("AlbumDetailActivity", "viewModel 为空==============");
            return;
        }
        if (TextUtils.isEmpty(albumId)) {
            LogUtils.logFormattedWithTag("AlbumDetailActivity", "mAlbumId 为空==============");
            return;
        }
        // Every reload observes the same LiveData with the same observer field and owner. LiveData
        // treats that pair as already registered, so repeated reloads add no duplicate callbacks.
        viewModel.getAlbumDetail(albumId).observe(this, detailObserver);
    }

    /**
     * Kept in a field so every reload passes the identical observer instance.
     */
    private Observer<AlbumDetailsResultEntity> detailObserver = resultEntity -> onAlbumDetailResult(resultEntity);

    private void onAlbumDetailResult(AlbumDetailsResultEntity resp) {
        LogUtils.logFormattedWithTag("AlbumDetailActivity", "获取详情结果======" + (resp == null ? null : resp.toString()));
        // The pull-to-refresh is finished before rendering, even when resp is null.
        refreshLayout.finishRefresh();
        showAlbumDetail(resp);
    }

    private void unbindVideo(String albumId, String videoId) {
        if (viewModel == null) {
            return;
        }
        viewModel.unbindVideo(albumId, videoId).observe(this, unbindObserver);
    }

    private Observer<BaseResp> unbindObserver = resultEntity -> onUnbindResult(resultEntity);

    /**
     * A null response or any code other than 200 counts as failure. It shows the server message,
     * or the delete-failed string when the message is empty. Success reloads the detail so the
     * removed video disappears.
     */
    private void onUnbindResult(BaseResp baseResp) {
        LogUtils.logWithTag("AlbumDetailActivity", "解绑专辑中的视频结果====" + (baseResp == null ? "" : baseResp.toString()));
        if (baseResp == null || 200 != baseResp.getCode()) {
            String defaultTips = StringUtils2.getString(R.string.watch_delete_fail);
            ToastUtil.showCustomToastText(baseResp == null || TextUtils.isEmpty(baseResp.getMsg()) ? defaultTips : baseResp.getMsg());
            return;
        }

        loadAlbumDetail();
    }

    /**
     * 填充数据
     */
    private void showAlbumDetail(AlbumDetailsResultEntity entity) {
        // A null result leaves the previous header, list and albumDetail unchanged.
        if (entity == null) {
            LogUtils.logFormattedWithTag("AlbumDetailActivity", "数据为空=================");
            return;
        }
        albumDetail = entity;
        if (headerView != null) {
            AppCompatImageView imgAlbumBg = headerView.findViewById(R.id.img_album_bg);
            int width = ScreenUtils.getScreenWidth(context);
            // Keeps the cover at 16:9. On a 1080 px wide screen the height is 1080 * 9 / 16 = 607
            // after integer division.
            int height = width * 9 / 16;
            imgAlbumBg.getLayoutParams().height = height;
            imgAlbumBg.getLayoutParams().width = width;

            AppCompatTextView tvAlbumTitle = headerView.findViewById(R.id.tv_album_name);
            AppCompatTextView tvAlbumDes = headerView.findViewById(R.id.tv_album_des);
            AppCompatTextView tvCreator = headerView.findViewById(R.id.tv_create_by);
            AppCompatTextView createDate = headerView.findViewById(R.id.tv_create_date);
            AppCompatTextView tvCollectNum = headerView.findViewById(R.id.tv_collect_num);
            AppCompatTextView tvFavorNum = headerView.findViewById(R.id.tv_album_list_num);
            CircleImageView imgAuthor = headerView.findViewById(R.id.img_author_header);

            ImageUtils.loadImageWithDefault(imgAlbumBg, entity.getCover());
            tvAlbumTitle.setText(entity.getTitle() == null ? "" : entity.getTitle());
            // A pay condition of 1 puts the premium icon at the start of the title.
            if (entity.getPayCondition() == 1) {//付费
                setPremiumIcon(tvAlbumTitle);
            }
            tvAlbumDes.setText(entity.getDesc() == null ? "" : entity.getDesc());
            // getT() is divided by 1000 with integer division and passed as a string; for example,
            // 1234567 becomes "1234".
            String timestamp = String.valueOf(entity.getT() / 1000L);
            createDate.setText(TimeUtil.formatSmart(timestamp, false));

            // Without a user, the creator text and avatar keep whatever they showed before.
            if (entity.getUser() != null) {
                String name = StringUtils2.getString(R.string.watch_create_by);
                int len = name.length();
                String content = name + "\n" + entity.getUser().getNm();
                SpannableString spannableString = new SpannableString(content);
                // The label and the creator name share one text on two lines. Only the first len
                // characters (the label) get the gray color and 12 dp size. With a 10-character
                // label the spans cover [0, 10), and the name keeps the view's default style.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.text_color_gray4)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(12.0F)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvCreator.setText(spannableString);
                ImageUtils.loadImageWithDefault(imgAuthor, entity.getUser().getHead());
            }
            tvCollectNum.setText(StringUtils2.formatCount(entity.getSub()));
            // The count shown is the size of the returned video list, with a null list counted as
            // 0.
            tvFavorNum.setText(StringUtils2.formatCount(entity.getVideos() == null ? 0 : entity.getVideos().size()));
        }

        if (adapter != null) {
            // setNewData replaces the whole list. The placeholder is updated afterwards because
            // updatePlaceholder reads the adapter's new data.
            adapter.setNewData(entity.getVideos());
            updatePlaceholder();
        }
    }

    private void setPremiumIcon(TextView moneyTV) {
        Drawable tagIcon = getResources().getDrawable(R.drawable.watch_icon_premiere);
        // Bounds must be set explicitly: setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws the drawable at whatever bounds it already has.
        tagIcon.setBounds(0, 0, tagIcon.getMinimumWidth(), tagIcon.getMinimumHeight());
        moneyTV.setCompoundDrawables(tagIcon, null, null, null);
        moneyTV.setCompoundDrawablePadding(ScreenUtil.dpToPx(3.0F));
    }

    /**
     * The placeholder shows only when the list is empty, which hides it as soon as data exists.
     * Its top margin is the screen height minus the measured header height minus 300. For example, 2000 -
     * 700 - 300 = 1000. The measured height is 0 if the header has not been measured yet, which
     * gives a larger margin.
     */
    private void updatePlaceholder() {
        if (headerView == null || adapter == null || placeholderView == null) {
            return;
        }
        List<HomeVideoListResultEntity> results = adapter.getData();
        if (!results.isEmpty()) {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
            return;
        }
        //动态更新无数据时的占位视图高度
        int headerHeight = adapter.getHeaderLayout().getMeasuredHeight();
        LogUtils.logWithTag("AlbumDetailActivity", "头部高度=========" + headerHeight);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) placeholderView.getLayoutParams();
        lp.topMargin = ScreenUtils.getScreenHeight(getApplicationContext()) - headerHeight - 300;
        placeholderView.setLayoutParams(lp);
        placeholderView.setVisibility(View.VISIBLE);
    }

    private void showAddVideoDialog() {
        // Replaces any earlier instance and passes albumId so the dialog targets this album.
        dismissAddVideoDialog();
        addVideoDialog = AlbumAddVideoDialogFragment.newInstance(albumId);
        addVideoDialog.show(getSupportFragmentManager(), "AlbumAddVideoDialogFragment");
    }

    private void dismissAddVideoDialog() {
        if (addVideoDialog != null && addVideoDialog.isVisible()) {
            addVideoDialog.dismiss();
        }
        addVideoDialog = null;
    }

    private void showEditDialog() {
        dismissEditDialog();
        // The edit dialog receives no album data; editing uses albumDetail once the "type_edit"
        // event arrives in onEditEvent.
        editDialog = AlbumEditDialogFragment.newInstance();
        editDialog.show(getSupportFragmentManager(), "AlbumEditDialogFragment");
    }

    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isVisible()) {
            editDialog.dismiss();
        }
        editDialog = null;
    }

    private Observer<String> editObserver = type -> onEditEvent(type);

    private void onEditEvent(String type) {
        // Ignored until a detail has loaded. It copies the cached cover, description, title and
        // category lists into a bean and passes that bean to CreateAlbumActivity.startForEdit.
        if (TextUtils.equals("type_edit", type) && albumDetail != null) {//编辑
            AlbumCreateBean bean = new AlbumCreateBean();
            bean.setAlbumId(albumId);
            bean.setAlbumUrl(albumDetail.getCover());
            bean.setDesc(albumDetail.getDesc());
            bean.setTitle(albumDetail.getTitle());
            bean.setCgyList(albumDetail.getCgyList());
            bean.setSubCgyList(albumDetail.getSubCgyList());

            CreateAlbumActivity.startForEdit(context, bean);
        }
    }

    private Observer<String> addTypeObserver = type -> onAddTypeEvent(type);

    private void onAddTypeEvent(String type) {
        // Type strings other than the three handled here are ignored.
        if (TextUtils.equals("type_my_work", type)) {// 我的作品
            showMyWorkDialog();
        } else if (TextUtils.equals("type_gallery", type)) {// 从相册中选择
            VideoAlbum.pickVideo(this);
        } else if (TextUtils.equals("type_take_video", type)) {// 视频拍摄
            openVideoRecorder();
        }
    }

    private Observer<Object> myWorkObserver = selected -> onMyWorkSelected(selected);

    private void onMyWorkSelected(Object selected) {
        // The payload must be a String[] or null; any other type throws ClassCastException. Null
        // or empty selections are only logged.
        String[] selectedVideos = (String[]) selected;
        if (selectedVideos == null || selectedVideos.length == 0) {
            LogUtils.logWithTag("AlbumDetailActivity", "数据为空================");
            return;
        }
        bindVideos(selectedVideos);
    }

    private void bindVideos(String[] videos) {
        if (viewModel == null) {
            return;
        }
        viewModel.bindVideos(albumId, videos).observe(this, bindObserver);
    }

    private Observer<BaseResp> bindObserver = resultEntity -> onBindResult(resultEntity);

    private void onBindResult(BaseResp baseResp) {
        // Same failure rule as onUnbindResult, with the bind-failed string as default; success
        // reloads the detail so the bound videos appear.
        if (baseResp == null || 200 != baseResp.getCode()) {
            String defaultTips = StringUtils2.getString(R.string.watch_bind_video_Fail);
            ToastUtil.showCustomToastText(baseResp == null || TextUtils.isEmpty(baseResp.getMsg()) ? defaultTips : baseResp.getMsg());
            return;
        }

        loadAlbumDetail();
    }

    private void showMyWorkDialog() {
        dismissMyWorkDialog();
        // Passes albumId and the adapter's current video list to the picker.
        myWorkDialog = SelectMyWorkToAlbumDialog.newInstance(albumId, adapter.getData());
        myWorkDialog.show(getSupportFragmentManager(), "SelectMyWorkToAlbumDialog");
    }

    private void dismissMyWorkDialog() {
        if (myWorkDialog != null && myWorkDialog.isVisible()) {
            myWorkDialog.dismiss();
        }
        myWorkDialog = null;
    }

    private void showMoveVideoDialog(String videoId) {
        dismissMoveVideoDialog();
        moveVideoDialog = MoveVideoToAlbumDialog.newInstance(albumId, videoId);
        moveVideoDialog.show(getSupportFragmentManager(), "MoveVideoToAlbumDialog");
    }

    private void dismissMoveVideoDialog() {
        if (moveVideoDialog != null && moveVideoDialog.isVisible()) {
            moveVideoDialog.dismiss();
        }
        moveVideoDialog = null;
    }

    private Observer<Boolean> moveVideoObserver = result -> onVideoMoved(result);

    /**
     * Reloads whatever the Boolean value is, including false or null.
     */
    private void onVideoMoved(Boolean aBoolean) {
        loadAlbumDetail();
    }

    /**
     * 拍摄视频
     */
    private void openVideoRecorder() {
        // Without the permissions checked by RtcCallHelper, only a toast is shown. With them, a
        // true StatusBarUtil.isInMeeting() opens the shoot screen with this album's id and title,
        // and false shows the meeting toast.
        if (RtcCallHelper.checkAllPermissions(this)) {
            if (StatusBarUtil.isInMeeting()) {
                String title = albumDetail == null ? "" : albumDetail.getTitle();
                ShootOrLiveLauncher.startShootOrLiveWithIds(hostActivity, albumId, title);
            } else {
                ToastUtil.showCustomToastRes(com.belvelio.sasa.post.R.string.av_you_are_meeting_please_try_later);
            }
        } else {
            ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.permission_not_granted);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 20 needs RESULT_OK and a "url" extra. The duration comes from "time",
        // defaulting to 0, and the work-creation screen opens with this album's id and title.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("url")) {
            String videoUrl = data.getStringExtra("url");
            int duration = data.getIntExtra("time", 0);
            String title = albumDetail == null ? "" : albumDetail.getTitle();
            CreateWorkActivity.startWithAlbum(this, videoUrl, duration, albumId, title);
        }
        // This check is separate from the one above, so it still runs after a code-20 result. Code
        // 4098 uses the first picked path and the first entry of "times", or 0 when that list is
        // missing or empty.
        if (requestCode == 4098 && resultCode == Activity.RESULT_OK) {
            List<String> list = com.zhihu.matisse.Matisse.obtainPathResult(data);
            ArrayList<Integer> durationList = data.getIntegerArrayListExtra("times");
            String videoUrl = list.get(0);
            int duration = 0;
            if (durationList != null && durationList.size() > 0) {
                duration = durationList.get(0);
            }
            String title = albumDetail == null ? "" : albumDetail.getTitle();
            CreateWorkActivity.startWithAlbum(this, videoUrl, duration, albumId, title);
        } else if (requestCode == VideoAlbum.REQUEST_PICK_VIDEO && resultCode == Activity.RESULT_OK) {
            String videoUrl = com.zhihu.matisse.Matisse.obtainPathResult(data).get(0);
            String title = albumDetail == null ? "" : albumDetail.getTitle();
            RouteNavigator2.startCreateWork(videoUrl, 0L, albumId, title);
            com.qiniu.video.b.ShootingScreens.finishAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the delete, my-work and move dialogs as the activity goes away.
        dismissDeleteDialog();
        dismissMyWorkDialog();
        dismissMoveVideoDialog();
    }
}
