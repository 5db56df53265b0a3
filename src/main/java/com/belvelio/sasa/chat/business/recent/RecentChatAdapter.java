/*
 * Drives a RecyclerView that shows four kinds of rows from one mixed list. RecentChat items are
 * conversations, RecentTopModel is a header with search and connection banners, RecentBottomModel
 * is an invite footer, and SmaatoAd is a native-ad slot. Row taps and swipe-menu actions all go to
 * one OnItemChildClickListener, which tells them apart by the clicked view. The update and move
 * methods edit the caller's list in place and reorder a chat to the top of its pinned or unpinned
 * region. They treat index 0 as a leading row and count ad rows before the chats.
 */
package com.belvelio.sasa.chat.business.recent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.inavite.InviteActivity;
import com.belvelio.sasa.chat.business.search.GlobalSearchIndexActivity;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.friend.GroupResultCallback;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.connection.ConnectionManager;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.nativead.NativeAd;
import com.smaato.soma.ReceivedBannerInterface;

import java.io.Serializable;
import java.util.List;

public class RecentChatAdapter extends RecyclerView.Adapter {

    /**
     * Used as the inflater context, the context for starting activities, the dialog host and the
     * NativeAd context.
     */
    private Activity activity;
    /**
     * Holds the caller's list reference, not a copy, so changes made here and by the caller share
     * state. Element classes decide the row type.
     */
    private List items;
    /**
     * Optional; every dispatch site checks it for null, so actions are simply dropped when it is
     * unset.
     */
    private OnItemChildClickListener itemChildClickListener;

