/*
 * Drives the chat screen's chrome around a message list. It handles the title bar, pull-to-refresh
 * header, input menus, the stranger/add-friend banner, customer-service panels and multi-select
 * mode. Nothing works until bindActivity is called on the inflated layout: it finds the child
 * views, wires the title buttons, builds the bottom menu for the chat kind, applies the chat data
 * and sets up the customer panel, in that order. bindFriend and bindGroup then refine visibility
 * for the concrete chat kind and call bindChat again. The shared chat, activity and handler fields
 * tie the later steps together. The handler schedules delayed rechecks of the add-friend banner,
 * and release clears it so that pending callbacks stop.
 */
package com.belvelio.sasa.chat.business.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.CustomMenuEventListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;
import cn.jiguang.imui.chatinput.record.RecordView;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.ptr.PtrDefaultHeader;
import cn.jiguang.imui.messages.ptr.PullToRefreshLayout;
import cn.jiguang.imui.utils.DisplayUtil;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.inavite.InviteActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupProfileActivity;
import com.belvelio.sasa.chat.dialog.ChatTransferMethodDialog;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.MobileContactDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.util.MimeExtensions;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;

/**
 * Most view fields stay null until bindActivity runs initViews, and apart from setCustomerVisible
 * and release, the methods read them without null checks.
 */
public class ChatView extends RelativeLayout {
    public View bottomLayout, avInviteWhiteLayout;
    public TextView cancelTv;
    /**
     * Draft text saved for this conversation; bindChat copies it into the input box when it is
     * non-empty.
     */
    private String note;
    public TextView tipsTv;
    public View avInviteView;
    /**
     * Makes bindChat restore the draft only on its first call, because bindFriend and bindGroup
     * call bindChat again and would otherwise overwrite what the user has typed since.
     */
    private boolean noteLoaded;
    /**
     * 待加为好友layout
     */
    public View strangerLayout;
    /**
     * 待加好友 标题
     */
    public TextView strangerTv;
    /**
     * 加好友layout
     */
    public LinearLayout addFriendLayout;
    /**
     * 待加好友：”拒绝接收“
     */
    public TextView friendDeclineTv;
    /**
     * 待加好友：添加朋友-“拒绝”
     */
    public TextView addFriendDeclineTv;
    /**
     * 待加好友：添加朋友-“同意”
     */
    public TextView addFriendAcceptTv;
    /**
     * Created lazily by setAddFriendAcceptTips and set back to null by release; the delayed friend
     * lookup checks it for null so it does nothing once the view is released.
     */
    private Handler handler;
    /**
     * Last decline style received by updateAddFriendState; a value of -1 keeps the previous style.
     * It stays 0, the green style, until a real value arrives.
     */
    private int declineStyle;
    public ImageView backgroundIv;
    public LinearLayout topUnreadLayout;
    public LinearLayout bottomUnreadLayout;
    public TextView bottomUnreadTv;
    public TextView topUnreadTv;
    private ChatInputView chatInputView;
    public TextView selectNumberTv;
    public ImageButton sendButton;

    public ImageView forwardIv;
    public TextView avCallTv;
    private MessageList messageList;
    public View inviteLayout;
    public TextView nameTv;
    private RecordView recordView;
    private PullToRefreshLayout ptrLayout;
    private ChatActivity activity;
    public TextView leftTv;
    public TextView rightTv;
    public TextView outUnreadTv;
    public View selectMsgLayout;
    public ImageView addFriendIv;
    private View customerLayout;

