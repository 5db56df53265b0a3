/*
 * Runs the conversation screen for one chat target, which onCreate reads from the intent extras
 * and hands to the view model, the title view and the message adapter before wiring any listeners.
 * Messages reach the list from the view model's first page, from older local pages fetched on
 * pull-down and tracked by oldestMsgId, and from LiveBus events that add, update or delete items
 * or trigger a full reload read straight from MessageDao. Outgoing content (text with mentions,
 * voice, gallery media, files, locations, cards, GIFs and work orders) is packed into a
 * MyMessageJson and passed to the matching view-model send method. Back presses first leave select
 * mode or close the input menu before leaving the screen.
 */
package com.belvelio.sasa.chat.business.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.lifecycle.LiveData;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupMembersActivity;
import com.belvelio.sasa.chat.bean.WorkListRecord;
import com.belvelio.sasa.chat.dialog.WorkOrderListDialog;
import com.belvelio.sasa.chat.dialog.redpack.RedPackOpenDialog;
import com.belvelio.sasa.chat.image.ChatImageLoader;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.giftcard.redEnvelopeBean;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.MessageSender;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.UriPathUtils;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.litepal.LitePal;

import sun.mappal.models.HybridLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation screen ("/chat/detail") of a private, group or customer-service chat: the
 * message list (newest at the bottom, older pages by pulling down), the input bar with its menu,
 * and the title bar (ChatView). Sending goes through ChatViewModel; new and updated messages
 * arrive on the LiveBus.
 */
public class ChatActivity extends AbsLifecycleActivity<ChatViewModel> {

    /**
     * Request codes matched in onActivityResult: capture returns a path, a duration and a size
     * pair, gallery returns Matisse paths, file returns a content Uri.
     */
    private static final int REQUEST_CAPTURE = 4097;
    private static final int REQUEST_GALLERY = 4098;
    private static final int REQUEST_FILE = 4099;

    public ChatView chatView;
    private IChat chat;
    private MsgListAdapter<MyMessage> adapter;
    /**
     * Id of the oldest message shown; queryLocalMessages gets it so the pull-down loads the page
     * before it, and it is null when the list is empty.
     */
    private String oldestMsgId;
    /**
     * Replaced each time showWorkOrders runs, so the work-order observers always address the
     * newest dialog.
     */
    private WorkOrderListDialog workOrderDialog;
    /**
     * The page reload() currently observes, kept so the next reload can remove its observers and
     * only one DAO page feeds the list.
     */
    private LiveData<List<MyMessage>> reloadPage;

    /**
     * The chat travels under "iChat", the first key chatFromIntent tries; from a context that is
     * not an activity, such as the application context, Android requires FLAG_ACTIVITY_NEW_TASK to
     * start an activity.
     */
    public static void start(Context context, IChat chat) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("iChat", chat);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * These three wrappers differ only in parameter type; all end in start().
     */
    public static void startWithFriend(Context context, Friend friend) {
        start(context, friend);
    }

    public static void startWithGroup(Context context, GroupBean group) {
        start(context, group);
    }

    public static void startWithChat(Context context, IChat chat) {
        start(context, chat);
    }

    /** Opens the chat the message belongs to. */
    public static void startWithMessage(Context context, MyMessage message) {
        IChat target = chatOf(message);
        if (target != null) {
            start(context, target);
        }
    }

    /**
     * Looks the id up in order: a stored friend, then a stored group, then a new Friend built from
     * the id and the message's target name, so an id present in both tables opens as the friend.
     */
    private static IChat chatOf(MyMessage message) {
        String targetId = message.getTargetId();
        Friend friend = FriendDao.getInstance().findFriend(targetId);
        if (friend != null) {
            return friend;
        }
        GroupBean group = GroupDao.getInstance().findGroup(targetId);
        if (group != null) {
            return group;
        }
        Friend stranger = new Friend();
        stranger.setUserId(targetId);
        stranger.setNickname(message.getTargetName());
        return stranger;
    }