    public RecentChatAdapter(List items, Activity activity) {

        this.items = items;
        this.activity = activity;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    /**
     * Maps element class to view types 0 to 3. Any other class gets 4, for which
     * onCreateViewHolder has no case and returns null.
     */
    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if (o instanceof RecentChat) {
            return 0;
        } else if (o instanceof RecentTopModel) {
            return 1;
        } else if (o instanceof RecentBottomModel) {
            return 2;
        } else if (o instanceof SmaatoAd) {
            return 3;
        }
        return 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent and attachToRoot false, so layout params come from the
        // RecyclerView while it still owns attaching the view.
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 0:
                return new RecentChatViewHolder(inflater.inflate(R.layout.chat_fragment_recent_list_item, parent, false));
            case 1:
                return new TopViewHolder(inflater.inflate(R.layout.item_recent_chat_top, parent, false));
            case 2:
                return new InviteViewHolder(inflater.inflate(R.layout.chat_include_footer_invite, parent, false));
            case 3:
                return new AdViewHolder(inflater.inflate(R.layout.item_recent_chat_ad, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof RecentChatViewHolder) {
            // The cast holds because only RecentChat elements produce view type 0 and therefore
            // this holder type.
            bindChatItem((RecentChatViewHolder) holder, (RecentChat) items.get(position), position);
        } else if (holder instanceof TopViewHolder) {
            TopViewHolder vHolder = (TopViewHolder) holder;
            RecentTopModel topModel = (RecentTopModel) items.get(position);
            // Connection banners are chosen only when the model's flag and a live network check
            // are both true. Otherwise the network-unavailable branch runs.
            if (topModel.isNetWorkAvailable && NetworkUtils2.isNetworkAvailable()) {
                ((TopViewHolder) holder).headerText.setText(StringUtils2.getString(R.string.rc_notice_tcp_connect_unavailable).replace("\\'", "'"));
                // When this flag is set, both banners are hidden whatever the status value.
                if (GlobalFlags.enabled) {
                    vHolder.tcpConnectLayout.setVisibility(View.GONE);
                    vHolder.networkLayout.setVisibility(View.GONE);
                } else {
                    // Statuses 1 and 3 show the TCP layout, 2 shows the network layout with a
                    // retry, and any other value hides both.
                    if (topModel.tcpConnectStatue == 1 || topModel.tcpConnectStatue == 3) {
                        vHolder.tcpConnectLayout.setVisibility(View.VISIBLE);
                        vHolder.networkLayout.setVisibility(View.GONE);
                    } else if (topModel.tcpConnectStatue == 2) {
                        vHolder.tcpConnectLayout.setVisibility(View.GONE);
                        vHolder.networkLayout.setVisibility(View.VISIBLE);
                        vHolder.networkLayout.setOnClickListener(RecentChatAdapter::onTcpRetryClick);
                    } else {
                        vHolder.tcpConnectLayout.setVisibility(View.GONE);
                        vHolder.networkLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                ((TopViewHolder) holder).headerText.setText(StringUtils2.getString(R.string.rc_notice_network_unavailable));
                vHolder.tcpConnectLayout.setVisibility(View.GONE);
                vHolder.networkLayout.setVisibility(View.VISIBLE);
                vHolder.networkLayout.setOnClickListener(RecentChatAdapter::onNetworkRetryClick);
            }
            // Bound in every header case, so search stays reachable even while a banner is shown.
            vHolder.searchLayout.setOnClickListener(this::onSearchClick);
        } else if (holder instanceof InviteViewHolder) {
            InviteViewHolder vHolder = (InviteViewHolder) holder;
            vHolder.inviteText.setOnClickListener(this::onInviteClick);
            // The footer's second text opens mobile contacts instead of the invite screen.
            vHolder.whoText.setOnClickListener(RecentChatAdapter::onConnectionTipClick);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder vHolder = (AdViewHolder) holder;
            // A fresh NativeAd is created on every bind, so rebinding the same holder starts
            // another asynchronous load into the same layout.
            NativeAd ad = new NativeAd(activity);
            ad.setAdListener(new com.smaato.soma.AdListenerInterface() {
                @Override
                public void onReceiveAd(com.smaato.soma.AdDownloaderInterface sender, ReceivedBannerInterface banner) {
                }
            });
            // Smaato account ids (placeholders)
            ad.getAdSettings().setPublisherId(0L);
            ad.getAdSettings().setAdspaceId(0L);
            // The target layout must be set before the load starts so the response can be placed
            // into vHolder.adLayout.
            ad.setMainLayout(vHolder.adLayout);
            ad.asyncLoadNativeType(NativeAd.NativeType.CHAT_LIST, new NativeAd.NativeAdTypeListener() {
                @Override
                public void onError(ErrorCode errorCode, String s) {
                    // Load errors are only logged, and the ad layout keeps whatever it showed
                    // before.
                    LogUtils.logFormatted(errorCode + " " + s);
                }

                @Override
                public void onAdResponse(ViewGroup viewGroup) {
                    // A null response is ignored. Title and text styling is applied before
                    // bindAdResponse attaches the views.
                    if (viewGroup != null) {
                        if (ad.getTitleView() != null) {
                            ad.getTitleView().setTextColor(Color.BLUE);
                            ad.getTitleView().setTextSize(10f);
                        }
                        if (ad.getTextView() != null) {
                            ad.getTextView().setTextColor(Color.BLUE);
                        }
                        ad.bindAdResponse(viewGroup);
                    }
                }
            });
        }
    }

    /**
     * Same effect as onTcpRetryClick. The handlers are kept separate per banner.
     */
    private static void onNetworkRetryClick(View v) {
        ConnectionManager.getInstance().tryConnect();
    }

    private static void onTcpRetryClick(View v) {
        ConnectionManager.getInstance().tryConnect();
    }

    private void onSearchClick(View v) {
        GlobalSearchIndexActivity.start(activity);
    }

    private void onInviteClick(View v) {
        activity.startActivity(new Intent(activity, InviteActivity.class));
    }

    /**
     * Opens the mobile-contacts route, passing false.
     */
    private static void onConnectionTipClick(View v) {
        RouteNavigator.toMobileContacts(false);
    }

    @Override
    public int getItemCount() {
        // Counts every row, including the header, footer and ad rows, not only chats.
        return items.size();
    }

    private void bindChatItem(RecentChatViewHolder holder, RecentChat recent, int position) {
        // The tag records which chat this recycled holder shows, so the asynchronous group
        // callback can tell if the holder was rebound meanwhile.
        holder.nameText.setTag(R.id.tag_recent_target, recent.getTargetId());
        Log.i("TAG dwadad", "handleVH: " + recent.getNickName());
        // Only target types 1, 2, 3, 4 and 8 set the name and avatar. For any other type these
        // views keep whatever the holder showed at its last bind.
        switch (recent.getTargetType()) {
            case 1:
                holder.nameText.setText(recent.getTargetName());
                ImageUtils.loadAvatar(holder.avatarImage, recent.getTargetId(), recent.getTargetImage());
                break;
            case 2:
                holder.nameText.setText(recent.getTargetNameOrDefaultName());
                ImageUtils.loadGroupAvatar(holder.avatarImage, recent.getTargetImage());
                // The group lookup runs only when no name is stored yet. Until it answers, the
                // default-name getter fills the row.
                if (StringUtils2.isEmpty(recent.getTargetName())) {
                    GroupCache.initHandlers().requestGroup(recent.getTargetId(), new GroupResultCallback() {
                        @Override
                        public void onResult(GroupBean group) {
                            // Reads the tag at callback time. If the holder now shows another
                            // chat, the ids differ and the result is not applied to it.
                            String targetId = (String) holder.nameText.getTag(R.id.tag_recent_target);
                            if (group != null && group.getTargetId().equals(targetId)) {
                                holder.nameText.setText(group.getTargetName());
                                ImageUtils.loadGroupAvatar(holder.avatarImage, group.getTargetImage());
                                // Saves the group and copies its name and image into the model, so
                                // later binds find a name and skip the lookup.
                                RecentChatDao.getInstance().saveGroup(group);
                                if (recent.getTargetId().equals(group.getGroupId())) {
                                    recent.setTargetName(group.getTargetName());
                                    recent.setTargetImage(group.getTargetImage());
                                }
                            }
                        }
                    });
                }
                break;
            case 3:
                holder.nameText.setText(recent.getTargetName());
                ImageUtils.loadResource(holder.avatarImage, R.drawable.chat_icon_recent_notice_friend);
                break;
            case 4:
                holder.nameText.setText(recent.getTargetName());
                ImageUtils.loadResource(holder.avatarImage, R.drawable.chat_icon_recent_notice_group);
                break;
            case 8:
                holder.nameText.setText(recent.getTargetName());
                ImageUtils.loadResource(holder.avatarImage, R.drawable.icon_customer_service_head);
                break;
        }

        if (recent.getMessageType() == -100) {
            // 自己发的撤回消息
            String myRecall = StringUtils2.getString(R.string.chat_txt_recall_you);
            // 群成员发的撤回消息
            String memberRecall = !UserCookies.getUserInfo().getUserId().equals(recent.getMsgFromUserId()) ? recent.getMsgFromUserName() : myRecall;
            holder.messageText.setText(StringUtils2.formatString(R.string.chat_txt_recall, memberRecall));
        } else if (StringUtils2.isNotEmpty(recent.getNote())) {
            String noteTag = StringUtils2.getString(R.string.chat_txt_note);
            // The note tag, a space and the note form one string. The span colors only the tag: a
            // 4-character tag colors indices 0 to 3 and the note keeps the default color.
            SpannableString spannableString = new SpannableString(noteTag + " " + recent.getNote());
            ForegroundColorSpan noteColorSpan = new ForegroundColorSpan(Color.parseColor("#eb0100"));
            spannableString.setSpan(noteColorSpan, 0, noteTag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.messageText.setText(spannableString);
        } else {
            holder.messageText.setText(recent.getMessage());
        }


        // The status icon shows only for msgState 102 and is explicitly hidden otherwise, because
        // holders are recycled.
        if (recent.getMsgState() == 102) {
            holder.messageStatusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.messageStatusIcon.setVisibility(View.GONE);
        }
        holder.timeText.setText(TimeUtil.formatSmart(recent.getMessageTime(), true));
        // The badge gets a boolean from mute == 1, while the mute icon below uses mute > 0. Both
        // agree for values 0 and 1.
        holder.unreadBadge.updateDisplay(recent.getUnreadCount(), recent.getMute() == 1);
        holder.isTopIcon.setVisibility(recent.getTop() > 0 ? View.VISIBLE : View.GONE);
        holder.isMuteIcon.setVisibility(recent.getMute() > 0 ? View.VISIBLE : View.GONE);
        // Swipe-menu icons show the current state: the _0 drawables when pinned or muted, _1
        // otherwise. The read icon follows unreadCount > 0.
        holder.topIcon.setImageResource(recent.getTop() > 0 ? R.drawable.chat_icon_menu_top_0 : R.drawable.chat_icon_menu_top_1);
        holder.muteIcon.setImageResource(recent.getMute() > 0 ? R.drawable.chat_icon_menu_mute_0 : R.drawable.chat_icon_menu_mute_1);
        holder.readIcon.setImageResource(recent.getUnreadCount() > 0 ? R.drawable.chat_icon_menu_set_read : R.drawable.chat_icon_menu_set_unread);
        // Types 3 and 4, the two notice rows, get no mute action.
        holder.muteLayout.setVisibility(recent.getTargetType() == 3 || recent.getTargetType() == 4 ? View.GONE : View.VISIBLE);

        // Listeners are reset on every bind so they capture this position's RecentChat, not the
        // one a recycled holder showed before.
        holder.itemLayout.setOnClickListener(v -> onChatItemClick(recent, v));
        holder.topLayout.setOnClickListener(v -> onTopClick(holder, recent, v));
        holder.muteLayout.setOnClickListener(v -> onMuteClick(holder, recent, v));
        holder.readLayout.setOnClickListener(v -> onReadClick(holder, recent, v));
        holder.deleteLayout.setOnClickListener(v -> onDeleteClick(holder, recent, v));
    }

    private void onChatItemClick(RecentChat recent, View v) {
        // Forwards the tapped itemLayout. The listener uses the view to tell an open-chat tap from
        // a menu action.
        if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(this, v, recent);
    }

    private void onTopClick(RecentChatViewHolder holder, RecentChat recent, View v) {
        // Pinning closes the menu instantly, whereas the mute, read and delete actions animate
        // closed.
        holder.swipeMenu.quickClose();
        if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(this, v, recent);
    }

    private void onMuteClick(RecentChatViewHolder holder, RecentChat recent, View v) {
        holder.swipeMenu.smoothClose();
        if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(this, v, recent);
    }

    private void onReadClick(RecentChatViewHolder holder, RecentChat recent, View v) {
        holder.swipeMenu.smoothClose();
        if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(this, v, recent);
    }

    private void onDeleteClick(RecentChatViewHolder holder, RecentChat recent, View v) {
        // Delete needs confirmation. Cancelling leaves the row and the menu untouched.
        DialogHelper.showConfirmWithCallback(activity, StringUtils2.getString(R.string.chat_tip_recent_chat_clear), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                holder.swipeMenu.smoothClose();
                if (itemChildClickListener != null)
                    itemChildClickListener.onItemChildClick(RecentChatAdapter.this, v, recent);

                // The size is read after the listener has run. When exactly one row remains, a
                // removal event with the target id is posted on LiveBus.
                if (items != null && items.size() == 1)
                    LiveBus.getInstance().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, recent.getTargetId());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Passes -1 as unreadCount, which makes the update add one to the stored unread count.
     */
    public int updateChatMessage(int messageType, String targetId, String content, String messageTime, int sendStatus) {
        return updateChatMessageWithUnread(messageType, targetId, content, messageTime, sendStatus, -1);
    }

    /**
     * Updates the chat matching targetId in place, then moves it to the top of its region and
     * returns its index before the move, or -1. Example: with [header, ad, A pinned, B, C],
     * updating C (index 4) gives top_offset 2 and top_count 1. C moves to position 3, giving
     * [header, ad, A, C, B].
     */
    public int updateChatMessageWithUnread(int messageType, String targetId, String content, String messageTime, int sendStatus, int unreadCount) {
        int index = -1;
        RecentChat recent = null;
        int top_count = 0;
        int top_offset = 1;
        // The scan covers the whole list. If several chats share the id, each is updated, but
        // index and recent end up at the last one.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof RecentChat) {
                RecentChat r = (RecentChat) item;
                if (r.getTargetId().equals(targetId)) {
                    r.setMessage(content);
                    r.setMessageType(messageType);
                    r.setMessageTime(messageTime);
                    r.setMsgState(sendStatus);
                    // A positive unreadCount replaces the stored count. Zero or a negative value
                    // adds one instead.
                    if (unreadCount > 0) {
                        r.setUnreadCount(unreadCount);
                    } else {
                        r.setUnreadCount(r.getUnreadCount() + 1);
                    }
                    notifyItemChanged(i);
                    recent = r;
                    index = i;
                }
                // Counts every pinned chat in the list, including the matched one. A pinned match
                // goes to top_offset anyway, so it never shifts its own target.
                if (r.getTop() > 0) top_count++;
            } else if (item instanceof SmaatoAd) {
                // Ads count toward the offset only while no match has been found. An ad after the
                // matched row is skipped.
                if (i < index || index == -1) top_offset++;
            }
        }
        if (index > -1 && recent != null) {
            if (recent.getTop() > 0) {
                // A pinned chat goes right after the leading row and the counted ads.
                items.add(top_offset, items.remove(index));
                // The range starts at top_offset and uses the old index as its count.
                notifyItemRangeChanged(top_offset, index);
            } else {
                // An unpinned chat goes just below the pinned block.
                int pos = top_count + top_offset;
                items.add(pos, items.remove(index));
                // In the example the range is (3, 4 - 1 = 3).
                notifyItemRangeChanged(pos, index - top_count);
            }
        }
        return index;
    }

    /**
     * Works like the update method without changing any fields. The caller supplies the index, and
     * the chat's current top flag picks the region.
     */
    public int moveChatToTopArea(RecentChat recent, int index) {
        int top_count = 0;
        int top_offset = 1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof RecentChat) {
                RecentChat r = (RecentChat) item;
                if (r.getTop() > 0) top_count++;
            } else if (item instanceof SmaatoAd) {
                // Unlike the update method, every ad row is counted, wherever it sits.
                top_offset++;
            }
        }
        if (index > -1 && recent != null) {
            if (recent.getTop() > 0) {
                items.add(top_offset, items.remove(index));
                // Same range form as the update method's pinned branch, starting at top_offset
                // with the old index as count.
                notifyItemRangeChanged(top_offset, index);
            } else {
                int pos = top_count + top_offset;
                items.add(pos, items.remove(index));
                // The range covers both ends of the move inclusive. Moving from index 5 to 2
                // notifies from 2 with count 4, so rows 2 to 5 rebind.
                notifyItemRangeChanged(Math.min(index, pos), Math.abs(pos - index) + 1);
            }
        }

        return index;
    }


    /**
     * An index of -1 is ignored, so removeItemByTargetId does nothing for an unknown id.
     */
    public void removeItem(int index) {
        if (index > -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeItemByTargetId(String targetId) {
        removeItem(indexOfTargetId(targetId));
    }

    /**
     * Returns the first chat whose id matches, skipping non-chat rows, or -1 when none match.
     */
    public int indexOfTargetId(String targetId) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RecentChat && ((RecentChat) items.get(i)).getTargetId().equals(targetId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Finds every child view once at construction, so binding does no lookups.
     */
    private class RecentChatViewHolder extends RecyclerView.ViewHolder {
        private SwipeMenuView swipeMenu;
        private CircleImageView avatarImage;
        private TextView nameText;
        private TextView messageText;
        private TextView timeText;
        private View deleteLayout;
        private View topLayout;
        private ImageView topIcon;
        private View muteLayout;
        private ImageView muteIcon;
        private View readLayout;
        private ImageView readIcon;
        private NumberLayout unreadBadge;
        private ImageView isTopIcon, isMuteIcon, messageStatusIcon;
        private View itemLayout;

        public RecentChatViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLL);
            topLayout = itemView.findViewById(R.id.topLL);
            muteLayout = itemView.findViewById(R.id.muteLL);
            readLayout = itemView.findViewById(R.id.readLL);
            deleteLayout = itemView.findViewById(R.id.delLL);
            topIcon = itemView.findViewById(R.id.topIv);
            muteIcon = itemView.findViewById(R.id.muteIv);
            readIcon = itemView.findViewById(R.id.readIv);
            avatarImage = itemView.findViewById(R.id.userLogoIv);
            unreadBadge = itemView.findViewById(R.id.numberLayout);
            nameText = itemView.findViewById(R.id.userNameTv);
            timeText = itemView.findViewById(R.id.timeTv);
            messageText = itemView.findViewById(R.id.messageTv);
            messageStatusIcon = itemView.findViewById(R.id.messageStatusTv);
            swipeMenu = itemView.findViewById(R.id.swipeMenuView);
            isTopIcon = itemView.findViewById(R.id.isTopIv);
            isMuteIcon = itemView.findViewById(R.id.isMuteIv);
        }
    }

    /**
     * Holds the header's search entry, the two banner layouts and the text shared by both banner
     * branches.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {
        private View searchLayout, networkLayout, tcpConnectLayout;
        private TextView headerText;

        public TopViewHolder(@NonNull View itemView) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.rl_search);
            networkLayout = itemView.findViewById(R.id.rc_layout_network);
            tcpConnectLayout = itemView.findViewById(R.id.rc_layout_tcp_connect);
            headerText = itemView.findViewById(R.id.rc_text_header_network);
        }
    }

    private class InviteViewHolder extends RecyclerView.ViewHolder {
        private View inviteLayout;
        private TextView inviteText;
        private TextView whoText;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);
            inviteLayout = itemView.findViewById(R.id.inviteLL);
            inviteText = itemView.findViewById(R.id.inviteTv);
            whoText = itemView.findViewById(R.id.whoTv);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The ad response is placed into this layout by the NativeAd set up in onBindViewHolder.
         */
        RelativeLayout adLayout;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adLayout = itemView.findViewById(R.id.nativeAdLayout);
        }
    }

    /**
     * Receives the row or the menu view that was tapped, so one callback serves the open, pin,
     * mute, read and delete actions.
     */
    public interface OnItemChildClickListener {

        void onItemChildClick(RecentChatAdapter adapter, View view, RecentChat recent);
    }

    /**
     * Carries the network flag and connection status that the header binding reads. Both fields
     * are public and mutable.
     */
    public final static class RecentTopModel implements Serializable {
        public boolean isNetWorkAvailable;
        public int tcpConnectStatue;

        public RecentTopModel(boolean isNetWorkAvailable, int tcpConnectStatue) {
            this.isNetWorkAvailable = isNetWorkAvailable;
            this.tcpConnectStatue = tcpConnectStatue;
        }
    }

    /**
     * Has no fields. Its class alone selects the invite footer row type.
     */
    public final static class RecentBottomModel implements Serializable {
    }

    /**
     * Has no fields. Its class selects the ad row type, and the move methods count its instances
     * in their offsets.
     */
    public final static class SmaatoAd implements Serializable {
    }
}
