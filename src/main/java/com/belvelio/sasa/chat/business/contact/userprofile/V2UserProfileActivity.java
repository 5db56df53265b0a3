/*
 * Shows one contact's profile and lets the user act on it: add or accept them, call, chat, edit a
 * remark, flip per-contact switches, clear history, set a chat background or delete the friend.
 * The static start methods put the user id, group id, nickname, entry mode or a friend-request
 * notice into Intent extras, and onCreate reads them back. The friend comes first from FriendDao
 * and then, on each resume, from the view model. Both arrive through the view model's friend
 * LiveData, whose observer calls bindFriend. bindFriend stores currentFriend, which every click
 * handler reads, and rebuilds the header, the list rows, the action buttons and the switch rows.
 * Actions go to the view model, and numeric results come back through the size, position, count
 * and authority LiveData, whose observers show toasts, update DAOs, broadcast on LiveBus, rebind,
 * reload or finish.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.group.GroupEditActivity;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryActivity;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryPhotoVideoActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.chat.ChatTypeUtil;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.ChatBgPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemClickListener;
import com.belvelio.sasa.common.view.ItemData;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.MyListLayout;
import com.belvelio.sasa.common.view.PullZoomView;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * viewModel, context, hostActivity and clickedViewId are not declared here; they come from
 * AbsLifecycleActivity, whose type argument selects UserProfileViewModel as the view model.
 */
public class V2UserProfileActivity extends AbsLifecycleActivity<UserProfileViewModel> {
    /**
     * The same list instance is handed to listLayout in setupViews; bindFriend clears and refills
     * it on every bind and then calls listLayout.refresh() so the view shows the new rows.
     */
    ArrayList<ItemData> items = new ArrayList<>();
    /**
     * Created once in setupViews and reused on every bind; their ids (1 to 4) are what the list
     * click switch matches on, and entryModeItem reuses id 1, so a tap on it hits the same empty
     * case as the label row.
     */
    ItemData labelItem, cardItem, entryModeItem, addressItem, postItem;
    /**
     * The first four come from Intent extras in onCreate; newRemark keeps the last remark text
     * sent to updateRemark.
     */
    private String userId, groupId, groupNickName, entryMode, newRemark;
    /**
     * Assigned only in bindFriend; onClick ignores every tap until it has been set.
     */
    private Friend currentFriend;
    /**
     * Only present when the screen was opened through start(context, userId, notice); it drives
     * the accept/refuse buttons, hides the wallpaper row and is updated when the request is
     * answered.
     */
    private MyNotice notice;

    private PullZoomView pullZoomView;
    private View fakeStatusBar;
    private TextView titleView, rightTitleView, leftTitleView;
    private View headerView, contentView, titleRootView;
    ImageView logoView, editView, likeView;
    TextView nameView, aliasView, groupNickNameView, accountView, sloganView, applyMessageView;
    View nickNameLayout;
    ImageView genderView;
    LinearLayout itemLayout, voiceLayout, videoLayout, chatLayout;
    MyListLayout listLayout;
    TextView blackView;
    TextView addFriendView, refuseView, acceptView;
    View actionLayout;
    private View profileLayout;
    private TextView removeFriendView;
    private ItemLayout historyItem, historyItem1, historyItem2, historyItem3, clearHistoryItem, shareCardItem, wallpaperItem,
            muteItem, onlineItem, topItem, readItem, blackItem, contactCardItem, herPostItem, sharePostItem, feedbackItem;
    /**
     * Maps an operation type to its switch row. It is filled in findItemViews and read by
     * bindSwitchItems and by the authority observers; ArrayMap.get returns null for a type that
     * has no row.
     */
    private ArrayMap<Integer, ItemLayout> switchItems = new ArrayMap<>();
    TextView usernameView;
    /**
     * A null friend is ignored. A short id opens OfficialProfileActivity only when
     * isCanClickInContacts is true, and otherwise nothing happens. Any other id opens this screen
     * with empty nickname, entry mode and group id.
     */
    public static void start(Context context, Friend friend) {
        if (friend == null) return;
        // Short ids belong to official accounts
        if (friend.getUserId().length() < AppConfig.maxRetryCount) {
            if (friend.isCanClickInContacts()) {
                OfficialProfileActivity.start(context, friend);
            }
        } else {
            start(context, friend.getUserId(), "", "", "");
        }
    }

    /**
     * Opens the profile without group context, passing empty strings for nickname, entry mode and
     * group id.
     */
    public static void start(Context context, String userId) {
        start(context, userId, "", "", "");
    }

    /**
     * Adds a group id so bindFriend also updates the cached group member info, while entry mode
     * stays empty.
     */
    public static void start(Context context, String userId, String groupId) {
        start(context, userId, "", "", groupId);
    }