    /** The chat from the extras of start() or of the "/chat/detail" route. */
    private IChat chatFromIntent(Intent intent) {
        // Keys are tried in this order and the first extra that is an IChat wins; an extra of
        // another type under a key is skipped, not treated as an error.
        for (String key : new String[]{"iChat", "friend", "group", "customerService"}) {
            Object extra = intent.getSerializableExtra(key);
            if (extra instanceof IChat) {
                return (IChat) extra;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = chatFromIntent(getIntent());
        // Without a chat nothing below can run, so the screen closes before the layout is
        // inflated; chatView and adapter then stay null.
        if (chat == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        chatView = findViewById(R.id.chatView);
        viewModel.setActivity(this);
        viewModel.setChat(chat);
        chatView.bindActivity(this, chat);

        // The adapter is bound to this chat and loads pictures through ChatImageLoader; each list
        // callback set below routes back into this activity.
        adapter = new MsgListAdapter<>(this, chat, new ChatImageLoader(this));
        chatView.getMessageListView().setAdapter(adapter);
        adapter.setOnMsgClickListener(this::onMessageClick);
        adapter.setOnMsgLongClickListener((view, message) -> showMessageMenu(message));
        adapter.setOnMsgEventListener(new MessageEvents());
        // The select bar shows how many messages are selected, updated on every selection change.
        adapter.setOnSelectChangedListener(count -> chatView.selectNumberTv.setText(String.valueOf(count)));
        // Pull-down asks for local messages older than oldestMsgId; the page comes back through
        // getLocalMessagesLiveData in observeChat, which also ends the refresh.
        chatView.getPtrLayout().setPtrHandler(frame -> viewModel.queryLocalMessages(chat.getTargetId(), oldestMsgId));
        // The select bar's forward button sends every selected message at once and then leaves
        // select mode (see forward).
        chatView.forwardIv.setOnClickListener(v -> forward(adapter.getSelectedMessages()));
        chatView.cancelTv.setOnClickListener(v -> setSelectMode(false));
        chatView.getChatInputView().setOnInputListener(new InputEvents());
        // A tap on this ChatView item requests red-envelope info; the answer returns through
        // getRedEnvelopeLiveData to openGiftCard.
        chatView.setOnItemClickListener(() -> viewModel.requestRedEnvelopeInfo());
        chatView.avCallTv.setOnClickListener(v -> startCall());

        // the view model's friend or group (its observers bind the title; read receipts need it)
        if (chat instanceof Friend) {
            viewModel.getFriendLiveData().setValue((Friend) chat);
        } else if (chat instanceof GroupBean) {
            viewModel.getGroupLiveData().setValue((GroupBean) chat);
        }
        observeChat();
        chatView.getChatInputView().getInputView().addTextChangedListener(new TypingWatcher());
        if (chat instanceof Friend) {
            // the friend's current settings (read receipts) and online state
            viewModel.refreshFriendInfo(chat.getTargetId());
            viewModel.refreshLastSeen();
        }
        // Target type 8 marks a customer-service chat; the same check guards the end-chat observer
        // in observeChat.
        if (chat.getTargetType() == 8) {
            // the help desk's chat settings (how long an unanswered chat waits before it ends)
            viewModel.loadCustomerServiceConfig();
        }
    }

    /** Tells the partner while I type: typing once the field has text, idle when it empties. */
    private class TypingWatcher implements TextWatcher {
        /**
         * Last state sent, false at start, so only a switch between empty and non-empty sends
         * anything.
         */
        private boolean typing;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // e.g. typing "h" sends state two once, further letters send nothing, and deleting the
            // last character sends state one.
            if (typing != s.length() > 0) {
                typing = s.length() > 0;
                if (typing) {
                    viewModel.sendPresenceStateTwo();
                } else {
                    viewModel.sendPresenceStateOne();
                }
            }
        }
    }

    /** The partner's typing state in the title, in place of their last seen while it lasts. */
    private void showInputState(String senderId, int label) {
        // States from other senders, such as another member of a group, are ignored; label 0 means
        // the partner stopped, so the last-seen text comes back.
        if (TextUtils.equals(senderId, chat.getTargetId())) {
            chatView.setTitleTips(label == 0 ? viewModel.getLastSeenLiveData().getValue() : getString(label));
        }
    }

    /** The title's call button: a voice or video call for a friend, the call member picker for a group. */
    private void startCall() {
        // Group calls skip the voice/video choice and open the member picker for this group with
        // empty lists.
        if (chat instanceof GroupBean) {
            RouteNavigator.toAvMemberListNewCall(4, new ArrayList<>(), new ArrayList<>(), null, chat.getTargetId());
            return;
        }
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.profile_ctrl_voice_call));
        options.add(getString(R.string.profile_ctrl_video_call));
        // Positions follow the order added above: 0 (voice) goes to openFriendProfile, 1 (video)
        // to openFriendChatPage, both with this chat as the friend.
        DialogHelper.showActionSheet(this, options, (items, position) -> {
            if (position == 0) {
                viewModel.openFriendProfile(this, (Friend) chat);
            } else {
                viewModel.openFriendChatPage(this, (Friend) chat);
            }
        });
    }