    /**
     * Only the gift menu item uses it, through onComplete; without a listener that item does
     * nothing.
     */
    private ActionCallback itemClickListener;
    private IChat chat;

    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setOnItemClickListener(ActionCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * Must run after the layout's children exist, since every lookup here assumes the ids are
     * present; bindActivity calls it before anything else reads these fields.
     */
    private void initViews() {
        nameTv = findViewById(R.id.titleNameTv);
        tipsTv = findViewById(R.id.titleTipsTv);
        leftTv = findViewById(R.id.titleLeftTv);
        avCallTv = findViewById(R.id.titleAVCallTv);
        rightTv = findViewById(R.id.titleRightTv);
        cancelTv = findViewById(R.id.titleCancelTv);
        outUnreadTv = findViewById(R.id.tv_out_unread);

        //对方非好友界面
        strangerLayout = findViewById(R.id.strangerLL);
        strangerTv = findViewById(R.id.strangerTv);
        addFriendIv = findViewById(R.id.addFriendIv);
        addFriendLayout = findViewById(R.id.strangerAddFriendLL);
        addFriendDeclineTv = findViewById(R.id.strangerAddFriendDecline);
        addFriendAcceptTv = findViewById(R.id.strangerAddFriendAccept);
        friendDeclineTv = findViewById(R.id.strangerFriendDecline);
        // The stranger banner starts hidden, and only bindFriend or updateAddFriendState decide
        // later whether it shows.
        strangerLayout.setVisibility(GONE);

        topUnreadLayout = findViewById(R.id.ll_top_unread);
        bottomUnreadLayout = findViewById(R.id.ll_bottom_unread);
        bottomUnreadTv = findViewById(R.id.tv_bottom_unread);
        topUnreadTv = findViewById(R.id.tv_top_unread);

        ptrLayout = findViewById(R.id.pull_to_refresh_layout);
        // The pull-to-refresh layout stops reacting once a drag turns horizontal, so sideways
        // gestures in the list do not start a refresh.
        ptrLayout.disableWhenHorizontalMove(true);
        messageList = findViewById(R.id.msg_list);
        backgroundIv = findViewById(R.id.iv_background);
        inviteLayout = findViewById(R.id.inviteLL);
        bottomLayout = findViewById(R.id.ll_bottom);
        selectMsgLayout = findViewById(R.id.selectMsgLL);

        recordView = findViewById(R.id.recordView);
        chatInputView = findViewById(R.id.chat_input);
        selectNumberTv = findViewById(R.id.selectNumberTv);
        forwardIv = findViewById(R.id.forwardMsgIv);

        avInviteView = findViewById(R.id.av_invite_view);
        avInviteWhiteLayout = findViewById(R.id.av_invite_white_Rl);


        // Links the voice record view to the input bar so voice input can use it.
        chatInputView.setRecordView(recordView);

        // Any cached keyboard height below AppConfig.minKeyboardHeight, including 0, is replaced
        // by 40% of the screen height; for example, a 2000 px screen gives (int) (2000 * 0.4f) =
        // 800 px.
        int height = KeyboardHeightCache.getInstance().getKeyboardHeight();
        if (height < AppConfig.minKeyboardHeight) {
            int defaultHeight = (int) (ScreenUtil.getScreenHeight() * 0.4f);
            height = defaultHeight;
        }

        // Makes the menu panel as tall as the keyboard.
        chatInputView.setMenuContainerHeight(height);

        // The refresh header is built in code: it gets the colour array, full width, 15 dp top and
        // 10 dp bottom padding, and a reference to the layout it belongs to.
        PtrDefaultHeader mPtrDefaultHeader = new PtrDefaultHeader(getContext());
        mPtrDefaultHeader.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        RelativeLayout.LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPtrDefaultHeader.setLayoutParams(header);
        mPtrDefaultHeader.setPadding(0, DisplayUtil.dp2px(getContext(), 15), 0, DisplayUtil.dp2px(getContext(), 10));
        mPtrDefaultHeader.setPtrFrameLayout(ptrLayout);

        messageList.setHasFixedSize(true);

        // The loading state lasts at least 1000 ms and the header takes 1500 ms to close.
        ptrLayout.setLoadingMinTime(1000);
        ptrLayout.setDurationToCloseHeader(1500);
        ptrLayout.setHeaderView(mPtrDefaultHeader);
        // The header is registered both as the header view and as a UI handler, so it gets the
        // pull and refresh progress events it draws.
        ptrLayout.addPtrUIHandler(mPtrDefaultHeader);
        // With the content pinned, the message list stays in place while the header is pulled down
        // over it.
        ptrLayout.setPinContent(true);

        // The listener returns true, so this overlay takes every touch and none reaches the views
        // under it.
        avInviteWhiteLayout.setOnTouchListener((v, event) -> true);
    }

    /**
     * 选择菜单
     */
    private void setupMenu(IChat chat) {
        // Each key registered here must match the keys used in setBottom below and the cases in
        // the click switch; a typo in one place leaves a menu entry without a layout or without an
        // action.
        MenuManager menuManager = this.chatInputView.getMenuManager();
        menuManager.addCustomMenu("emoticon_gif", R.layout.menu_item_gif, -1);
        menuManager.addCustomMenu("camera_new", R.layout.menu_item_camera, -1);
        menuManager.addCustomMenu("transfer", R.layout.menu_item_transfer, -1);
        menuManager.addCustomMenu("gift", R.layout.menu_item_gift, -1);
        menuManager.addCustomMenu("location", R.layout.menu_item_location, -1);
        menuManager.addCustomMenu("file", R.layout.menu_item_file, -1);
        menuManager.addCustomMenu("profile_card", R.layout.menu_item_profile_card, -1);
        menuManager.addCustomMenu("contact_card", R.layout.menu_item_contact_card, -1);
        menuManager.addCustomMenu("work_order", R.layout.menu_item_work_order, -1);

        Menu.Builder builder = null;
        // Private chats get nine bottom items. Type 2 gets seven, without gift and transfer, and
        // AppConfig.logEnabled adds gift back. Every other type gets only camera, gallery, file
        // and work_order.
        if (chat.isPrivate()) {
            builder = Menu.newBuilder()
                    .customize(true)
                    .setBottom("emoticon_gif",
                            "camera_new",
                            "gallery",
                            "gift",
                            "transfer",
                            "file",
                            "location",
                            "profile_card",
                            "contact_card");
            if (AppConfig.logEnabled) {
                builder = Menu.newBuilder()
                        .customize(true)
                        .setBottom("emoticon_gif",
                                "camera_new",
                                "gallery",
                                "gift",
                                "transfer",
                                "file",
                                "location",
                                "profile_card",
                                "contact_card");
            }
        } else {
            if (chat.getTargetType() == 2) {
                builder = Menu.newBuilder()
                        .customize(true)
                        .setBottom("emoticon_gif",
                                "camera_new",
                                "gallery",
                                "file",
                                "location",
                                "profile_card",
                                "contact_card");
                if (AppConfig.logEnabled) {
                    builder = Menu.newBuilder()
                            .customize(true)
                            .setBottom(
                                    "emoticon_gif",
                                    "camera_new",
                                    "gallery",
                                    "gift",
                                    "file",
                                    "location",
                                    "profile_card",
                                    "contact_card");
                }
            } else {
                //客服
                builder = Menu.newBuilder()
                        .customize(true)
                        .setBottom("camera_new",
                                "gallery", "file", "work_order");
            }
        }

        // builder is assigned in every branch above, so build() always has a builder here.
        menuManager.setBottomMenu(builder.build());

        menuManager.setCustomMenuClickListener(new CustomMenuEventListener() {
            @Override
            public boolean onMenuItemClick(String itemKey, MenuItem menuItem) {
                // Keys with no case here, such as gallery, fall through to the same return true as
                // the handled ones.
                switch (itemKey){
                    case "camera_new":
                        // The camera is refused with a toast while StatusBarUtil reports a meeting
                        // in progress; otherwise the capture result returns to the activity under
                        // request code 4097.
                        if (StatusBarUtil.isNotInMeeting()) {
                            ShootVideoActivity.launch(activity, FileUtils2.getCaptureDir().getPath(), 0, 4097);
                        } else {
                            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
                        }
                        break ;

                    case "transfer":
                        showTransferDialog();
                        break;

                    case "file":
                        try {
                            // Opens the system document picker limited to
                            // MimeExtensions.MIME_TYPES plus the combined type string; the chosen
                            // file comes back to the activity under request code 4099. A failure
                            // to start it, such as no app handling the intent, is only printed.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, MimeExtensions.MIME_TYPES);
                            intent.setType("video/*|image/*|audio/*|text/plain|application/msword|application/vnd.ms-excel|application/vnd.ms-powerpoint|application/pdf|application/vnd" +
                                    ".openxmlformats-officedocument.wordprocessingml.document|application/vnd.openxmlformats-officedocument.spreadsheetml" +
                                    ".sheet|application/vnd.openxmlformats-officedocument.presentationml.presentation");//支持各种文件
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            activity.startActivityForResult(intent, 4099);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "profile_card":
                        RouteNavigator.toContactsSelectAll();
                        break;

                    case "contact_card":
                        RouteNavigator.toContactCard(true);
                        break;

                    case "location":
                        LocationActivity.start(getContext());
                        break;

                    case "gift":
                        // The gift item has no behaviour of its own and defers to the listener set
                        // through setOnItemClickListener.
                        if (itemClickListener != null) {
                            itemClickListener.onComplete();
                        }
                        break;

                    case "emoticon_gif":
                        // A chosen GIF is not handled here but posted on LiveBus under
                        // CHAT_EMOTICON_GIF_RESULT for whoever listens; dismiss and search
                        // callbacks are ignored.
                        GiphyDialogHelper.show(activity, new GiphyDialogFragment.GifSelectionListener() {
                            @Override
                            public void onGifSelected(Media media, String searchTerm, GPHContentType gphContentType) {
                                LiveBus.getInstance().post(LiveBusKey.CHAT_EMOTICON_GIF_RESULT, media);
                            }

                            @Override
                            public void onDismissed(GPHContentType gphContentType) {
                            }

                            @Override
                            public void didSearchTerm(String s) {
                            }
                        });
                        break;

                    case "work_order":
                        // The event carries a new empty Object only as a signal; its content is
                        // not used.
                        LiveBus.getInstance().post(LiveBusKey.CUSTOMER_SERVICE_REPORTER_LIST, new Object());
                        break;
                }
                return true;
            }

            @Override
            public void onMenuFeatureVisibilityChanged(int visibility, String featureKey, MenuFeature feature) {

            }

        });

        inviteLayout.setOnClickListener(this::onInviteClick);
    }

    /**
     * 邀请好友
     */
    private void onInviteClick(View v) {
        activity.startActivity(new Intent(activity, InviteActivity.class));
    }

    /**
     * 设置点击监听
     */
    private void bindClickListeners() {
        // The title click opens the user profile for private chats, the group profile for type 2,
        // and only a toast for type 8. The private branch casts chat to Friend, so any private
        // chat bound here must be a Friend or the click throws ClassCastException.
        setTitleText(chat.getTargetName()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat.isPrivate()) { //单聊
                    V2UserProfileActivity.start(activity, (Friend) chat);
                } else if (chat.getTargetType() == 2) {//群聊
                    GroupProfileActivity.start(activity, chat.getTargetId());
                }else if(chat.getTargetType() == 8){
                    ToastUtil.showCustomToastText("title Click...");
                }
            }
        });