    /**
     * Opens the profile to answer a friend request: only uid and notice are set, so the group
     * extras read back as null. With SINGLE_TOP an instance already on top is reused, onCreate
     * does not run again, and the fields keep their earlier extras.
     */
    public static void start(Context context, String userId, MyNotice notice) {
        Intent intent = new Intent();
        intent.setClass(context, V2UserProfileActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("notice", notice);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The nickname travels under the "groupNickName" key and the entry mode under
     * "groupEntryMode"; onCreate reads the same keys.
     */
    public static void start(Context context, String userId, String nickName, String entryMode, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, V2UserProfileActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupNickName", nickName);
        intent.putExtra("groupEntryMode", entryMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Extras are read before setupViews because setupViews checks notice to hide the wallpaper
     * row. findItemViews must also run before any bind, since bindFriend uses profileLayout,
     * removeFriendView and switchItems.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_v2);
        userId = getIntent().getStringExtra("uid");
        groupId = getIntent().getStringExtra("groupId");
        groupNickName = getIntent().getStringExtra("groupNickName");
        entryMode = getIntent().getStringExtra("groupEntryMode");
        // Null when the activity was not opened with a notice; MyNotice must be Serializable for
        // this cast to work.
        notice = (MyNotice) getIntent().getSerializableExtra("notice");
        setupViews();
        findItemViews();
        // A local database lookup that gives a first picture before the view model's load in
        // onResume completes.
        FriendDao.getInstance().findFriendAsync(userId, friend -> {
            postFriend(friend);
        });
        // Fills the authority list LiveData that observeAuthorities binds onto the non-legacy
        // switch rows.
        viewModel.loadAuthorities(userId);
    }

    /**
     * postValue hands the value to the main thread, so the DAO callback may run on any thread; the
     * friend observer then calls bindFriend, which ignores null.
     */
    private void postFriend(Friend friend) {
        viewModel.getFriendLiveData().postValue(friend);
    }

    /**
     * Reloads on every return to the screen, for example after the remark editor or a chat closes,
     * so the shown data follows changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFriend();
    }

    /**
     * findViews has to run first because everything below uses the views it assigns.
     */
    private void setupViews() {
        findViews();
        // PullZoomView gets the header, the avatar and the content container so it can zoom the
        // header when the content is pulled down.
        pullZoomView.setPullViews(headerView, logoView, contentView);
        setupStatusBar();

        titleView.setText(StringUtils2.getString(R.string.chat_txt_profile));
        rightTitleView.setOnClickListener(this);
        leftTitleView.setOnClickListener(this);
        logoView.setOnClickListener(this);
        editView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        acceptView.setOnClickListener(this);

        // The ids here are what onItemClick switches on: 2 opens the contact card, 4 opens the
        // user's moments, and 1 and 3 do nothing.
        labelItem = new ItemData(1, StringUtils2.getString(R.string.contacts_txt_set_label), R.drawable.contact_user_item_label, null);
        cardItem = new ItemData(2, StringUtils2.getString(R.string.contacts_txt_contact_card), R.drawable.contact_user_item_card, null);
        addressItem = new ItemData(3, StringUtils2.getString(R.string.common_ctrl_address), R.drawable.contact_user_item_address, null);
        postItem = new ItemData(4, StringUtils2.getString(R.string.contacts_txt_post), R.drawable.contact_user_item_post, null);
        entryModeItem = new ItemData(1, StringUtils2.getString(R.string.contacts_txt_entry_mode), R.drawable.contact_user_item_label, null);

        // Address and entry mode only display a value, so they show no arrow.
        addressItem.setArrowVisible(false);
        entryModeItem.setArrowVisible(false);

        // 26 dp is converted to pixels once for the current screen density and shared by all five
        // rows.
        float padding = ScreenUtil.dpToPx(26.0F);
        labelItem.setPadding(padding);
        cardItem.setPadding(padding);
        addressItem.setPadding(padding);
        postItem.setPadding(padding);
        entryModeItem.setPadding(padding);

        listLayout.setHasIcon(true);
        // The listener reads currentFriend at click time, so it always acts on the most recently
        // bound friend.
        listLayout.setData(items, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int position) {
                switch (id) {
                    case 1:
                        break;
                    case 2:
                        RouteNavigator.toContactCardShowById(currentFriend.getUserId());
                        break;
                    case 3:
                        break;
                    case 4:
                        MomentNavigator.toUserMoments(currentFriend);
                        break;
                }
            }
        });

        // When answering a friend request, the chat background option is not offered.
        if (notice != null) {
            wallpaperItem.setVisibility(View.GONE);
        }
    }