    /** The chat's messages and events, once onCreate knows the chat (observeViewModel runs before, from super.onCreate). */
    private void observeChat() {
        // The first page arrives newest first; showMessages replaces the whole list with it and
        // resets oldestMsgId.
        viewModel.loadMessages(chat.getTargetId()).observe(this, resource -> {
            if (resource != null && resource.getData() != null) {
                showMessages(resource.getData());
            }
        });
        // The refresh indicator stops on every answer, even an empty one; older messages are
        // appended at the end of the newest-first list.
        viewModel.getLocalMessagesLiveData().observe(this, older -> {
            chatView.getPtrLayout().refreshComplete();
            if (older != null && !older.isEmpty()) {
                adapter.addToEnd(older);
                // The page's last item is its oldest, so the next pull-down continues from it; an
                // empty page leaves oldestMsgId unchanged, so pulling again repeats the same
                // query.
                oldestMsgId = older.get(older.size() - 1).getMsgId();
            }
        });
        viewModel.getReplyLiveData().observe(this, message -> chatView.getChatInputView().setReplyMessage(message));
        // Message info opens the read-state screen for this chat and that message id.
        viewModel.getMessageInfoLiveData().observe(this, message -> RouteNavigator.toMessageState(chat.getTargetId(), message.getMsgId()));
        viewModel.getFriendLiveData().observe(this, friend -> chatView.bindFriend(friend, false));
        viewModel.getGroupLiveData().observe(this, group -> chatView.bindGroup(group));
        viewModel.getLastSeenLiveData().observe(this, tips -> chatView.setTitleTips(tips));
        viewModel.getRedEnvelopeLiveData().observe(this, this::openGiftCard);

        // Received, sent, updated, acked and gift-card messages all go through onMessageArrived,
        // which filters by chat and replaces any item with the same id.
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).observe(this, this::onMessageArrived);
        LiveBus.getInstance().with(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).observe(this, this::onMessageArrived);
        LiveBus.getInstance().with(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, MyMessage.class).observe(this, this::onMessageArrived);
        LiveBus.getInstance().with(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, MyMessage.class).observe(this, this::onMessageArrived);
        LiveBus.getInstance().with(LiveBusKey.CHAT_GIFT_CARD_RESULT, MyMessage.class).observe(this, this::onMessageArrived);
        // Downloads update only messages already listed, so a finished download for another chat
        // or an unloaded page adds nothing.
        LiveBus.getInstance().with(LiveBusKey.CHAT_DOWNLOAD_MESSAGE_SUCCESS_UPDATE_ITEM, MyMessage.class).observe(this, message -> {
            if (adapter.indexOf(message.getMsgId()) >= 0) {
                adapter.updateOrAddMessage(message);
            }
        });
        LiveBus.getInstance().with(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM, String.class).observe(this, msgId -> adapter.deleteById(msgId));
        // Recalls and read or receive state changes rebuild the list from the database rather than
        // patching one item.
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECALL, String.class).observe(this, msgId -> reload());
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_READ, Object.class).observe(this, state -> reload());
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECEIVE, Object.class).observe(this, state -> reload());
        // Typing, recording and stopped events share showInputState; the string resource chooses
        // the title text, 0 restoring last seen.
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_INPUT_STATE_INPUT_TEXT, String.class).observe(this, id -> showInputState(id, R.string.chat_txt_typing));
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_INPUT_STATE_INPUT_AUDIO, String.class).observe(this, id -> showInputState(id, R.string.chat_txt_recording_audio));
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_INPUT_STATE_OVER, String.class).observe(this, id -> showInputState(id, 0));
        // A chosen member's nickname is appended after the "@" the user typed; mentionsIn later
        // finds it by that text.
        LiveBus.getInstance().with(LiveBusKey.CHAT_AT_RESULT, GroupMemberBean.class).observe(this, this::insertMention);
        // what the menu's pickers hand back: a map point, a friend's card, my contact card, a GIF
        LiveBus.getInstance().with(LiveBusKey.CHAT_LOCATION_RESULT, Intent.class).observe(this, this::sendLocation);
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, Friend.class).observe(this, this::sendProfileCard);
        LiveBus.getInstance().with(LiveBusKey.CHAT_CONTACT_CARD_RESULT, MyMessageJson.class).observe(this, json -> viewModel.sendMessageType9(json));
        LiveBus.getInstance().with(LiveBusKey.CHAT_EMOTICON_GIF_RESULT, Media.class).observe(this, this::sendGif);
        // customer service: the "waiting for an agent" bar while my message is unanswered, my work orders (the menu's
        // "work order"), one of them sent into the chat
        LiveBus.getInstance().with(LiveBusKey.CUSTOMER_SERVICE_APPORTION, Boolean.class).observe(this, waiting -> chatView.setCustomerVisible(waiting));
        LiveBus.getInstance().with(LiveBusKey.CUSTOMER_SERVICE_REPORTER_LIST, Object.class).observe(this, ignored -> showWorkOrders());
        // the title's "End chat": the desk is told (status 4) and the chat closes
        LiveBus.getInstance().with(LiveBusKey.UPDATE_CUSTOMER_SERVICE_CHAT_STATUS, Integer.class).observe(this, status -> {
            if (chat.getTargetType() == 8) {
                CustomerServiceStatusManager.getInstance().clearStatus(chat.getTargetId());
                finish();
            }
        });
        // Orders go to the most recently opened dialog; before the first open they are dropped.
        viewModel.getWorkOrderLiveData().observe(this, orders -> {
            if (workOrderDialog != null) {
                workOrderDialog.bindOrders(orders);
            }
        });
        // The list closes first, then the chosen record goes to the view model to be sent into the
        // chat.
        LiveBus.getInstance().with(LiveBusKey.CUSTOMER_SERVICE_REPORTER_SEND, WorkListRecord.class).observe(this, record -> {
            workOrderDialog.dismiss();
            viewModel.sendWorkOrderMessage(record);
        });
        // History cleared in another chat is ignored; equals is called on the posted id, so it
        // must not be null.
        LiveBus.getInstance().with(LiveBusKey.CHAT_MESSAGE_CHAT_HISTORY_CLEAR_RESULT, String.class).observe(this, targetId -> {
            if (targetId.equals(chat.getTargetId())) {
                adapter.clear();
            }
        });
    }

    /** The work order list, its first page loaded, later pages as it is pulled up. */
    private void showWorkOrders() {
        // A new dialog is built each time; its pull-up listener passes true for the next page,
        // while the initial load passes false.
        workOrderDialog = new WorkOrderListDialog(this);
        workOrderDialog.setListener(layout -> viewModel.loadWorkOrders(true));
        workOrderDialog.show();
        viewModel.loadWorkOrders(false);
    }

    /** The point LocationActivity picked, with the map snapshot it saved (sent as the bubble's picture). */
    private void sendLocation(Intent data) {
        HybridLocation location = data.getParcelableExtra("location");
        String snapshot = data.getStringExtra("imgLoc");
        // Both the point and the snapshot path are needed; without either nothing is sent.
        if (location == null || TextUtils.isEmpty(snapshot)) {
            return;
        }
        MyMessageJson json = new MyMessageJson();
        json.setLatitude(location.getLatitude());
        json.setLongitude(location.getLongitude());
        json.setPoiName(location.getPoiName());
        json.setAddress(location.getAddress());
        json.setLocal_url(snapshot);
        // Name and size come from the snapshot file; a file that does not exist gives length 0.
        json.setName(new File(snapshot).getName());
        json.setSize(new File(snapshot).length());
        viewModel.sendMessageType6(json);
    }

    /** A friend picked in the contacts list ("/contacts/list" type 1), sent as their profile card. */
    private void sendProfileCard(Friend friend) {
        if (friend == null) {
            return;
        }
        MyMessageJson json = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_profile_card));
        // The card carries the name from getRemarkOrNickName, the friend's user id and the
        // friend's image as its head URL.
        json.setName(friend.getRemarkOrNickName());
        json.setUser_id(friend.getUserId());
        json.setHead_url(friend.getImage());
        viewModel.sendMessageType8(json);
    }

    /** The GIF picked in the Giphy dialog, sent by its address (fixed-width rendition). */
    private void sendGif(Media media) {
        // Each missing step (media, its image set, the fixed-width rendition) yields null and
        // sends nothing; so does an empty GIF URL.
        Image gif = media == null || media.getImages() == null ? null : media.getImages().getFixedWidth();
        if (gif == null || TextUtils.isEmpty(gif.getGifUrl())) {
            return;
        }
        MyMessageJson json = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_gif_emoticon));
        json.setImg_url(gif.getGifUrl());
        // The rendition's width and height travel with the URL so the bubble can be sized.
        json.setW(gif.getWidth());
        json.setH(gif.getHeight());
        viewModel.sendMessageType30(json);
    }

    /** The currencies the red-envelope service offers me: the gift-card screen sends one to this friend. */
    private void openGiftCard(redEnvelopeBean info) {
        // The friend is the chat itself, or for other chat types the stored friend with the target
        // id; with no such friend, or no currencies, only the error toast shows.
        Friend friend = chat instanceof Friend ? (Friend) chat : FriendDao.getInstance().findFriend(chat.getTargetId());
        if (info == null || info.getSupportedCurrencieList() == null || info.getSupportedCurrencieList().isEmpty() || friend == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            return;
        }
        // The supported currencies are copied into a new ArrayList for the route, passed with the
        // friend and this chat's target type.
        RouteNavigator.toGiftCard(friend, 0, chat.getTargetType(), new ArrayList<>(info.getSupportedCurrencieList()));
    }

    /**
     * Replaces the whole list with a newest-first page, records its last item as the oldest shown,
     * and scrolls to position 0, the newest message; an empty page sets oldestMsgId to null for
     * the next pull-down.
     */
    private void showMessages(List<MyMessage> newestFirst) {
        adapter.setMessages(newestFirst);
        oldestMsgId = newestFirst.isEmpty() ? null : newestFirst.get(newestFirst.size() - 1).getMsgId();
        chatView.getMessageListView().scrollToPosition(0);
    }

    /** Reads the newest page again (after a recall changed a stored message). */
    private void reload() {
        // Removing the previous page's observers keeps earlier reloads from overwriting the list;
        // e.g. three recall events in a row leave only the third query observed.
        if (reloadPage != null) {
            reloadPage.removeObservers(this);
        }
        LiveData<List<MyMessage>> page = MessageDao.getInstance().getChatMessages(chat.getTargetId());
        reloadPage = page;
        page.observe(this, list -> {
            if (list != null) {
                showMessages(list);
            }
        });
    }

    private void onMessageArrived(MyMessage message) {
        // Null events and messages whose target differs from this chat are ignored.
        if (message == null || !TextUtils.equals(message.getTargetId(), chat.getTargetId())) {
            return;
        }
        // a sent message acked by the server comes back under the server's id, its earlier id as clientMsgId
        if (message.isSend() && !TextUtils.isEmpty(message.getClientMsgId()) && !message.getClientMsgId().equals(message.getMsgId())) {
            // The local copy under the client id is removed so the acked message is not listed
            // twice; e.g. a message sent as c1 and acked as s9 deletes c1, then s9 is added.
            adapter.deleteById(message.getClientMsgId());
        }
        // Replaces the item with the same id or adds it, then jumps to the newest message at
        // position 0.
        adapter.updateOrAddMessage(message);
        chatView.getMessageListView().scrollToPosition(0);
        // Only incoming messages get a read receipt, sent as soon as they reach this open screen.
        if (!message.isSend()) {
            viewModel.sendReadReceipt(message);
        }
    }

    private void insertMention(GroupMemberBean member) {
        if (member == null) {
            return;
        }
        // The name and a space go at the end of the text, wherever the cursor is.
        chatView.getChatInputView().getInputView().getText().append(member.getNickName()).append(' ');
    }

    private void onMessageClick(MyMessage message) {
        // Handled types: 2 image and 4 video, 5 file, 6 location, 8, 9 and 16 cards, 19 and 143
        // red envelopes; any other type does nothing on tap.
        switch (message.getType()) {
            case 2:
            case 4: {
                List<MyMessage> media = new ArrayList<>();
                List<MyMessage> all = adapter.getMessageList();
                // Walks the newest-first list from end to start, so the viewer gets images and
                // videos oldest first; the index passed is the tapped message's place in that
                // list.
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).getType() == 2 || all.get(i).getType() == 4) {
                        media.add(all.get(i));
                    }
                }
                PhotoViewActivity.startWithChat(this, media, media.indexOf(message), chat.getTargetType(), chat.getTargetId(), true);
                break;
            }
            case 5:
                // a file already on the phone opens in another app (IntermediaryActivity); else it is downloaded
                if (FileUtils2.fileExists(message.getMsgJson().getLocal_url())) {
                    IntermediaryActivity.start(this, message);
                } else {
                    viewModel.downloadMessageFile(message);
                }
                break;
            case 6:
                LocationActivity.startViewer(this, message);
                break;
            case 8:
            case 9:
                // the card's owner, looked up first: a deleted account opens nothing
                viewModel.queryFriendInfo(message.getMsgJson().getUser_id(), message.getType(), message);
                break;
            case 16:
                // Type 16 keeps its user id under getUserId rather than getUser_id.
                viewModel.queryFriendInfo(message.getMsgJson().getUserId(), message.getType(), message);
                break;
            case 19:
            case 143:
                // My own envelope asks the view model for its status; a received one with pay
                // state 1 goes to toGetRedEnvelope, any other state shows RedPackOpenDialog.
                if (message.isSend()) {
                    viewModel.queryRedEnvelopeStatus(this, message);
                } else if (message.getMsgJson().getPayState() == 1) {
                    RouteNavigator.toGetRedEnvelope(message);
                } else {
                    RedPackOpenDialog.showRedPackOpenDialog(this, message.getMsgJson(), message);
                }
                break;
            default:
                break;
        }
    }

    private void showMessageMenu(MyMessage message) {
        // In select mode a long press opens no menu.
        if (adapter.isSelectMode()) {
            return;
        }
        List<String> options = viewModel.buildMenuOptions(message);
        if (options.isEmpty()) {
            return;
        }
        DialogHelper.showActionSheet(this, new ArrayList<>(options), (items, position) -> {
            // Forward is recognised by its label text, so it must come from the same string
            // resource the view model uses; every other option is handled by the view model by
            // position.
            if (StringUtils2.getString(R.string.common_ctrl_forward).equals(options.get(position))) {
                // select mode, this message selected: more may be picked before the select bar's forward
                setSelectMode(true);
                adapter.selectMessage(message.getMsgId());
            } else {
                viewModel.handleMenuAction(message, options, position);
            }
        });
    }

    private void forward(List<MyMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        // All selected messages go to the recent-chat picker in one TransferMessageData, and
        // select mode ends right after the route starts.
        RouteNavigator.toRecentSelectMultiple(new TransferMessageData(messages));
        setSelectMode(false);
    }

    /**
     * Adapter and ChatView switch together so the list's selection state and the select bar agree.
     */
    private void setSelectMode(boolean selectMode) {
        adapter.setSelectMode(selectMode);
        chatView.setSelectMode(selectMode);
    }

    /**
     * Closes what is open on top of the chat (select mode, the menu panel). Returns false when
     * nothing was open, so the caller may leave the screen.
     */
    public boolean handleBackPressed() {
        // Select mode is checked before the menu, so with both open the first back leaves select
        // mode and the second closes the menu; the null checks cover a screen closed early in
        // onCreate.
        if (adapter != null && adapter.isSelectMode()) {
            setSelectMode(false);
            return true;
        }
        ChatInputView input = chatView == null ? null : chatView.getChatInputView();
        if (input != null && input.isMenuShowing()) {
            input.dismissMenuLayout();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data send nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            // The capture result carries the file path, a duration (above 0 marks a video) and an
            // optional width/height pair.
            String path = data.getStringExtra("url");
            long time = data.getLongExtra("time", 0);
            int[] wh = data.getIntArrayExtra("wh");
            if (!TextUtils.isEmpty(path)) {
                sendMedia(path, time > 0, wh);
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // Each picked path becomes its own message, video or image decided by extension.
            for (String path : Matisse.obtainPathResult(data)) {
                sendMedia(path, isVideo(path), null);
            }
        } else if (requestCode == REQUEST_FILE) {
            sendFile(data.getData());
        }
    }

    private static boolean isVideo(String path) {
        // Extension check only, ignoring case: "CLIP.MOV" is a video, while "clip.webm" is sent as
        // an image.
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov") || lower.endsWith(".mkv");
    }

    private void sendMedia(String path, boolean video, int[] wh) {
        MyMessageJson json = new MyMessageJson();
        json.setLocal_url(path);
        json.setName(new File(path).getName());
        json.setSize(new File(path).length());
        // Dimensions are used only when exactly two values came back; gallery picks pass null and
        // send none.
        if (wh != null && wh.length == 2) {
            json.setW(wh[0]);
            json.setH(wh[1]);
        }
        // Videos go out as type 4, everything else as type 2.
        if (video) {
            viewModel.sendMessageType4(json);
        } else {
            viewModel.sendMessageType2(json);
        }
    }

    private void sendFile(Uri uri) {
        if (uri == null) {
            return;
        }
        // The Uri's file path is needed to send; the content resolver supplies the display name
        // and size, which take precedence over the file's own when present.
        String path = UriPathUtils.getPath(this, uri);
        String name = null;
        long size = -1;
        // A failing or empty query is ignored and leaves name null and size -1, so both fall back
        // to the file.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                size = sizeIndex >= 0 ? cursor.getLong(sizeIndex) : -1;
            }
        } catch (Exception ignored) {
        }
        // Without a resolvable path nothing is sent, even when the query found a name.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        MyMessageJson json = new MyMessageJson();
        json.setLocal_url(path);
        json.setName(name != null ? name : file.getName());
        // e.g. a provider reporting size 2048 sends 2048, while size -1 falls back to
        // file.length().
        json.setSize(size >= 0 ? size : file.length());
        viewModel.sendMessageType5(json);
    }

    @Override
    protected void onDestroy() {
        // chatView is null when onCreate finished before inflating, as it does without a chat.
        if (chatView != null) {
            chatView.release();
        }
        super.onDestroy();
    }

    /** What the input bar sends. */
    private class InputEvents implements ChatInputView.OnInputListener {
        @Override
        public boolean onSendTextMessage(CharSequence input) {
            // Text that names at least one group member after an "@" is sent as an @ message with
            // those parts; otherwise it goes as plain text.
            String text = input.toString();
            List<MyMessageJson.AtPart> mentions = mentionsIn(text);
            if (mentions.isEmpty()) {
                viewModel.sendTextMessage(text);
            } else {
                viewModel.sendAtMessage(text, mentions);
            }
            return true;
        }

        @Override
        public void onSendVoice(String voiceFilePath, int seconds) {
            MyMessageJson json = new MyMessageJson();
            // A voice message carries the recorded file's path and its length in seconds.
            json.setLocal_url(voiceFilePath);
            json.setSec(seconds);
            viewModel.sendMessageType3(json);
        }

        @Override
        public void onBuiltInMenuClick(String key) {
            // Only the gallery key is handled here: up to nine items of any media type, returned
            // to onActivityResult under REQUEST_GALLERY.
            if ("gallery".equals(key)) {
                Matisse.from(ChatActivity.this).choose(MimeType.ofAll()).maxSelectable(9).forResult(REQUEST_GALLERY);
            }
        }

        @Override
        public void onAtTyped() {
            // Typing "@" opens GroupMembersActivity for this chat with its name and image;
            // observeChat reads the chosen member from CHAT_AT_RESULT.
            GroupMembersActivity.start(ChatActivity.this, chat.getTargetId(), chat.getTargetName(), 0, null, chat.getTargetImage(), 1);
        }
    }

    /** Group members mentioned in the text as "@name". */
    private List<MyMessageJson.AtPart> mentionsIn(String text) {
        List<MyMessageJson.AtPart> parts = new ArrayList<>();
        // Only group chats (target type 2) whose text contains "@" look members up; all others get
        // an empty list and send plain text.
        if (chat.getTargetType() != 2 || !text.contains("@")) {
            return parts;
        }
        // Reads this group's members stored through LitePal and matches "@" plus each non-empty
        // nickname anywhere in the text; e.g. "hi @Anna" with members Ann and Anna yields both,
        // since "@Ann" is contained in it.
        for (GroupMemberBean member : LitePal.where("groupId=?", chat.getTargetId()).find(GroupMemberBean.class)) {
            if (!TextUtils.isEmpty(member.getNickName()) && text.contains("@" + member.getNickName())) {
                parts.add(new MyMessageJson.AtPart(member.getUserId(), member.getNickName()));
            }
        }
        return parts;
    }

    /** Clicks on avatars, resend buttons and read states. */
    private class MessageEvents implements MsgListAdapter.OnMsgEventListener<MyMessage> {
        @Override
        public void onAvatarClick(MyMessage message) {
            // Tapping an avatar opens the sender's profile, whichever side sent the message.
            V2UserProfileActivity.start(ChatActivity.this, message.getFromUserId());
        }

        @Override
        public void onLikeClick(MyMessage message) {
        }

        @Override
        public void onLikeCountClick(MyMessage message) {
        }

        @Override
        public void onStatusViewClick(MyMessage message) {
            // On resend, displayable types 2 to 6, which carry a local file, go through the upload
            // path; others are sent again as they are.
            if (MessageTypes.isDisplayable(message.getType()) && message.getType() >= 2 && message.getType() <= 6) {
                MessageSender.sendWithUpload(message);
            } else {
                MessageSender.send(message);
            }
        }

        @Override
        public void onMsgStatueClick(MyMessage message) {
            // Read states open only in group chats; elsewhere the tap does nothing.
            if (chat.getTargetType() == 2) {
                RouteNavigator.toMessageState(chat.getTargetId(), message.getMsgId());
            }
        }

        @Override
        public void OnReplyMsgClick(MyMessage message) {
        }
    }
}
