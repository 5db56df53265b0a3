/*
 * Shows one album: it reads albumId from the intent that start() builds, asks the view model to
 * load the album, and then fills the header, the video list and the subscribe button from two
 * LiveData streams. Subscription state lives in payCondition, subState and premiumLocked. These
 * are set when the details arrive and updated by two LiveBus payment events, which post true to
 * getSubscribed so that updateSubscribeButton redraws. Clicks open the author's profile, subscribe
 * or unsubscribe, start the premium subscription flow, or open a report dialog. Users whose kyc is
 * "0" are sent to visitor login before subscribe or more actions.
 */
package com.belvelio.sasa.watch.business.sub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.adapter.AlbumContentListAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.SampleUserBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.belvelio.sasa.watch.view.AlbumContentListItemDecoration;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;

import java.util.ArrayList;

import org.json.JSONObject;

//专辑视频列表页
public class AlbumContentListActivity extends BaseWatchActivity<AlbumContentListViewModel> {

    private RecyclerView recyclerView;
    private AlbumContentListAdapter adapter;
    private CircleImageView userIcon;
    private TextView userName;
    private ImageView albumImage;
    private ImageView albumBgImage;
    private TextView albumName;
    private TextView albumDesc;
    private TextView timeText;
    private TextView subscribeButton;
    private TextView allVideosCount;
    private TextView subCount;
    private FrameLayout holderLayout;

    /**
     * Read from the intent in initViews before loading; it is null if the activity was started
     * without the extra.
     */
    private String albumId;
    /**
     * Filled from the loaded details and handed to the premium subscription list; it is null until
     * details arrive.
     */
    private String albumTitle;

    /**
     * True while the album is premium and subState is not 1; bindAlbumDetails sets it and
     * markSubscribed clears it.
     */
    private boolean premiumLocked;
    /**
     * Passed to PremiereHelper.isPremiere to decide whether premium rules apply; it is 0 until
     * details arrive.
     */
    private int payCondition;
    /**
     * For premium albums, 1 selects the unsubscribe dialog on click and anything else selects the
     * subscription list.
     */
    private int subState;

    @Override
    public boolean useImmersiveStatusBar() {
        return true;
    }

    @Override
    public View getStatusBarView() {
        // The title bar is the view the immersive status bar is applied to.
        return titleBar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_content_list;
    }

    @Override
    public void initViews() {
        albumId = getIntent().getStringExtra("albumId");

        titleBar.setRightIcon(R.drawable.watch_icon_more);
        titleBar.moreButton.setOnClickListener(this);

        userIcon = (CircleImageView) findViewById(R.id.img_user_icon);
        userName = (TextView) findViewById(R.id.tv_user_name);
        albumImage = (ImageView) findViewById(R.id.img_album);
        albumBgImage = (ImageView) findViewById(R.id.img_album_bg);
        albumName = (TextView) findViewById(R.id.tv_album_name);
        albumDesc = (TextView) findViewById(R.id.tv_album_desc);
        timeText = (TextView) findViewById(R.id.tv_time);
        subscribeButton = (TextView) findViewById(R.id.tv_album_subscribe);
        holderLayout = (FrameLayout) findViewById(R.id.fl_holder);
        allVideosCount = (TextView) findViewById(R.id.tv_all_videos_count);
        subCount = (TextView) findViewById(R.id.tv_album_sub_count);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AlbumContentListItemDecoration());
        // The adapter starts with no data; setNewData fills it once the details arrive.
        adapter = new AlbumContentListAdapter(null);
        recyclerView.setAdapter(adapter);