        // The right button icon depends on the chat type; type 8 drops the icon and shows an
        // end-chat label instead, and other types keep whatever the layout defines.
        if (chat.getTargetType() == 1) {
            rightTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chat_icon_creat_group), null, null, null);
        }else if (chat.getTargetType() == 2) {
            rightTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.common_icon_more), null, null, null);
        }else if(chat.getTargetType() == 8){
            rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rightTv.setText(StringUtils2.getString(R.string.chat_service_customer_end_chat));
        }

        // For type 8 the right button does not navigate; it posts status value 4 on
        // UPDATE_CUSTOMER_SERVICE_CHAT_STATUS.
        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chat.isPrivate()) {//单聊
                    RouteNavigator.toContactsWithOne(chat.getTargetId());
                } else if (chat.getTargetType() == 2) {//群聊
                    GroupProfileActivity.start(activity, chat.getTargetId());
                }else if(chat.getTargetType() == 8){
                    LiveBus.getInstance().post(LiveBusKey.UPDATE_CUSTOMER_SERVICE_CHAT_STATUS, 4);
                }
            }
        });

        outUnreadTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the screen only when handleBackPressed returns false, so anything the
                // activity handles on back takes priority over closing.
                if(!activity.handleBackPressed()){
                    activity.finish();
                }
            }
        });

        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.handleBackPressed()){
                    //如果当前为客服代表，并且没有回复时，后台定时退出
                    if(chat.getTargetType() == 8){
                        // For a type 8 chat with a pending reply, an auto-quit is scheduled before
                        // the screen finishes.
                        if(CustomerServiceStatusManager.getInstance().hasPendingReply(chat.getTargetId())){
                            CustomerServiceStatusManager.getInstance().scheduleAutoQuit(chat.getTargetId());
                        }
                    }

                    activity.finish();
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    public void bindActivity(ChatActivity activity, IChat chat) {
        this.activity = activity;
        this.chat = chat;

        initViews();

        bindClickListeners();

        setupMenu(chat);

        bindChat(chat);

        initCustomerView();
    }

    /**
     * 初始化用户客服数据源
     */
    private void initCustomerView() {
        customerLayout = findViewById(R.id.cl_customer);
        // The customer panel is shown only while CustomerServiceStatusManager reports status 2 for
        // this target; setCustomerVisible changes it later.
        customerLayout.setVisibility((CustomerServiceStatusManager.getInstance().getCurStatus(chat.getTargetId()) == 2) ? VISIBLE : GONE);

        //客服会话，不能语音聊天
        if(chat.getTargetType() == 8){
            // In type 8 chats the library's send button is forced visible with a fixed drawable,
            // and the voice button is made INVISIBLE rather than GONE, so its space in the bar is
            // kept.
            sendButton = findViewById(cn.jiguang.imui.R.id.aurora_menuitem_ib_send);
            sendButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chat_icon_send_text_hover_not));
            sendButton.setVisibility(VISIBLE);

            ImageButton microBtn = findViewById(R.id.aurora_menuitem_ib_voice_new);
            microBtn.setVisibility(INVISIBLE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv_imageView);
        // Spins the image endlessly around its centre, one 0 to 359 degree turn per second.
        RotateAnimation rotate = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }
    public void setCustomerVisible(boolean visible){
        // Returns quietly when called before bindActivity has found the panel.
        if(customerLayout == null) return;
        customerLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 绑定聊天室数据
     */
    private void bindChat(IChat chat) {
        // Repeated calls from bindFriend and bindGroup reapply the title and visibility rules,
        // while the draft is restored only once because of noteLoaded.
        this.chat = chat;

        this.getChatInputView().setUserInfo(chat);
        nameTv.setText(chat.getTargetName());
        // A RecentChat carries its draft directly. Any other chat is looked up through
        // RecentChatDao, whose callback fills the input from the first matching record and ignores
        // a null or empty result.
        if (!noteLoaded) {
            noteLoaded = true;

            if (chat instanceof RecentChat) {
                note = ((RecentChat) chat).getNote();
                if (StringUtils2.isNotEmpty(note)) {
                    this.chatInputView.getInputView().setText(note);
                }
            } else {
                RecentChatDao.getInstance().findChatsByTarget(chat, list -> {
                    if (list != null && list.size() > 0) {
                        RecentChat recentChat = list.get(0);

                        note = recentChat.getNote();
                        if (StringUtils2.isNotEmpty(note)) {
                            this.chatInputView.getInputView().setText(note);
                        }
                    }
                });
            }
        }
        // These three are reset to their default state first, so each rebind starts clean before
        // the rules below hide things again.
        rightTv.setVisibility(View.VISIBLE);
        chatInputView.setVisibility(View.VISIBLE);
        inviteLayout.setVisibility(View.GONE);

        if (chat.isPrivate()) {
            // A private chat with friendType above 0 loses the right button and the input bar;
            // friendType 1 also shows the invite layout.
            if (chat.getFriendType() > 0) {
                rightTv.setVisibility(View.GONE);
                chatInputView.setVisibility(View.GONE);
                if(chat.getFriendType() == 1){
                    inviteLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The call button is shown, then hidden by any of three rules: a private target whose id
        // is shorter than AppConfig.maxRetryCount, a non-private chat while AppConfig.enableCache
        // is false, or type 8.
        avCallTv.setVisibility(View.VISIBLE);

        if (chat.isPrivate() && chat.getTargetId().length() < AppConfig.maxRetryCount) {
            avCallTv.setVisibility(View.GONE);
        }
        if(!AppConfig.enableCache && !chat.isPrivate()){
            avCallTv.setVisibility(View.GONE);
        }

        if(chat.getTargetType() == 8){
            avCallTv.setVisibility(View.GONE);
        }
    }

    public void setStrangerVisible(boolean isTrue){
        // Passing true hides the banner and false shows it.
        strangerLayout.setVisibility(isTrue ? GONE : VISIBLE);
    }

    /**
     * hasAddFriend true skips the phone-contact lookup and sends the friend's stored state
     * straight to updateAddFriendState.
     */
    public void bindFriend(Friend friend, boolean hasAddFriend) {
        bindChat(friend);

        // Friend type 2 gets the default background colour and type 1 gets white; other types keep
        // the current background.
        if(friend.getType() == 2){
            backgroundIv.setBackgroundColor(getResources().getColor(R.color.bg_default));
        } else if(friend.getType() == 1){
            backgroundIv.setBackgroundColor(getResources().getColor(R.color.white));
        }

        //非好友关系
        if (!friend.isFriend() && chat.getTargetId().length() >= AppConfig.maxRetryCount && !hasAddFriend) {
            loadFriendStatus(friend);
        } else {
            strangerLayout.setVisibility(GONE);
            updateAddFriendState(friend.getStatus(), friend.getAddFriendStatus(), friend.getDecline(), friend.getDeclined(), friend.getIsDeleted());
        }

        //黑名单不显示视频电话按钮
        avCallTv.setVisibility(View.VISIBLE);
        if (friend.getType() == 0 && friend.getUserId().length() >= AppConfig.maxRetryCount) {
            if (friend.getBlack() == 1 || friend.getIsHisBlock() == 1) {
                avCallTv.setVisibility(View.GONE);
            }
        } else {
            avCallTv.setVisibility(View.GONE);
        }
        if(!AppConfig.enableCache && !chat.isPrivate()){
            avCallTv.setVisibility(View.GONE);
        }

        //账号注销后禁止发送消息
        if(friend.getIsDeleted() == 1){
            // Besides hiding the input bar, the open menu panel is dismissed, and the title
            // buttons are disabled and greyed out.
            getChatInputView().setVisibility(GONE);
            getChatInputView().dismissMenuLayout();
            disableTitleClicks();

            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
        }
    }

    /**
     * The lookup is asynchronous. A match in phone contacts (count above 0) hides the banner;
     * otherwise the friend's stored add-friend state decides.
     */
    public void loadFriendStatus(Friend friend) {
        //手机联系人
        MobileContactDao.getInstance().countContacts(friend.getUserId(), (idx) -> {
            if (idx > 0) {
                strangerLayout.setVisibility(GONE);
            } else {
                updateAddFriendState(friend.getStatus(), friend.getAddFriendStatus(), friend.getDecline(), friend.getDeclined(), friend.getIsDeleted());
            }
        });
    }

    public void bindGroup(GroupBean groupBean) {
        bindChat(groupBean);

        // A group whose getDel is not 0 loses the right button, input bar and call button; a valid
        // group can still lose the call button when enableCache is false.
        boolean ok = groupBean.getDel() == 0;
        rightTv.setVisibility(ok ? VISIBLE : View.GONE);
        chatInputView.setVisibility(ok ? VISIBLE : View.GONE);

        avCallTv.setVisibility(View.VISIBLE);

        if (!ok) {
            avCallTv.setVisibility(View.GONE);
        }
        if(!AppConfig.enableCache && !chat.isPrivate()){
            avCallTv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean performClick() {
        // Calls through for accessibility handling and always reports the click as handled.
        super.performClick();
        return true;
    }

    /**
     * Returns the title view so the caller can attach a listener in the same expression, as
     * bindClickListeners does.
     */
    public TextView setTitleText(String title) {
        TextView tvTitle = nameTv;
        tvTitle.setText(title);
        return tvTitle;
    }

    public void setTitleTips(String tips) {
        // An empty or null tip hides the line instead of leaving a blank row.
        tipsTv.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
        tipsTv.setText(tips);
    }

    public PullToRefreshLayout getPtrLayout() {
        return ptrLayout;
    }

    public ChatInputView getChatInputView() {
        return chatInputView;
    }

    public MessageList getMessageListView() {
        return messageList;
    }

    public ImageView getBackgroundView() {
        return backgroundIv;
    }

    /**
     * Height of the bottom layout saved on entering select mode and written back on leaving it.
     */
    int savedHeight = 0;

    /**
     * 设置多选模式
     * @param isSelectModel isSelectModel
     */
    public void setSelectMode(boolean isSelectModel) {
        // Entering select mode gives the bottom layout the select bar's height; leaving restores
        // the saved height and makes the bottom layout visible.
        if(isSelectModel) {
            cancelTv.setVisibility(VISIBLE);
            selectMsgLayout.setVisibility(VISIBLE);

            ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
            savedHeight = params.height;
            ViewGroup.LayoutParams params1 = selectMsgLayout.getLayoutParams();
            params.height = params1.height;
            bottomLayout.setLayoutParams(params);
        } else {
            cancelTv.setVisibility(GONE);
            selectMsgLayout.setVisibility(GONE);
            bottomLayout.setVisibility(VISIBLE);

            ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
            params.height = savedHeight;
            bottomLayout.setLayoutParams(params);
        }
    }

    public void hideAvInvite() {
        // Hides the call invite overlay only if it is currently visible.
        if (avInviteView.getVisibility() == View.VISIBLE) {
            avInviteView.setVisibility(View.GONE);
        }
    }

    /**
     * 转账选择弹窗
     */
    private void showTransferDialog(){
        // The cast needs this view to be inflated with an Activity context; the chosen method
        // index comes back through handleGiftChoice.
        new ChatTransferMethodDialog((Activity) getContext(), this, this::handleGiftChoice).show();
    }

    /**
     * 转账钱包方式处理
     */
    private void handleGiftChoice(int index) {
        // Index 0 is a wallet transfer. It needs wallet status 1 and a locally stored Friend, and
        // quietly returns if that friend is missing. Other indexes open the transfer screen.
        if(this.chat == null) return;

        if(index == 0){
            // This AppConfig is written out in full because the imported AppConfig is a different
            // class.
            if(com.belvelio.sasa.common.config.AppConfig.walletStatus != 1){
                showWalletActivateDialog();
                return;
            }

            Friend friend = FriendDao.getInstance().findFriend(chat.getTargetId());
            if(friend == null) return;

            PaymentNavigator.toTransferFriend(friend, 3,0);
        }else{
            // Any index other than 0 opens the transfer screen with the whole chat, without a
            // wallet check.
            RouteNavigator.toTransferFragmentFromChat(this.chat);
        }
    }

    /**
     * 钱包未开通侧提示
     */
    private void showWalletActivateDialog() {
        // OK goes to wallet activation; Cancel only closes the dialog.
        DialogHelper.showDialog(getContext(), 0, StringUtils2.getString(com.belvelio.sasa.common.R.string.chat_txt_activate_fendano_wallet), StringUtils2.getString(R.string.chat_txt_gift_hints_tip), StringUtils2.getString(R.string.chat_txt_gift_hints_continue), StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {

            @Override
            public void onOk() {
                RouteNavigator.toMainWalletActivated();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 释放资源
     */
    public void release(){
        if(recordView != null){
            recordView.release();
            recordView = null;
        }

        if(chatInputView != null){
            chatInputView.release();
            chatInputView = null;
        }

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 更新添加朋友状态
     */
    public void updateAddFriendState(int relation, int status, int decline, int declined, int isDeleted) {
        // The arguments are, in order, friend status, add-friend status, decline style, declined
        // flag and deleted flag, as bindFriend passes them. Any decline other than -1 replaces the
        // stored style.
        if (decline != -1) {
            declineStyle = decline;
        }

        // Relation 1 with an add-friend status other than 1 means no banner. Every other
        // combination clears pending delayed checks, then shows the banner without the
        // accept/decline row unless the account is deleted.
        if (relation == 1 && status != 1) {
            strangerLayout.setVisibility(GONE);
        } else {
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (isDeleted != 1) {
                strangerLayout.setVisibility(VISIBLE);
                addFriendLayout.setVisibility(GONE);
            }

            // The add-friend icon shows only for status 0 when the declined flag is not 1.
            if (status == 0 && declined != 1) {
                addFriendIv.setVisibility(VISIBLE);
            } else {
                addFriendIv.setVisibility(GONE);
            }
            friendDeclineTv.setVisibility(GONE);
            // Status 1 shows the accepted text and hides the banner after 5 s. Status 2, or
            // declined 1 with status other than 3, shows the waiting text. Status 3 shows the
            // inviting text with accept/decline buttons. Status 4 shows the declined text and
            // rechecks after 5 s. Anything else shows the generic tip with a styled decline
            // button.
            if (status == 1) {//接受申请
                strangerTv.setText(StringUtils2.format(R.string.add_friend_accepted_tips, new Object[]{chat.getTargetName()}));

                setAddFriendAcceptTips(status);

            } else if (status == 2 || (declined == 1 && status != 3)) {
                //待接受
                strangerTv.setText(StringUtils2.format(R.string.add_friend_waiting_tips, new Object[]{chat.getTargetName()}));
            } else if (status == 3) {
                //待处理
                strangerTv.setText(StringUtils2.format(R.string.add_friend_inviting_tips, new Object[]{chat.getTargetName()}));
                addFriendLayout.setVisibility(VISIBLE);
            } else if (status == 4) {
                //被拒绝
                strangerTv.setText(StringUtils2.format(R.string.add_friend_declined_inviting_tips, new Object[]{chat.getTargetName()}));

                setAddFriendAcceptTips(status);

            } else {
                strangerTv.setText(StringUtils2.getString(R.string.add_friend_tips));

                friendDeclineTv.setVisibility(VISIBLE);
                setAddFriendButtonStyle(friendDeclineTv, declineStyle);
            }

        }
    }

    /**
     * Style 1 gives the grey background with white text, and any other value gives the green one;
     * it reads colours through activity, so it needs bindActivity first.
     */
    public void setAddFriendButtonStyle(TextView childView, int style) {
        if (style == 1) {//灰色
            childView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_corner_40_gray_deep));
            childView.setTextColor(ContextCompat.getColor(activity, R.color.text_color_white));
        } else {//绿色
            childView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_corner_40_green_deep));
            childView.setTextColor(ContextCompat.getColor(activity, R.color.color_main));
        }
    }

    /**
     * Runs the action after 5000 ms. Status 1 hides the banner. Status 4 fetches the friend again
     * and sends the result back into updateAddFriendState, which schedules another check while the
     * status is still 4, so the banner is polled every 5 s until the status changes.
     */
    public void setAddFriendAcceptTips(int status) {
        if(handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(() -> {
            if (status == 1) {
                strangerLayout.setVisibility(GONE);
            } else if (status == 4) {
                FriendInfoManager.initHandlers().requestFriendById(chat.getTargetId(), new FriendCallback() {
                    @Override
                    public void onResult(Friend friend) {
                        // Stops here if release ran while the request was in flight.
                        if (handler == null) return;
                        updateAddFriendState(friend.getStatus(), friend.getAddFriendStatus(), friend.getDecline(), friend.getDeclined(), friend.getIsDeleted());
                    }
                });
            }
        }, 5000);
    }

    /**
     * Makes the call, right and title views unclickable and swaps the call and right icons for
     * grey versions; the title keeps its text.
     */
    public void disableTitleClicks() {
        avCallTv.setClickable(false);
        rightTv.setClickable(false);
        nameTv.setClickable(false);

        avCallTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chat_icon_creat_av_call_gray), null, null, null);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chat_icon_creat_group_gray), null, null, null);
    }
}