    /**
     * From API 21 the status bar is made transparent over the header image. The fake bar is
     * coloured but kept invisible, and it is resized to the real status bar height only when it
     * has a fixed positive height that differs. Example: 20 px in the layout and 24 px real gives
     * 24; a wrap_content height (-2) is left alone. Any exception leaves the layout as it was.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.jaeger.library.StatusBarUtil.setTransparentForImageView(hostActivity, null);
            fakeStatusBar.setBackgroundColor(getResources().getColor(com.belvelio.sasa.common.R.color.colorPrimary));
            fakeStatusBar.setVisibility(View.INVISIBLE);
            try {
                int statusHeight = StatusBarUtil.getStatusBarHeight(context);
                ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
                if (lp.height > 0 && lp.height != statusHeight) {
                    lp.height = statusHeight;
                    fakeStatusBar.setLayoutParams(lp);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up every header, list and action view by id. The settings button on the right is
     * INVISIBLE rather than GONE, so it still holds its space and keeps the title centred.
     */
    private void findViews() {
        titleRootView = findViewById(R.id.titleRootLL);
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        titleView = (TextView) findViewById(R.id.titleNameTv);
        rightTitleView = (TextView) findViewById(R.id.titleRightTv);
        leftTitleView = (TextView) findViewById(R.id.titleLeftTv);
        leftTitleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.common_icon_return), null, null, null);
        rightTitleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.contact_user_setting), null, null, null);
        leftTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setVisibility(View.INVISIBLE);

        pullZoomView = (PullZoomView) findViewById(R.id.pullZoomView);
        headerView = findViewById(R.id.headerLL);
        contentView = findViewById(R.id.contentLL);
        logoView = (ImageView) findViewById(R.id.userLogoIv);
        nameView = (TextView) findViewById(R.id.userNameTv);
        aliasView = (TextView) findViewById(R.id.userAliasTv);
        groupNickNameView = (TextView) findViewById(R.id.groupNickNameTv);
        editView = (ImageView) findViewById(R.id.userEditIv);
        likeView = (ImageView) findViewById(R.id.userLikeIv);
        nickNameLayout = findViewById(R.id.nickNameLL);

        accountView = (TextView) findViewById(R.id.userAccountTv);
        genderView = (ImageView) findViewById(R.id.userGenderIv);
        sloganView = (TextView) findViewById(R.id.userSloganTv);

        applyMessageView = (TextView) findViewById(R.id.userApplyMessageTv);
        itemLayout = (LinearLayout) findViewById(R.id.itemLL);
        voiceLayout = (LinearLayout) findViewById(R.id.itemVoiceLL);
        videoLayout = (LinearLayout) findViewById(R.id.itemVideoLL);
        chatLayout = (LinearLayout) findViewById(R.id.itemChatLL);

        listLayout = (MyListLayout) findViewById(R.id.myListLayout);

        wallpaperItem = (ItemLayout) findViewById(R.id.itemChatWallpaper);

        blackView = (TextView) findViewById(R.id.blackTv);
        addFriendView = (TextView) findViewById(R.id.addFriendTv);
        refuseView = (TextView) findViewById(R.id.refuseTv);
        acceptView = (TextView) findViewById(R.id.acceptTv);
        actionLayout = findViewById(R.id.appleActionLL);
        usernameView = findViewById(R.id.tv_username);
    }

    /**
     * super.onClick runs first so that clickedViewId is set before it is read.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (currentFriend == null) return;

        // id of the clicked view, recorded by the base class
        int viewId = clickedViewId;
        if (viewId == R.id.userLogoIv) {
            // An image value of "0" means there is no avatar, so nothing opens; otherwise the
            // resolved URL is shown alone in the photo viewer at index 0.
            if (!"0".equals(currentFriend.getImage())) {
                List<String> list = new ArrayList<>();
                list.add(ImageUtils.resolveUrl(currentFriend.getUserId(), currentFriend.getImage()));
                PhotoViewActivity.start2(this, list, 0, 3);
            }
        } else if (viewId == R.id.itemChatLL) {
            ChatActivity.startWithFriend(context, currentFriend);

        } else if (viewId == R.id.addFriendTv) {
            // A declined request (declined == 1) makes the button do nothing. auth == 0 accepts
            // directly without a request; otherwise a request is sent with a hint built from the
            // current user's nickname.
            if (currentFriend.getDeclined() == 1) return;
            if (currentFriend.getAuth() == 0) {
                viewModel.acceptFriend(currentFriend);
            } else {
                String hint = StringUtils2.format(R.string.contacts_txt_friend_verification_hint, new Object[]{UserCookies.getUserInfo().getNickname()});
                viewModel.sendFriendRequest(currentFriend, hint);
            }
        } else if (viewId == R.id.refuseTv) {
            // Refuse and accept call the same method and differ only in the second argument: 1
            // refuses and 0 accepts.
            viewModel.respondNotice(notice, 1);
        } else if (viewId == R.id.acceptTv) {
            viewModel.respondNotice(notice, 0);

        } else if (viewId == R.id.userEditIv) {
            // The remark editor reports back through LiveBus rather than onActivityResult. The
            // observer is tied to this activity's lifecycle and calls updateRemark only when the
            // new text differs from the current remark.
            GroupEditActivity.startRemark(hostActivity, currentFriend.getRemarkName());
            LiveBus.getInstance().with(LiveBusKey.CONTACTS_EDIT_REMARK_NAME_RESULT, String.class).observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String remark) {
                    if (!remark.equals(currentFriend.getRemarkName())) {
                        newRemark = remark;
                        viewModel.updateRemark(currentFriend, newRemark);
                    }
                }

            });
        } else if (viewId == R.id.userLikeIv) {
            // The like button goes through the same toggleOperation path as the switch rows, with
            // operation type 4.
            viewModel.toggleOperation(currentFriend, 4);

        } else if (viewId == R.id.itemVideoLL || viewId == R.id.itemVoiceLL) {
            // Calls are refused with the same toast in two cases: a non-friend whose stranger flag
            // is 0, and a blacklisted contact (black == 1). The last argument picks video (true)
            // or voice (false) by which row was tapped.
            if (!currentFriend.isFriend() && currentFriend.getStranger() == 0) {
                ToastUtil.showCustomToastRes(R.string.av_call_is_not_your_friend_info);
                return;
            }
            if (currentFriend != null) {
                if ((currentFriend.getBlack() == 1)) {
                    // 黑名单
                    ToastUtil.showCustomToastRes(R.string.av_call_is_not_your_friend_info);
                    return;
                }
            }
            CallManager.initHandlers().startVideoCall(hostActivity, currentFriend, viewId == R.id.itemVideoLL);
        }
    }

    /**
     * observeAuthorities also registers an observer on getSizeLiveData, so one size result reaches
     * both handleResult here and handleDeleted there. Example: result 1 matches no case here and
     * finishes the screen there, while 102 is handled only here.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        observeAuthorities();

        viewModel.getFriendLiveData().observe(this, new Observer<Friend>() {
            @Override
            public void onChanged(@Nullable Friend friend) {
                handleFriendChanged(friend);
            }

            public void handleFriendChanged(@Nullable Friend friend) {
                bindFriend(friend);
            }
        });

        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                handleResult(result);
            }

            public void handleResult(@Nullable Integer result) {
                // The codes are handled as follows. 101 only confirms that the request was sent.
                // 102 marks the contact as a friend, rebinds, broadcasts a list update and
                // reloads. 103 does the same plus sets the notice status to 1, deletes the notice
                // and broadcasts an accepted apply. 104 deletes the notice, sets status 2 and
                // unmarks the friend. 4 and 5 only broadcast a list update.
                switch (result) {
                    case 101:
                        ToastUtil.showCustomToastRes(R.string.common_tip_friend_request_sent);
                        break;
                    case 102:
                        ToastUtil.showCustomToastRes(R.string.common_tip_success);
                        // The local object is updated and rebound right away so the buttons change
                        // at once, and loadFriend then fetches fresh data.
                        currentFriend.setFriend(true);
                        bindFriend(currentFriend);
                        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
                        loadFriend();
                        break;
                    case 103:
                        ToastUtil.showCustomToastRes(R.string.common_tip_success);
                        if (notice != null) {
                            notice.setApplyStatus(1);
                            NoticeDao.getInstance().deleteNotice(notice.getMsgId());
                        }
                        currentFriend.setFriend(true);
                        bindFriend(currentFriend);
                        LiveBus.getInstance().post(LiveBusKey.CONTACTS_ADD_FRIEND_HANDLE_APPLY, true);
                        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
                        loadFriend();
                        break;
                    case 104:
                        ToastUtil.showCustomToastRes(R.string.common_tip_success);
                        NoticeDao.getInstance().deleteNotice(notice.getMsgId());
                        notice.setApplyStatus(2);
                        currentFriend.setFriend(false);
                        bindFriend(currentFriend);
                        LiveBus.getInstance().post(LiveBusKey.CONTACTS_ADD_FRIEND_HANDLE_APPLY, false);
                        loadFriend();
                        break;
                    case 4:
                    case 5:
                        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
                        break;
                }
            }
        });

        // Results 103 and 104 on this LiveData set the notice status to 3, save it and rebind; the
        // save callback is empty, so the rebind does not wait for it.
        viewModel.getPositionLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                handleResult(result);
            }

            public void handleResult(@Nullable Integer result) {
                if (result == 103 || result == 104) {
                    notice.setApplyStatus(3);
                    NoticeDao.getInstance().saveNotice(notice, saved -> {
                    });
                    bindFriend(currentFriend);
                }
            }
        });
    }

    /**
     * Asks the view model to load the friend for userId within groupId, which may be empty or
     * null.
     */
    private void loadFriend() {
        viewModel.loadFriend(userId, groupId);
    }

    /**
     * Rebuilds the whole screen from one Friend; it is called from the friend observer and after
     * each local change to currentFriend.
     */
    private void bindFriend(Friend friend) {
        if (friend == null) return;
        // finish() only schedules closing, so the rest of this method still runs for a deleted
        // account.
        if (friend.getIsDeleted() == 1) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
            finish();
        }
        currentFriend = friend;

        // With image "0" no avatar is loaded and the view keeps whatever it showed before.
        if (!"0".equals(currentFriend.getImage())) {
            ImageUtils.loadAvatar(logoView, currentFriend.getUserId(), currentFriend.getImage());
        }

        nameView.setText(currentFriend.getNickname());
        bindNameViews(currentFriend);
        bindLikeButton(currentFriend, -1);
        accountView.setText(StringUtils2.getString(R.string.user_profile_txt_id_label) + currentFriend.getUserNumber());

        // Gender 1 shows the male icon and 2 the female icon; any other value hides it.
        if (currentFriend.getGender() == 1) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.me_icon_profile_man);
        } else if (currentFriend.getGender() == 2) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.me_icon_profile_woman);
        } else {
            genderView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(currentFriend.getAutograph())) {
            sloganView.setVisibility(View.VISIBLE);
            sloganView.setText(currentFriend.getAutograph());
        } else {
            sloganView.setVisibility(View.GONE);
        }

        // The call/chat row is shown to friends or when the stranger flag is non-zero, and always
        // hidden on the user's own profile.
        if (currentFriend.isFriend() || currentFriend.getStranger() != 0) {
            itemLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);

        } else {
            itemLayout.setVisibility(View.GONE);
        }
        if (currentFriend.isMySelf()) {
            itemLayout.setVisibility(View.GONE);
        }

        // The rows are rebuilt in a fixed order: contact card (contactSet == 1 or self), posts,
        // entry mode (when given), address. Example: a non-friend with contactSet 0 and no entry
        // mode gives [posts, address].
        items.clear();
        if (currentFriend.getContactSet() == 1 || currentFriend.isMySelf()) items.add(cardItem);
        items.add(postItem);

        if (StringUtils2.isNotEmpty(entryMode)) {
            entryModeItem.setValue(entryMode);
            items.add(entryModeItem);
        }
        // With a group context, the cached group member entry gets this friend's group remark and
        // image.
        if (StringUtils2.isNotEmpty(groupId)) {
            GroupMemberDao.getInstance().updateMemberInfo(groupId, currentFriend.getUserId(), currentFriend.getGroupRemarkName(), currentFriend.getImage());
        }
        addressItem.setValue(currentFriend.getRegion());
        items.add(addressItem);
        listLayout.refresh();

        if (currentFriend.getBlack() == 1) {
            blackView.setVisibility(View.VISIBLE);

        } else {
            blackView.setVisibility(View.GONE);
        }
        if (!currentFriend.isMySelf()) {
            bindActionButtons(currentFriend);
        }

        // The settings section exists only for other users; its switches are rebound with the new
        // state, and the remove button appears only for friends.
        if (!currentFriend.isMySelf()) {
            profileLayout.setVisibility(View.VISIBLE);
            bindSwitchItems();
            removeFriendView.setVisibility(currentFriend.isFriend() ? View.VISIBLE : View.GONE);
        } else {
            profileLayout.setVisibility(View.GONE);
        }
        // A second lookup through FriendInfoManager sets the voice and video buttons once it
        // returns.
        loadFriendById(currentFriend.getUserId());
        // The handle is shown with an "@" prefix; when it is empty the view keeps its layout
        // visibility.
        String userName = currentFriend.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText("@" + userName);
        }
    }

    /**
     * Defaults: the big name shows the nickname, and the second line shows a labelled nickname but
     * stays hidden. For another user, a friend's remark or a non-friend's contact name replaces
     * the big name and reveals the nickname line. Example: nickname "Ann" with remark "Boss" shows
     * "Boss" above the labelled "Ann". The user's own profile keeps the defaults.
     */
    private void bindNameViews(Friend item) {
        aliasView.setText(item.getNickname());
        editView.setVisibility(View.GONE);
        nameView.setText(StringUtils2.getString(R.string.common_ctrl_nickName_) + item.getNickname());
        nameView.setVisibility(View.GONE);

        if (!item.isMySelf()) {
            if (item.isFriend()) {
                if (StringUtils2.isNotEmpty(item.getRemarkName())) {
                    aliasView.setText(item.getRemarkName());
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    aliasView.setText(item.getNickname());
                    nameView.setVisibility(View.GONE);
                }
            } else {
                if (StringUtils2.isNotEmpty(item.getContactName())) {
                    aliasView.setText(item.getContactName());
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    aliasView.setText(item.getNickname());
                    nameView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Visible only for a friend who is not the user; the icon follows isLike.
     */
    private void bindLikeButton(Friend item, int like) {
        if (item.isFriend() && !item.isMySelf()) {
            likeView.setVisibility(View.VISIBLE);
            likeView.setImageResource(item.isLike() ? R.drawable.contact_user_like_hover : R.drawable.contact_user_like_nor);
        } else {
            likeView.setVisibility(View.GONE);
        }
    }

    /**
     * Every action view is reset first, so a state left from an earlier bind cannot persist.
     * refuseView is made visible but stays hidden while actionLayout is GONE. Friends end with all
     * of these hidden.
     */
    private void bindActionButtons(Friend item) {
        applyMessageView.setVisibility(View.GONE);
        addFriendView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        acceptView.setVisibility(View.GONE);
        refuseView.setVisibility(View.VISIBLE);

        if (!item.isFriend()) {
            // A pending request (status 0) shows accept, refuse and the applicant's message. The
            // text is taken from getText, but only when getMsg is non-empty.
            if (notice != null && notice.getApplyStatus() == 0) {
                actionLayout.setVisibility(View.VISIBLE);
                acceptView.setVisibility(View.VISIBLE);
                refuseView.setVisibility(View.VISIBLE);
                applyMessageView.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(notice.getMsg())) {
                    applyMessageView.setText(notice.getText());
                }
            } else {
                // Any other non-friend gets the add button, with a grey background after a decline
                // (declined == 1) to match the no-op in onClick.
                addFriendView.setVisibility(View.VISIBLE);
                if (item.getDeclined() == 1) {
                    addFriendView.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.bg_corner_40_gray_deep));
                } else {
                    addFriendView.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.btn_confirm_circle));
                }
            }

        }
    }

    /**
     * Looks up the settings-section rows, wires their click handlers and fills switchItems.
     * profileLayout starts hidden until bindFriend decides whether the viewed user is someone
     * else.
     */
    private void findItemViews() {
        profileLayout = findViewById(R.id.userProfileLL);
        profileLayout.setVisibility(View.GONE);
        removeFriendView = (TextView) findViewById(R.id.removeFriendTv);

        historyItem = (ItemLayout) findViewById(R.id.itemHistoryIL);
        historyItem1 = (ItemLayout) findViewById(R.id.itemHistoryIL1);
        historyItem2 = (ItemLayout) findViewById(R.id.itemHistoryIL2);
        historyItem3 = (ItemLayout) findViewById(R.id.itemHistoryIL3);
        clearHistoryItem = (ItemLayout) findViewById(R.id.itemClearHistoryIL);
        shareCardItem = (ItemLayout) findViewById(R.id.itemShareUserCardIL);
        muteItem = (ItemLayout) findViewById(R.id.switchMuteIL);
        onlineItem = (ItemLayout) findViewById(R.id.switchOnlineIL);
        contactCardItem = (ItemLayout) findViewById(R.id.switchContactCardIL);
        readItem = (ItemLayout) findViewById(R.id.switchReadIL);
        topItem = (ItemLayout) findViewById(R.id.switchTopIL);
        herPostItem = (ItemLayout) findViewById(R.id.switchHerPostIL);
        sharePostItem = (ItemLayout) findViewById(R.id.switchShareMyPostIL);
        blackItem = (ItemLayout) findViewById(R.id.switchBlackIL);
        feedbackItem = (ItemLayout) findViewById(R.id.feedbackIL);
        feedbackItem.setOnClickListener(v -> onFeedbackClick(v));
        historyItem1.setOnClickListener(v -> onHistoryClick(v));
        historyItem2.setOnClickListener(v -> onPhotoVideoClick(v));
        historyItem3.setOnClickListener(v -> onChatHistoryClick(v));
        clearHistoryItem.setOnClickListener(v -> onClearHistoryClick(v));
        shareCardItem.setOnClickListener(v -> onShareCardClick(v));
        wallpaperItem.setOnClickListener(v -> onWallpaperClick(v));
        removeFriendView.setOnClickListener(v -> onDeleteFriendClick(v));

        // operation type -> switch item
        switchItems.clear();
        switchItems.put(3, muteItem);
        switchItems.put(6, topItem);
        switchItems.put(7, readItem);
        switchItems.put(8, onlineItem);
        switchItems.put(2, blackItem);
        switchItems.put(9, contactCardItem);

    }

    /**
     * Opens feedback/report with type 1 for the viewed user's id.
     */
    private void onFeedbackClick(View v) {
        FeedBackActivity.openFeedbackOrReport(context, 1, currentFriend.getUserId());
    }

    /**
     * Opens the chat search for this conversation's target id; onChatHistoryClick opens the same
     * screen and differs only in the last argument (1 here, 5 there).
     */
    private void onHistoryClick(View v) {
        SearchHistoryActivity.start(this, currentFriend.getTargetId(), 1, 1);
    }

    /**
     * Shows only photos and videos from this conversation.
     */
    private void onPhotoVideoClick(View v) {
        SearchHistoryPhotoVideoActivity.start(this, 1, currentFriend.getTargetId());
    }

    private void onChatHistoryClick(View v) {
        SearchHistoryActivity.start(this, currentFriend.getTargetId(), 1, 5);
    }

    private void onClearHistoryClick(View v) {
        showClearHistoryDialog();
    }

    /**
     * Builds a profile-card payload (avatar, user id, nickname) and wraps it as outgoing message
     * type 8 with no receiver yet; the recent-chat picker then lets the user choose one or more
     * chats to send it to.
     */
    private void onShareCardClick(View v) {
        MyMessage outMsg;
        MyMessageJson cardJson = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_profile_card));
        cardJson.setHead_url(currentFriend.getImage());
        cardJson.setUser_id(currentFriend.getUserId());
        cardJson.setName(currentFriend.getNickname());
        outMsg = ChatMessageFactory.createOutgoing(null, 8, cardJson);

        RouteNavigator.toRecentSelectMultiple(new TransferMessageData(outMsg));
    }

    /**
     * Despite the callee's name, the options offered set this chat's background, not an avatar.
     */
    private void onWallpaperClick(View v) {
        showAvatarOptions();
    }

    /**
     * OK calls deleteFriend and cancel does nothing; the follow-up happens in handleDeleted when
     * the size result is 1.
     */
    private void onDeleteFriendClick(View v) {
        DialogHelper.showConfirmWithCallback(context,
                StringUtils2.getString(R.string.chat_tip_del_friend),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        viewModel.deleteFriend(currentFriend);
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * Only legacy operation types are bound here from the Friend's own values; the other types are
     * bound from the authority list. tag_key holds the type, tag_value the current value, and a
     * row is checked when that value is 1.
     */
    private void bindSwitchItems() {
        for (Map.Entry<Integer, ItemLayout> item : switchItems.entrySet()) {
            if (currentFriend != null && ChatTypeUtil.isLegacyType(item.getKey())) {
                item.getValue().setTag(R.id.tag_key, item.getKey());
                item.getValue().setTag(R.id.tag_value, currentFriend.getOperationType(item.getKey()));
                item.getValue().setChecked(currentFriend.getOperationType(item.getKey()) == 1 ? true : false);
                // The change listener is installed after setChecked, so the state set in this pass
                // does not call toggleOperation.
                item.getValue().setOnCheckedChangeListener((layout, buttonView, isChecked) -> {
                    onSwitchChanged(layout, buttonView, isChecked);
                });
            }
        }
    }

    /**
     * isChecked is ignored: the operation type comes from tag_key and toggleOperation is asked to
     * flip it for currentFriend.
     */
    private void onSwitchChanged(ItemLayout v, CompoundButton buttonView, boolean isChecked) {
        int op = (int) v.getTag(R.id.tag_key);
        viewModel.toggleOperation(currentFriend, op);
    }

    /**
     * Binds the authority LiveData onto the non-legacy switch rows and observes the delete and
     * count results.
     */
    protected void observeAuthorities() {
        super.observeViewModel();

        viewModel.getAuthorityListLiveData().observe(this, new Observer<List<SettingAuthorityBean>>() {
            @Override
            public void onChanged(@Nullable List<SettingAuthorityBean> list) {
                handleAuthorities(list);
            }

            public void handleAuthorities(@Nullable List<SettingAuthorityBean> list) {

                // Each authority type that is not legacy gets its row's tag, its checked state and
                // a listener that reports changes through updateAuthority.
                for (int i = 0; i < list.size(); i++) {
                    final SettingAuthorityBean settingAuthorityBean = list.get(i);
                    if (!ChatTypeUtil.isLegacyType(settingAuthorityBean.getType())) {
                        switchItems.get(settingAuthorityBean.getType()).setTag(R.id.tag_key, settingAuthorityBean.getType());
                        switchItems.get(settingAuthorityBean.getType()).setTag(R.id.tag_value, settingAuthorityBean.getValue());
                        switchItems.get(settingAuthorityBean.getType()).setChecked(settingAuthorityBean.getValue() == 1 ? true : false);
                        switchItems.get(settingAuthorityBean.getType()).setOnCheckedChangeListener((layout, buttonView, isChecked) -> onAuthoritySwitched(layout, buttonView, isChecked));
                    }
                }
            }

            // Sends the value stored before the flip (tag_value), not the new checked state.
            // Example: a stored 1 flipped off still sends 1, and handleAuthority then writes the
            // value the view model returns.
            private void onAuthoritySwitched(ItemLayout v, CompoundButton buttonView, boolean isChecked) {
                int op = (int) v.getTag(R.id.tag_key);
                viewModel.updateAuthority(currentFriend.getUserId(), op, (int) v.getTag(R.id.tag_value));
            }
        });

        viewModel.getAuthorityLiveData().observe(this, new Observer<SettingAuthorityBean>() {
            @Override
            public void onChanged(@Nullable SettingAuthorityBean item) {
                handleAuthority(item);
            }

            // Refreshes one row after an update so the next flip sends the latest value.
            public void handleAuthority(@Nullable SettingAuthorityBean item) {
                if (!ChatTypeUtil.isLegacyType(item.getType())) {
                    switchItems.get(item.getType()).setTag(R.id.tag_value, item.getValue());
                    switchItems.get(item.getType()).setChecked(item.getValue() == 1);
                }
            }
        });

        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                handleDeleted(result);
            }

            // Result 1 means the friend was removed. The button is hidden, a tone plays, LiveBus
            // tells the contact list and the recent chats, the local friend status is reset, the
            // type-1 recent chat is deleted and the screen closes.
            public void handleDeleted(@Nullable Integer result) {
                if (result == 1) {
                    removeFriendView.setVisibility(View.INVISIBLE);
                    SoundPlayer.getInstance().playDeleteTone(getApplicationContext());
                    LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_FRIEND, currentFriend.getUserId());
                    LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
                    LiveBus.getInstance().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, currentFriend.getUserId());
                    FriendDao.getInstance().resetFriendStatus(currentFriend.getUserId());
                    RecentChatDao.getInstance().deleteChat(currentFriend.getUserId(), 1);

                    ToastUtil.showCustomToastRes(R.string.chat_tip_del_success);
                    finish();
                }
            }
        });

        viewModel.getCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                handleCount(result);
            }

            // Result 2 tells the friend entry and the contact list to refresh, without changing
            // this screen.
            public void handleCount(@Nullable Integer result) {
                if (result == 2) {
                    LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_FRIEND, currentFriend.getUserId());
                    LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
                }
            }
        });

    }

    /**
     * A confirm dialog with no icon. Deletion runs on the conversation's target id, and the
     * follow-up waits for its callback.
     */
    private void showClearHistoryDialog() {
        new ConfirmDialog(this)
                .setIconRes(0)
                .setTitle(StringUtils2.getString(R.string.me_tip_clean_history_title))
                .setContent(StringUtils2.getString(R.string.me_tip_clean_history_all))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_del))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        MessageDao.getInstance().deleteChatMessages(currentFriend.getTargetId(), true, param -> onClearDone(dialog, param));
                    }

                    // The result argument is not checked. The recent chat's last message is
                    // cleared so the list shows no preview, other screens are told, and the dialog
                    // is dismissed before the screen closes.
                    private void onClearDone(ConfirmDialog dialog, int result) {
                        RecentChatDao.getInstance().clearLastMessage(currentFriend.getUserId(), 1);

                        SoundPlayer.getInstance().playDeleteTone(getApplicationContext());
                        LiveBus.getInstance().post(LiveBusKey.CHAT_MESSAGE_CHAT_HISTORY_CLEAR_RESULT, currentFriend.getUserId());
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .buildDialog()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10 comes from the gallery picker and 4097 from the camera screen started in
        // showAvatarOptions; other codes are ignored.
        switch (requestCode) {
            case 10: {
                if (resultCode == RESULT_OK) {
                    // Only the first picked path is used, saved as this chat's background (type
                    // 1), and the flag marks a custom background as set.
                    String filePath = Matisse.obtainPathResult(data).get(0);
                    if (filePath != null) {
                        ImageUtils.saveChatBackground(filePath, userId, 1);

                        ChatBgPrefs.getInstance().setBackgroundFlag(userId, 1, true);
                    }
                }
                break;
            }

            case 4097: {
                if (resultCode == RESULT_OK) {
                    // The camera screen returns its file under "url"; an empty value ends the
                    // method without saving anything.
                    if (data != null && data.hasExtra("url")) {
                        String url = data.getStringExtra("url");
                        if (TextUtils.isEmpty(url)) return;
                        ImageUtils.saveChatBackground(url, userId, 1);

                        ChatBgPrefs.getInstance().setBackgroundFlag(userId, 1, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * The action sheet has three options: 0 launches the camera with request 4097, 1 the gallery
     * picker with request 10, and any other index restores the default background by clearing the
     * flag and broadcasting {1, userId, null}.
     */
    private void showAvatarOptions() {
        DialogHelper.showActionSheetArray(this, new String[]{
                        StringUtils2.getString(R.string.common_ctrl_camera),
                        StringUtils2.getString(R.string.common_ctrl_select_gallery),
                        StringUtils2.getString(R.string.common_ctrl_use_default)
                },
                new DialogHelper.OnSelectListener() {
                    @Override
                    public void onSelect(String[] items, int index) {
                        if (index == 0) {
                            ShootVideoActivity.launch(V2UserProfileActivity.this, FileUtils2.createVideoFile().getPath(), 2, 4097);
                        } else if (index == 1) {
                            ImagePickerHelper.pickImagesOriginal(V2UserProfileActivity.this, 10);
                        } else {
                            ChatBgPrefs.getInstance().setBackgroundFlag(userId, 1, false);
                            LiveBus.getInstance().post(LiveBusKey.CHAT_BG_SET_RESULT, new Object[]{1, userId, null});
                        }
                    }
                });
    }

    /**
     * The callback can arrive after bindFriend has returned, so the media buttons may update a
     * little later than the rest of the screen.
     */
    protected void loadFriendById(String userId) {
        FriendInfoManager.initHandlers().findFriend(userId, friend -> bindMediaButtons(friend));
    }

    /**
     * Every branch makes both voice and video visible, so the buttons appear whenever the lookup
     * returns; whether a call may start is decided in onClick.
     */
    private void bindMediaButtons(Friend friend) {
        if (friend.isFriend()) {
            if (friend.getIsHisFriend() == 2) {
                voiceLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
            } else {
                voiceLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
        }
    }
}
