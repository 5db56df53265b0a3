/*
 * Backs the reversed message list with a list of Wrapper rows, each pairing a message with its
 * selection flag. kindOf maps a message type to a row kind, and the view type packs that kind with
 * the sent flag, so onCreateViewHolder can pick the layout pair from LAYOUTS and the holder class
 * from createHolder. On every bind the adapter copies its shared state, its listeners and the
 * row's selection into the holder's fields before calling onBind, so holders read all of it from
 * there. Single-row changes send matching item notices, while bulk replacement, clearing and
 * select mode changes rebind everything, and each selection change reports the selected count to
 * the OnSelectChangedListener.
 */
package cn.jiguang.imui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.ViewHolder;
import cn.jiguang.imui.messages.viewholder.BaseMessageViewHolder;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.db.model.IMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter of the chat's MessageList. Items are kept newest first (position 0 is the newest
 * message, drawn at the bottom of the reversed list). Each message type has a row kind with a
 * received and a sent layout; the holder classes are those of MessageDefaultViewHolder.
 * In select mode every row shows a check box and taps toggle the row's selection.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {

    /** Implemented by every row holder. */
    public interface DefaultMessageViewHolder {
        /**
         * Called once per holder right after it is created, with the adapter's single shared
         * style.
         */
        void applyStyle(MessageListStyle style);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        /**
         * Handed to each BaseMessageViewHolder on bind; the adapter itself never calls it, and
         * neither does it call the other row listeners.
         */
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    /** Clicks on the parts of a row other than its body. */
    public interface OnMsgEventListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);

        void onLikeClick(MESSAGE message);

        void onLikeCountClick(MESSAGE message);

        /** The resend button of a failed message. */
        void onStatusViewClick(MESSAGE message);

        /** The time and read-state line of a sent message. */
        void onMsgStatueClick(MESSAGE message);

        /** The quoted message of a reply. */
        void OnReplyMsgClick(MESSAGE message);
    }

    /** Called when the selection changes in select mode, with the number of selected rows. */
    public interface OnSelectChangedListener {
        /**
         * Also called with 0 when select mode is left, because leaving clears every flag.
         */
        void onSelectChanged(int selectedCount);
    }

    /** One row: the message and whether it is selected. */
    public static class Wrapper<DATA> {
        /**
         * Swapped in place by updateOrAddMessage, so the row's selection flag survives an update.
         */
        public DATA item;
        /**
         * New Wrappers start unselected, and setSelectMode(false) resets the flag on every row.
         */
        public boolean isSelected;

        public Wrapper(DATA item) {
            this.item = item;
        }
    }

    // Row kinds, not message types: each value is a row index into LAYOUTS and a case in
    // createHolder, so all three must stay in step, and kindOf maps message types onto them.
    private static final int KIND_EVENT = 0;
    private static final int KIND_TEXT = 1;
    private static final int KIND_VOICE = 2;
    private static final int KIND_PHOTO = 3;
    private static final int KIND_GIF = 4;
    private static final int KIND_VIDEO = 5;
    private static final int KIND_FILE = 6;
    private static final int KIND_LOCATION = 7;
    private static final int KIND_TRANSFER = 8;
    private static final int KIND_WORK_ORDER = 9;
    private static final int KIND_PROFILE_CARD = 10;
    private static final int KIND_USER_CARD = 11;
    private static final int KIND_MOMENT = 12;
    private static final int KIND_GIFT = 13;
    private static final int KIND_GIFT_RESULT = 14;
    private static final int KIND_VIDEO_CALL = 15;
    private static final int KIND_WALLET_BILL = 16;
    private static final int KIND_WALLET_INVITE = 17;
    private static final int KIND_PAY_BILL = 18;
    private static final int KIND_PAY_KYC = 19;
    private static final int KIND_PAY_AIRTIME = 20;
    private static final int KIND_PAY_INIT_PIN = 21;
    private static final int KIND_RED_ENVELOPE = 22;
    private static final int KIND_SEND_GIFT_CARD = 23;
    private static final int KIND_RECEIVE_GIFT_CARD = 24;
    private static final int KIND_GIFT_TAKE_TIP = 25;
    private static final int KIND_BUNDLE_TIP = 26;

    // Row index is the kind; column 0 is the received layout and column 1 the sent one. The 27
    // rows cover kinds 0 to 26, giving view types 0 to 53.
    private static final int[][] LAYOUTS = {
            {R.layout.item_msg_event_receive, R.layout.item_msg_event_send},
            {R.layout.item_msg_text_receive, R.layout.item_msg_text_send},
            {R.layout.item_msg_voice_receive, R.layout.item_msg_voice_send},
            {R.layout.item_msg_photo_receive, R.layout.item_msg_photo_send},
            {R.layout.item_msg_gif_receive, R.layout.item_msg_gif_send},
            {R.layout.item_msg_video_receive, R.layout.item_msg_video_send},
            {R.layout.item_msg_file_receive, R.layout.item_msg_file_send},
            {R.layout.item_msg_location_receive, R.layout.item_msg_location_send},
            {R.layout.item_msg_transfer_receive, R.layout.item_msg_transfer_send},
            {R.layout.item_msg_work_order_receive, R.layout.item_msg_work_order_send},
            {R.layout.item_msg_profile_card_receive, R.layout.item_msg_profile_card_send},
            {R.layout.item_msg_user_card_receive, R.layout.item_msg_user_card_send},
            {R.layout.item_msg_moment_receive, R.layout.item_msg_moment_send},
            {R.layout.item_msg_gift_receive, R.layout.item_msg_gift_send},
            {R.layout.item_msg_gift_result_receive, R.layout.item_msg_gift_result_send},
            {R.layout.item_msg_video_call_receive, R.layout.item_msg_video_call_send},
            {R.layout.item_msg_wallet_bill_receive, R.layout.item_msg_wallet_bill_send},
            {R.layout.item_msg_wallet_invite_receive, R.layout.item_msg_wallet_invite_send},
            {R.layout.item_msg_pay_bill_receive, R.layout.item_msg_pay_bill_send},
            {R.layout.item_msg_pay_kyc_receive, R.layout.item_msg_pay_kyc_send},
            {R.layout.item_msg_pay_airtime_receive, R.layout.item_msg_pay_airtime_send},
            {R.layout.item_msg_pay_init_pin_receive, R.layout.item_msg_pay_init_pin_send},
            {R.layout.item_msg_red_envelope_receive, R.layout.item_msg_red_envelope_send},
            {R.layout.item_msg_send_gift_card_receive, R.layout.item_msg_send_gift_card_send},
            {R.layout.item_msg_receive_gift_card_receive, R.layout.item_msg_receive_gift_card_send},
            {R.layout.item_msg_gift_take_tip_receive, R.layout.item_msg_gift_take_tip_send},
            {R.layout.item_msg_bundle_tip_receive, R.layout.item_msg_bundle_tip_send}
    };

    private final Context mContext;
    private final IChat mChatInfo;
    private final ImageLoader mImageLoader;
    private final MessageListStyle mStyle = new MessageListStyle();
    // Newest first, so index 0 is the latest message; holders get this same list object through
    // mData on bind.
    private final List<Wrapper> mItems = new ArrayList<>();
    // One cache shared by every holder through mUserInfoCache4Adapter; this class only hands it
    // out and never fills it.
    private final LinkedHashMap<String, Friend> mUserInfoCache = new LinkedHashMap<>();

    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    private OnMsgEventListener<MESSAGE> mMsgEventListener;
    private OnSelectChangedListener mSelectChangedListener;
    private boolean mSelectMode;
    // Reaches holders only when they bind; setScrolling triggers no rebind, so rows already on
    // screen keep the old value.
    private boolean mScrolling;

    public MsgListAdapter(Context context, IChat chatInfo, ImageLoader imageLoader) {
        this.mContext = context;
        this.mChatInfo = chatInfo;
        this.mImageLoader = imageLoader;
    }

    /** Row kind of a message type. */
    static int kindOf(int type) {
        // Several types can share a kind: 1, 14 and 15 all use text rows, and 200, 201 and 204 to
        // 209 use wallet bill rows. A new type needs a case here, or it falls to the default
        // branch.
        switch (type) {
            case 1:
            case 14:
            case 15:
                return KIND_TEXT;
            case 2:
                return KIND_PHOTO;
            case 3:
                return KIND_VOICE;
            case 4:
                return KIND_VIDEO;
            case 5:
                return KIND_FILE;
            case 6:
                return KIND_LOCATION;
            case 7:
                return KIND_TRANSFER;
            case 8:
                return KIND_PROFILE_CARD;
            case 9:
                return KIND_USER_CARD;
            case 11:
            case 12:
                return KIND_VIDEO_CALL;
            case 16:
                return KIND_MOMENT;
            case 17:
                return KIND_GIFT;
            case 18:
                return KIND_GIFT_RESULT;
            case 19:
                return KIND_RECEIVE_GIFT_CARD;
            case 20:
                return KIND_GIFT_TAKE_TIP;
            case 21:
                return KIND_WORK_ORDER;
            case 30:
                return KIND_GIF;
            case 143:
                return KIND_SEND_GIFT_CARD;
            case 202:
            case 203:
                return KIND_WALLET_INVITE;
            case 200:
            case 201:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
                return KIND_WALLET_BILL;
            case 210:
                return KIND_PAY_AIRTIME;
            case 211:
                return KIND_PAY_INIT_PIN;
            case 212:
                return KIND_BUNDLE_TIP;
            case 300:
            case 301:
            case 303:
                return KIND_PAY_BILL;
            case 304:
                return KIND_PAY_KYC;
            case 305:
                return KIND_RED_ENVELOPE;
            default:
                // Unlisted types are checked against the range 190 to 199, which uses video call
                // rows: kindOf(195) gives KIND_VIDEO_CALL, while kindOf(999) or kindOf(0) gives
                // KIND_EVENT.
                if (type >= 190 && type <= 199) {
                    return KIND_VIDEO_CALL;
                }
                return KIND_EVENT;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The raw Wrapper needs a cast, so every row must hold an IMessage.
        IMessage message = (IMessage) mItems.get(position).item;
        // Packs kind and direction into one int: a sent photo (type 2, KIND_PHOTO 3) gives 3 * 2 +
        // 1 = 7, and a received one gives 6.
        return kindOf(message.getType()) * 2 + (message.isSend() ? 1 : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unpacks getItemViewType: 7 / 2 = 3 picks the photo row of LAYOUTS, and 7 % 2 = 1 picks
        // its sent layout.
        int kind = viewType / 2;
        boolean isSender = viewType % 2 == 1;
        // With attachToRoot false the parent only supplies layout params, and RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[kind][isSender ? 1 : 0], parent, false);
        ViewHolder holder = createHolder(kind, v, isSender);
        ((DefaultMessageViewHolder) holder).applyStyle(mStyle);
        return holder;
    }

    // One holder class per kind from MessageDefaultViewHolder; each gets isSender, which matches
    // the layout variant inflated for it.
    private ViewHolder createHolder(int kind, View v, boolean isSender) {
        switch (kind) {
            case KIND_EVENT:
                return new MessageDefaultViewHolder.DefaultEventMsgViewHolder(v, isSender);
            case KIND_TEXT:
                return new MessageDefaultViewHolder.DefaultTxtViewHolder(v, isSender);
            case KIND_VOICE:
                return new MessageDefaultViewHolder.DefaultVoiceViewHolder(v, isSender);
            case KIND_PHOTO:
                return new MessageDefaultViewHolder.DefaultPhotoViewHolder(v, isSender);
            case KIND_GIF:
                return new MessageDefaultViewHolder.DefaultGifViewHolder(v, isSender);
            case KIND_VIDEO:
                return new MessageDefaultViewHolder.DefaultVideoViewHolder(v, isSender);
            case KIND_FILE:
                return new MessageDefaultViewHolder.DefaultFileViewHolder(v, isSender);
            case KIND_LOCATION:
                return new MessageDefaultViewHolder.DefaultLocationViewHolder(v, isSender);
            case KIND_TRANSFER:
                return new MessageDefaultViewHolder.DefaultTransferViewHolder(v, isSender);
            case KIND_WORK_ORDER:
                return new MessageDefaultViewHolder.DefaultWorkOrderViewHolder(v, isSender);
            case KIND_PROFILE_CARD:
                return new MessageDefaultViewHolder.DefaultProfileCardViewHolder(v, isSender);
            case KIND_USER_CARD:
                return new MessageDefaultViewHolder.DefaultUserCardViewHolder(v, isSender);
            case KIND_MOMENT:
                return new MessageDefaultViewHolder.DefaultMomentViewHolder(v, isSender);
            case KIND_GIFT:
                return new MessageDefaultViewHolder.DefaultGiftViewHolder(v, isSender);
            case KIND_GIFT_RESULT:
                return new MessageDefaultViewHolder.DefaultGiftResultViewHolder(v, isSender);
            case KIND_VIDEO_CALL:
                return new MessageDefaultViewHolder.DefaultVideoCallViewHolder(v, isSender);
            case KIND_WALLET_BILL:
                return new MessageDefaultViewHolder.DefaultWalletBillViewHolder(v, isSender);
            case KIND_WALLET_INVITE:
                return new MessageDefaultViewHolder.DefaultWalletInviteViewHolder(v, isSender);
            case KIND_PAY_BILL:
                return new MessageDefaultViewHolder.DefaultPayBillViewHolder(v, isSender);
            case KIND_PAY_KYC:
                return new MessageDefaultViewHolder.DefaultPayKycViewHolder(v, isSender);
            case KIND_PAY_AIRTIME:
                return new MessageDefaultViewHolder.DefaultPayAirtimeCreditViewHolder(v, isSender);
            case KIND_PAY_INIT_PIN:
                return new MessageDefaultViewHolder.DefaultPayInitPinViewHolder(v, isSender);
            case KIND_RED_ENVELOPE:
                return new MessageDefaultViewHolder.DefaultRedEnvelopePushViewHolder(v, isSender);
            case KIND_SEND_GIFT_CARD:
                return new MessageDefaultViewHolder.DefaultSendGiftCardViewHolder(v, isSender);
            case KIND_RECEIVE_GIFT_CARD:
                return new MessageDefaultViewHolder.DefaultReceiveGiftCardViewHolder(v, isSender);
            case KIND_GIFT_TAKE_TIP:
                return new MessageDefaultViewHolder.DefaultGiftTakeTipViewHolder(v, isSender);
            case KIND_BUNDLE_TIP:
                return new MessageDefaultViewHolder.DefaultBundleTipViewHolder(v, isSender);
            default:
                return new MessageDefaultViewHolder.DefaultEventMsgViewHolder(v, isSender);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Wrapper wrapper = mItems.get(position);
        // Holders are reused across positions, modes and selections, so this state is rewritten on
        // every bind; holders that don't extend BaseMessageViewHolder get only onBind.
        if (holder instanceof BaseMessageViewHolder) {
            BaseMessageViewHolder h = (BaseMessageViewHolder) holder;
            h.mContext = mContext;
            h.mChatInfo = mChatInfo;
            h.mData = mItems;
            h.msgListAdapter = this;
            h.mUserInfoCache4Adapter = mUserInfoCache;
            h.mPosition = position;
            h.mScroll = mScrolling;
            h.mIsSelectedMode = mSelectMode;
            h.mIsSelected = wrapper.isSelected;
            h.mImageLoader = mImageLoader;
            h.mDensity = mContext.getResources().getDisplayMetrics().density;
            h.mMsgClickListener = mMsgClickListener;
            h.mMsgLongClickListener = mMsgLongClickListener;
            h.mMsgEventClickListener = mMsgEventListener;
        }
        holder.onBind(wrapper.item);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Forwards recycling to the holder's own hook, after the base class step.
        holder.onViewRecycled1(holder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        this.mMsgClickListener = listener;
    }

    public void setOnMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        this.mMsgLongClickListener = listener;
    }

    public void setOnMsgEventListener(OnMsgEventListener<MESSAGE> listener) {
        this.mMsgEventListener = listener;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.mSelectChangedListener = listener;
    }

    /** While the list flings, rows skip automatic downloads. */
    public void setScrolling(boolean scrolling) {
        this.mScrolling = scrolling;
    }

    /** Adds a new message at the bottom of the chat (position 0). */
    public void addToStart(MESSAGE message) {
        // Always inserts, even when a row with the same id exists; updateOrAddMessage avoids that
        // duplicate.
        mItems.add(0, new Wrapper<>(message));
        notifyItemInserted(0);
    }

    /** Adds older messages (newest first) at the top of the chat. */
    public void addToEnd(List<MESSAGE> messages) {
        // Older messages go after the existing rows: with 20 rows and 10 older messages, rows 20
        // to 29 are announced as inserted, and an empty list announces none.
        int start = mItems.size();
        for (MESSAGE m : messages) {
            mItems.add(new Wrapper<>(m));
        }
        notifyItemRangeInserted(start, messages.size());
    }

    /** Replaces all rows; messages newest first. */
    public void setMessages(List<MESSAGE> messages) {
        // New Wrappers mean every selection flag is lost, and the whole list rebinds.
        mItems.clear();
        for (MESSAGE m : messages) {
            mItems.add(new Wrapper<>(m));
        }
        notifyDataSetChanged();
    }

    /** Position of the message with this id, or -1. */
    public int indexOf(String msgId) {
        for (int i = 0; i < mItems.size(); i++) {
            IMessage m = (IMessage) mItems.get(i).item;
            // A linear scan that returns the first match; a null id never matches, so it gives -1.
            if (msgId != null && msgId.equals(m.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    /** Replaces the row of the message with the same id; adds it at the bottom if absent. */
    public void updateOrAddMessage(MESSAGE message) {
        int index = indexOf(message.getMsgId());
        if (index < 0) {
            addToStart(message);
        } else {
            // Only the message inside the existing Wrapper is swapped, so the row's selection is
            // kept.
            mItems.get(index).item = message;
            notifyItemChanged(index);
        }
    }

    public void deleteById(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            // Only the first row with that id is removed.
            mItems.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /** The messages, newest first. */
    public List<MESSAGE> getMessageList() {
        // A new list on every call, newest first; changing it does not change the adapter.
        List<MESSAGE> list = new ArrayList<>();
        for (Wrapper w : mItems) {
            list.add((MESSAGE) w.item);
        }
        return list;
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /** Enters or leaves select mode; leaving clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Entering select mode keeps any existing flags; only leaving it resets them.
        mSelectMode = selectMode;
        if (!selectMode) {
            for (Wrapper w : mItems) {
                w.isSelected = false;
            }
        }
        // A full rebind is needed because each holder reads mIsSelectedMode only when it is bound.
        notifyDataSetChanged();
        notifySelectChanged();
    }

    /** Toggles the selection of one row (select mode). */
    public void setMsgSelectMode(Wrapper wrapper) {
        wrapper.isSelected = !wrapper.isSelected;
        // indexOf compares Wrappers by identity, since Wrapper doesn't override equals, so only a
        // row of this adapter gets refreshed; the listener is told in either case.
        int index = mItems.indexOf(wrapper);
        if (index >= 0) {
            notifyItemChanged(index);
        }
        notifySelectChanged();
    }

    /** Selects the row of the message with this id (select mode). */
    public void selectMessage(String msgId) {
        int index = indexOf(msgId);
        // Only selects: a row that is already selected is left as it is, where setMsgSelectMode
        // would unselect it.
        if (index >= 0 && !mItems.get(index).isSelected) {
            setMsgSelectMode(mItems.get(index));
        }
    }

    /** The selected messages, oldest first (the order they were sent in). */
    public List<MESSAGE> getSelectedMessages() {
        List<MESSAGE> list = new ArrayList<>();
        // Walking from the last index (oldest) down to 0 (newest) gives oldest first: rows [C, B,
        // A] with A and C selected return [A, C].
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).isSelected) {
                list.add((MESSAGE) mItems.get(i).item);
            }
        }
        return list;
    }

    private void notifySelectChanged() {
        if (mSelectChangedListener != null) {
            // Counting builds the full selected list, so each notice walks every row.
            mSelectChangedListener.onSelectChanged(getSelectedMessages().size());
        }
    }
}