        // Listeners are bound before the load starts, so later clicks find the adapter and views
        // ready.
        bindListeners();
        loadAlbumDetail();
    }

    private void bindListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        userIcon.setOnClickListener(this);
        userName.setOnClickListener(this);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeVideoListResultEntity item = this.adapter.getItem(position);
        // assert does nothing unless assertions are enabled, so a null item would otherwise throw
        // at getAccess.
        assert item != null;
        // Only items with access 0 and a state other than 4 open the detail page; clicks on other
        // items do nothing.
        if (item.getAccess() == 0 && item.getState() != 4) {
            //视频详情页
            VideoDetailActivity.startWithScreen(this, item.getScreenWide(), item.getScreenHigh(), item.getId(), item.getProId());
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Author clicks are matched through clickedId set by super.onClick, and they do nothing
        // until details have loaded.
        if (clickedId == R.id.img_user_icon || clickedId == R.id.tv_user_name) {
            if (viewModel.getAlbumDetails().getValue() != null) {
                WatchPersonalCenterActivity.start(this, viewModel.getAlbumDetails().getValue().getUser().getId());
            }
        } else if (v.getId() == R.id.tv_album_subscribe) {
            // A kyc of "0" posts the visitor-login event and stops before any subscribe action.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // Three paths: a premium album with subState 1 gets the unsubscribe dialog, a premium
            // album otherwise opens the subscription list, and a free album toggles directly.
            if (PremiereHelper.isPremiere(payCondition)) {
                if (subState == 1) {
                    PremiereHelper.showUnsubscribeDialog(context, new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onCancel() {
                            // The toggle runs from onCancel, while onOk is empty, so only the
                            // dialog's cancel callback changes the subscription.
                            viewModel.toggleSubscribe(albumId);
                        }

                        @Override
                        public void onOk() {

                        }
                    });
                } else {
                    PremiereHelper.openSubscriptionList(context, albumId, albumTitle);
                }
            } else {
                //不是付费专辑
                viewModel.toggleSubscribe(albumId);
            }
        } else if (v == titleBar.moreButton) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // The report option needs loaded details with an id, because the report is filed
            // against that id.
            if (viewModel.getAlbumDetails().getValue() == null || viewModel.getAlbumDetails().getValue().getId() == null) {
                return;
            }
            ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
            items.add(DialogBottom.createItem(StringUtils.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report), 0, com.belvelio.sasa.post.R.drawable.post_icon_dialog_report));
            DialogBottom dialogBottom = new DialogBottom(activity, items);
            dialogBottom.setListener(new DialogBottom.BottomItemListener() {
                @Override
                public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                    // extra holds the route given to createItem, here 0 for report; it is unboxed
                    // to int and route 0 opens feedback with 12 and the album id.
                    int route = (int) item.extra;
                    if (route == 0) {
                        AlbumDetailsResultEntity details = viewModel.getAlbumDetails().getValue();
                        if (details != null) {
                            FeedBackActivity.openFeedbackOrReport(context, 12, details.getId());
                        }
                    }
                }
            });
            dialogBottom.show();
        }
    }

    private void loadAlbumDetail() {
        viewModel.loadAlbum(albumId);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAlbumDetails().observe(this, entity -> bindAlbumDetails(entity));
        // Button rendering is driven only by this LiveData, so both bindAlbumDetails and the
        // payment handlers change the button by posting to it.
        viewModel.getSubscribed().observe(this, subscribed -> updateSubscribeButton(subscribed));

        LiveBus.getInstance()
                .with("watch_pay_pay_submit_order", PrePayStateReq.class)
                .observe(this, req -> onPayResult(req));

        // Uses a raw Observer, so the value is cast to MyNotice inside onChanged.
        LiveBus.getInstance()
                .with("watch_sub_pay_result", MyNotice.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        onPayNotice((MyNotice) o);
                    }

                    public void onPayNotice(MyNotice notice) {
                        JSONObject jsonObject = notice.getJSONObject();
                        String albumId = jsonObject.optString("albumId");
                        int state = jsonObject.optInt("state");
                        // optString returns "" and optInt returns 0 for missing keys, so a notice
                        // marks this album subscribed only when it names this same album and has
                        // state 1.
                        if (StringUtils.isNotEmpty(albumId) && TextUtils.equals(albumId, AlbumContentListActivity.this.albumId) && state == 1) {
                            markSubscribed();
                        }
                    }
                });
    }

    private void bindAlbumDetails(AlbumDetailsResultEntity entity) {
        // Missing details or a missing user closes the activity instead of showing an empty page.
        if (entity == null || entity.getUser() == null) {
            finish();
            return;
        }
        SampleUserBean user = entity.getUser();
        // The owner's own album hides the subscribe button; INVISIBLE keeps its layout space.
        if (user.getId().equals(UserCookies.getUserInfo().getUserId())) {
            subscribeButton.setVisibility(View.INVISIBLE);
        }
        ImageUtils.loadImageWithDefault(albumImage, entity.getCover());
        loadBackground(entity.getCover());
        ImageUtils.loadAvatar(userIcon, user.getId(), user.getHead());
        albumTitle = entity.getTitle();
        userName.setText(user.getNm());
        albumName.setText(albumTitle);
        albumDesc.setText(entity.getDesc());
        subCount.setText(StringUtils.formatCount(entity.getSub()));
        // getT() is divided by 1000 and passed as a string to formatSmart; for example
        // 1700000000000 becomes "1700000000".
        String timeStr = TimeUtil.formatSmart(String.valueOf(entity.getT() / 1000L), false);
        timeText.setText(StringUtils.formatString(R.string.watch_album_updata_time, timeStr));
        // An empty or null list shows a placeholder holder view; otherwise the count label shows
        // the size, for example 7 videos gives "(7)".
        if (entity.getVideos() == null || entity.getVideos().size() == 0) {
            ContentHolderUtil.addHolderView(holderLayout, new BaseContentHolderView(context));
        } else {
            allVideosCount.setText(String.format("(%d)", entity.getVideos().size()));
        }
        adapter.setNewData(entity.getVideos());
        // These fields are assigned before posting to getSubscribed, because postValue delivers
        // later and updateSubscribeButton reads payCondition when it runs.
        payCondition = entity.getPayCondition();
        subState = entity.getSubState();
        premiumLocked = PremiereHelper.isPremiere(payCondition) && subState != 1;

        // The premiere icon is added only when payCondition equals 1 exactly, while the other
        // checks go through PremiereHelper.isPremiere.
        if (entity.getPayCondition() == 1) {
            setPremiereIcon(albumName);
        }

        // A premium album that is not subscribed always shows as unsubscribed regardless of the
        // server flag; otherwise isSubscribeFlag decides.
        if (PremiereHelper.isPremiere(payCondition) && subState != 1) {
            if (premiumLocked) {
                subscribeButton.setText(StringUtils.getString(com.belvelio.sasa.watch.R.string.watch_ctrl_subscribe_premium_access));
            }
            viewModel.getSubscribed().postValue(false);
        } else {
            viewModel.getSubscribed().postValue(entity.isSubscribeFlag());
        }
    }

    /**
     * The Boolean is unboxed, so a null value would throw here.
     */
    private void updateSubscribeButton(Boolean subscribed) {
        if (subscribed) {
            subscribeButton.setText(StringUtils.getString(com.belvelio.sasa.watch.R.string.watch_ctrl_subscribed));
        } else {
            if (PremiereHelper.isPremiere(payCondition)) {
                // Posting false for a premium album resets subState to 0, so the next click opens
                // the subscription list instead of the unsubscribe dialog.
                subState = 0;
                subscribeButton.setText(StringUtils.getString(com.belvelio.sasa.watch.R.string.watch_ctrl_subscribe_premium_access));
            } else {
                subscribeButton.setText(StringUtils.getString(com.belvelio.sasa.watch.R.string.watch_txt_subscribe));
            }
        }
        // The subscribed style uses a stroke background, gray text and a 14×10 dp followed icon;
        // the unsubscribed style uses a white-text background and a 14×16 dp subscribe icon.
        subscribeButton.setBackgroundResource(subscribed ? R.drawable.subscribed_album_stroke_bg : R.drawable.subscribe_album_bg);
        subscribeButton.setTextColor(Color.parseColor(subscribed ? "#7C8494" : "#ffffff"));
        setCompoundDrawable(subscribeButton, subscribed ? R.drawable.icon_followed : R.drawable.watch_icon_album_sub, 14, subscribed ? 10 : 16);
    }

    private void onPayResult(PrePayStateReq req) {
        if (req.isOk()) {
            // Only a successful result with balanceSource 0 marks the album subscribed here; other
            // sources leave the state unchanged.
            if (req.getBalanceSource() == 0) {
                markSubscribed();
            }
        }
    }


    /**
     * Updates the local state without reloading the album; the post makes updateSubscribeButton
     * show the subscribed style.
     */
    private void markSubscribed() {
        premiumLocked = false;
        subState = 1;
        viewModel.getSubscribed().postValue(true);
    }


    private void setPremiereIcon(TextView textView) {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.watch_icon_premiere);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        textView.setCompoundDrawables(drawableLeft, null, null, null);
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(3.0F));
    }

    public static void start(Context context, String albumId) {
        Intent intent = new Intent(context, AlbumContentListActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    private void loadBackground(String albumUrl) {
        // The blurred cover loads asynchronously and becomes the background only once it is ready.
        ImageUtils.loadBlurred(this, albumUrl, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                albumBgImage.setBackground(resource);
            }
        });
    }

    private void setCompoundDrawable(TextView subscribeButton, int res, int width, int height) {
        Drawable drawableLeft = getResources().getDrawable(res);
        // A width or height of 0 keeps the drawable's own minimum size; any other value is treated
        // as dp and converted, for example 14 becomes dpToPx(14).
        width = width == 0 ? drawableLeft.getMinimumWidth() : ScreenUtil.dpToPx(width);
        height = height == 0 ? drawableLeft.getMinimumHeight() : ScreenUtil.dpToPx(height);
        drawableLeft.setBounds(0, 0, width, height);
        subscribeButton.setCompoundDrawables(drawableLeft, null, null, null);
    }
}
