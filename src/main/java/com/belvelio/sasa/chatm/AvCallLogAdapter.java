/*
 * Binds a mixed list of call-log entries into a RecyclerView: section titles, an empty
 * placeholder, a network-unavailable banner, call history records (AvCallHis) and meeting items
 * (MeetingBaseItem), followed by a load-more footer at the last position. getItemViewType maps
 * each entry's class to a view type, onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder fills the matching holder and routes clicks to the CallLogClickListener given
 * to setListener. The footer's look follows the loadMoreState field, which setLoadState changes
 * before rebinding the footer. For one-to-one AvCallHis rows, binding also requests fresh friend
 * info asynchronously and writes it back to the row, the stored record and AvCallHisUpdater, using
 * the row view's tag to drop results that arrive after the holder was reused.
 */
package com.belvelio.sasa.chatm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.dao.AvCallHisUpdater;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.norvatix.bean.MeetingBaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter positions 0 to items.size()-1 map straight onto the list entries, and position
 * items.size() is always the footer, so every count and index here is offset by that one extra
 * row.
 */
public class AvCallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list of heterogeneous entries whose reference comes from the constructor, so the
     * caller's later changes to it show up here, but RecyclerView only rebinds after the caller
     * issues the matching notify call.
     */
    private List items;
    private CallLogClickListener listener;
    /**
     * Starts at 0, so the footer shows the pull-to-load text until setLoadState is first called.
     */
    private int loadMoreState;

    public AvCallLogAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(CallLogClickListener listener) {
        this.listener = listener;
    }

    /** 0 pull-to-load text, 1 loading text, 2 footer hidden; rebinds the footer. */
    public void setLoadState(int state) {
        this.loadMoreState = state;
        // getItemCount() - 1 equals items.size(), the footer's position; with 5 entries the footer
        // is position 5, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType: 0 title, 2 empty placeholder, 3 network banner, 7
        // footer; type 1, used for both AvCallHis and MeetingBaseItem entries, falls through to
        // the call item layout below.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.av_call_log_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 2) {
            // The empty placeholder reuses TitleViewHolder, and onBindViewHolder sets text only
            // for CallLogTitleB entries, so this layout is shown as inflated.
            View view = inflater.inflate(R.layout.av_call_empty_layout, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.chat_include_header_network_unavailable, parent, false);
            return new NetworkViewHolder(view);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.av_call_load_more, parent, false);
            return new FooterViewHolder(view);
        }
        View view = inflater.inflate(R.layout.activity_av_call_log_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof TitleViewHolder) {
            // Title holders are only created for positions below items.size(), so this get stays
            // in range.
            Object item = items.get(position);
            if (item instanceof CallLogTitleB) {
                CallLogTitleB titleB = (CallLogTitleB) item;
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.titleView.setText(titleB.tilte);
            }
        } else if (holder instanceof NetworkViewHolder) {
            NetworkViewHolder networkViewHolder = (NetworkViewHolder) holder;
            // Whenever the banner row is in the list, it is made visible.
            networkViewHolder.networkLayout.setVisibility(View.VISIBLE);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // States 0 and 1 show the footer and set its text; 2 hides it. Any other value
            // leaves the footer as it was last bound.
            switch (loadMoreState) {
                case 0:
                    footerHolder.loadLayout.setVisibility(View.VISIBLE);
                    footerHolder.loadText.setText(StringUtils2.getString(R.string.av_pull_to_load_more));
                    break;
                case 1:
                    footerHolder.loadLayout.setVisibility(View.VISIBLE);
                    footerHolder.loadText.setText(StringUtils2.getString(R.string.av_load_more_ing));
                    break;
                case 2:
                    footerHolder.loadLayout.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof ViewHolder) {
            // Skips binding when the position lies past the last list entry.
            if (position > (items.size() - 1)) return;
            final ViewHolder itemHolder = (ViewHolder) holder;
            if (items.get(position) instanceof AvCallHis) {
                // Holders are reused across rows, so these visibilities and the tag are reset
                // first; clearing the tag also makes any friend lookup still pending from an
                // earlier bind fail its tag comparison and be ignored.
                itemHolder.beginTime.setVisibility(View.VISIBLE);
                itemHolder.meetingTypeOrTime.setVisibility(View.GONE);
                itemHolder.joinButton.setVisibility(View.GONE);
                holder.itemView.setTag(null);
                final AvCallHis callHis = (AvCallHis) items.get(position);
                // A positive beginMeetingTime is rendered as a day label plus "HH:mm" from its
                // string form; zero or below falls back to the preformatted getBeginTime text.
                if (callHis.getBeginMeetingTime() > 0) {
                    itemHolder.beginTime.setText(TimeUtil.formatDayLabel("" + callHis.getBeginMeetingTime()) + " " +
                            TimeUtil.formatWithPattern("" + callHis.getBeginMeetingTime(), "HH:mm"));
                } else {
                    itemHolder.beginTime.setText(callHis.getBeginTime());
                }
                itemHolder.duringTime.setText(callHis.getDuringTime());

                // meetingType picks the icon set and colours: 1 uses the outgoing drawables, 2 the
                // income drawables, 3 and any other value the miss drawables with a red colour and
                // the duration hidden; within each, callType 4 or 6 selects the voice drawable and
                // anything else the video one.
                long meetingType = callHis.getMeetingType();
                if (meetingType == 1) {
                    if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_outgoing_bg); //音频
                    } else {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_video_outgoing_bg); //视频
                    }
                    // meetingTypeOrTime gets a colour here, but the view stays hidden for
                    // AvCallHis rows because of the reset above.
                    itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#15af9f"));
                    itemHolder.duringTime.setVisibility(View.VISIBLE);
                    itemHolder.beginTime.setVisibility(View.VISIBLE);
                } else if (meetingType == 2) {
                    if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_income_bg); //音频
                    } else {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_video_income_bg); //视频
                    }
                    itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#15af9f"));
                    itemHolder.duringTime.setVisibility(View.VISIBLE);
                    itemHolder.beginTime.setVisibility(View.VISIBLE);
                } else if (meetingType == 3) {
                    if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_miss_bg); //音频
                    } else {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_video_miss_bg); //视频
                    }
                    itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                    itemHolder.duringTime.setVisibility(View.GONE);
                    itemHolder.beginTime.setVisibility(View.VISIBLE);
                } else {
                    if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_miss_bg); //音频
                    } else {
                        itemHolder.callImage.setBackgroundResource(R.drawable.av_video_miss_bg); //视频
                    }
                    itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                    itemHolder.duringTime.setVisibility(View.GONE);
                    itemHolder.beginTime.setVisibility(View.VISIBLE);
                }
                //1v1
                if (callHis.getIsGroupCall() == 0) {
                    itemHolder.joinButton.setVisibility(View.GONE);
                    // If the logged-in user sent the call (user ids compared ignoring case), the
                    // row shows the other member; otherwise it shows the sender.
                    if (!TextUtils.isEmpty(callHis.getSendId()) && UserCookies.getUserInfo().getUserId().equalsIgnoreCase(callHis.getSendId())) {
                        ImageUtils.loadAvatar(itemHolder.avatar, callHis.getMemberId(), callHis.getMemberImage());
                        String nickName = callHis.getMemberName();
                        if (!TextUtils.isEmpty(nickName)) {
                            // Nicknames that contain Chinese characters go through
                            // TimeUtil2.toUtf8 before display; other names are shown unchanged.
                            if (TimeUtil2.containsChinese(nickName)) {
                                itemHolder.meetingName.setText(TimeUtil2.toUtf8(callHis.getMemberName()));
                            } else {
                                itemHolder.meetingName.setText(callHis.getMemberName());
                            }
                        } else {
                            itemHolder.meetingName.setText("");
                        }
                        // A friend lookup starts only when a member name is stored; the tag is set
                        // to the id being requested so the callback can check that the holder
                        // still shows this row.
                        if (StringUtils2.hasText(callHis.getMemberName())) {
                            holder.itemView.setTag(callHis.getMemberId());
                            FriendInfoManager.initHandlers().requestFriend(callHis.getMemberId(), new FriendCallback() {
                                @Override
                                public void onResult(Friend friend) {
                                    // Runs later, possibly after the holder was rebound: if the
                                    // tag now holds a different id or null, the friend's targetId
                                    // no longer matches and the result is dropped.
                                    String targetId = (String) holder.itemView.getTag();
                                    if (friend != null && friend.getTargetId().equals(targetId)) {
                                        ((ViewHolder) holder).meetingName.setText(friend.getRemarkOrNickName());
                                        ImageUtils.loadAvatar(((ViewHolder) holder).avatar, friend.getUserId(), friend.getImage());
                                        // Persists the refreshed name and image for this user,
                                        // then updates the captured record in memory so a later
                                        // rebind of this entry shows them without waiting for
                                        // another lookup.
                                        AvCallHisUpdater.getInstance().updateMemberInfo(friend.getUserId(), friend.getRemarkOrNickName(), friend.getImage());
                                        if (callHis.getMemberId().equals(friend.getUserId())) {
                                            callHis.setMemberName(friend.getRemarkOrNickName());
                                            callHis.setMemberImage(friend.getImage());
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // The mirror case: the other party is the sender, so sender fields are
                        // shown and refreshed through updateSenderInfo instead of
                        // updateMemberInfo.
                        ImageUtils.loadAvatar(itemHolder.avatar, callHis.getSendId(), callHis.getSendImage());
                        String nickName = callHis.getSendName();
                        if (!TextUtils.isEmpty(nickName)) {
                            if (TimeUtil2.containsChinese(nickName)) {
                                itemHolder.meetingName.setText(TimeUtil2.toUtf8(callHis.getSendName()));
                            } else {
                                itemHolder.meetingName.setText(callHis.getSendName());
                            }
                        } else {
                            itemHolder.meetingName.setText("");
                        }
                        if (StringUtils2.hasText(callHis.getSendName())) {
                            holder.itemView.setTag(callHis.getSendId());
                            FriendInfoManager.initHandlers().requestFriend(callHis.getSendId(), new FriendCallback() {
                                @Override
                                public void onResult(Friend friend) {
                                    String targetId = (String) holder.itemView.getTag();
                                    if (friend != null && friend.getTargetId().equals(targetId)) {
                                        ((ViewHolder) holder).meetingName.setText(friend.getRemarkOrNickName());
                                        ImageUtils.loadAvatar(((ViewHolder) holder).avatar, friend.getUserId(), friend.getImage());
                                        AvCallHisUpdater.getInstance().updateSenderInfo(friend.getUserId(), friend.getRemarkOrNickName(), friend.getImage());
                                        if (callHis.getSendId().equals(friend.getUserId())) {
                                            callHis.setSendName(friend.getRemarkOrNickName());
                                            callHis.setSendImage(friend.getImage());
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // The group label starts with the current user's nickname and appends each
                    // member's name followed by a comma; an empty nickname adds only the comma.
                    // For own name "Ann" with members "Bo" and "", the string is "Ann,Bo,," before
                    // StatusBarUtil.formatNames turns it into the shown text.
                    List<AvMemberBean> list = callHis.getMemberBeans();
                    //自己的名字
                    String memberNames = UserCookies.getUserInfo().getNickname() + ",";
                    for (AvMemberBean bean : list) {
                        if (!TextUtils.isEmpty(bean.getNickName())) {
                            if (TimeUtil2.containsChinese(bean.getNickName())) {
                                memberNames = memberNames + TimeUtil2.toUtf8(bean.getNickName()) + ",";
                            } else {
                                memberNames = memberNames + bean.getNickName() + ",";
                            }
                        } else {
                            memberNames = memberNames + ",";
                        }
                    }
                    itemHolder.meetingName.setText(StatusBarUtil.formatNames(memberNames));
                    // The group avatar is loaded only when group image data is present.
                    if (!TextUtils.isEmpty(callHis.getGroupImages())) {
                        ImageUtils.loadGroupAvatar(itemHolder.avatar, callHis.getGroupImages());
                    }
                    // A group call of meetingType 3 shows its start time and no join button; for
                    // other types, isCallJoin 0 shows the join button in place of the start time
                    // and any other value shows the start time.
                    if (meetingType == 3) {
                        //未接来电
                        itemHolder.joinButton.setVisibility(View.GONE);
                        itemHolder.beginTime.setVisibility(View.VISIBLE);
                    } else {
                        if (callHis.getIsCallJoin() == 0) {
                            itemHolder.joinButton.setVisibility(View.VISIBLE);
                            itemHolder.beginTime.setVisibility(View.GONE);
                        } else {
                            itemHolder.joinButton.setVisibility(View.GONE);
                            itemHolder.beginTime.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Click listeners are set on every bind so they capture this row's record; the
                // listener field is read at click time, so setListener may be called after rows
                // are bound.
                itemHolder.logView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCallHisClick(callHis);
                        }
                    }
                });
                // Whatever meetingType holds, a click forwards this record to onJoinClick when a
                // listener is set.
                itemHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meetingType != 3) {
                            if (listener != null) {
                                listener.onJoinClick(callHis);
                            }
                        } else {
                            if (listener != null) {
                                listener.onJoinClick(callHis);
                            }
                        }
                    }
                });
            } else if (items.get(position) instanceof MeetingBaseItem) {
                // Meeting rows start from their own defaults: start time hidden, type text cleared
                // and hidden, icon and join button shown; the rest is bound only when the item
                // carries a call record.
                final MeetingBaseItem baseItem = (MeetingBaseItem) items.get(position);
                itemHolder.meetingTypeOrTime.setText("");
                itemHolder.meetingTypeOrTime.setVisibility(View.GONE);
                itemHolder.beginTime.setVisibility(View.GONE);
                itemHolder.callImage.setVisibility(View.VISIBLE);
                itemHolder.joinButton.setVisibility(View.VISIBLE);

                if (baseItem.getCallHis() != null) {
                    final AvCallHis callHis = baseItem.getCallHis();
                    itemHolder.beginTime.setText(callHis.getBeginTime());
                    itemHolder.duringTime.setText(callHis.getDuringTime());

                    // Final so the click listener below can capture it. Types 1 and 2 reuse the
                    // outgoing and income icons, type 3 uses the outgoing-miss icons and any other
                    // value the income-miss icons; unlike AvCallHis rows, the duration stays
                    // visible in all four cases.
                    final long meetingType = callHis.getMeetingType();
                    if (meetingType == 1) {
                        if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_outgoing_bg); //音频
                        } else {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_video_outgoing_bg); //视频
                        }
                        itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#15af9f"));
                        itemHolder.duringTime.setVisibility(View.VISIBLE);
                    } else if (meetingType == 2) {
                        if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_income_bg); //音频
                        } else {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_video_income_bg); //视频
                        }
                        itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#15af9f"));
                        itemHolder.duringTime.setVisibility(View.VISIBLE);
                    } else if (meetingType == 3) {
                        if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_outgoing_miss_bg); //音频
                        } else {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_video_outgoing_miss_bg); //视频
                        }
                        itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                        itemHolder.duringTime.setVisibility(View.VISIBLE);
                    } else {
                        if (callHis.getCallType() == 4L || callHis.getCallType() == 6L) {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_voice_income_miss_bg); //音频
                        } else {
                            itemHolder.callImage.setBackgroundResource(R.drawable.av_video_incomemiss_bg); //视频
                        }
                        itemHolder.duringTime.setVisibility(View.VISIBLE);
                        itemHolder.meetingTypeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                    }
                    //1v1
                    if (callHis.getIsGroupCall() == 0) {
                        if (!TextUtils.isEmpty(callHis.getSendId()) && UserCookies.getUserInfo().getUserId().equalsIgnoreCase(callHis.getSendId())) {
                            ImageUtils.loadAvatar(itemHolder.avatar, callHis.getMemberId(), callHis.getMemberImage());
                            itemHolder.meetingName.setText(callHis.getMemberName());
                        } else {
                            ImageUtils.loadAvatar(itemHolder.avatar, callHis.getSendId(), callHis.getSendImage());
                            itemHolder.meetingName.setText(callHis.getSendName());
                        }
                        itemHolder.joinButton.setVisibility(View.GONE);
                        itemHolder.beginTime.setVisibility(View.VISIBLE);
                        itemHolder.duringTime.setText(callHis.getDuringTime());
                        itemHolder.duringTime.setVisibility(View.VISIBLE);
                        itemHolder.logView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCallHisClick(callHis);
                                }
                            }
                        });
                    } else {
                        // For group meetings, duringTime is given the item's ulStartTime formatted
                        // as day label plus "HH:mm", and the next line hides that view.
                        itemHolder.duringTime.setText(TimeUtil.formatDayLabel("" + baseItem.getUlStartTime()) + " " +
                                TimeUtil.formatWithPattern("" + baseItem.getUlStartTime(), "HH:mm"));
                        itemHolder.duringTime.setVisibility(View.GONE);
                        // The join button is hidden only for meetingType 3; the start time takes
                        // its place in that case.
                        if (meetingType == 3) {
                            itemHolder.joinButton.setVisibility(View.GONE);
                            itemHolder.beginTime.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.joinButton.setVisibility(View.VISIBLE);
                            itemHolder.beginTime.setVisibility(View.GONE);
                        }
                        itemHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onJoinClick(callHis);
                                }
                            }
                        });
                        // Unlike the AvCallHis path, member nicknames are appended with no empty
                        // check and no conversion.
                        List<AvMemberBean> list = callHis.getMemberBeans();
                        //自己的名字
                        String memberNames = UserCookies.getUserInfo().getNickname() + ",";
                        for (AvMemberBean bean : list) {
                            memberNames = memberNames + bean.getNickName() + ",";
                        }
                        itemHolder.meetingName.setText(StatusBarUtil.formatNames(memberNames));
                        if (!TextUtils.isEmpty(callHis.getGroupImages())) {
                            ImageUtils.loadGroupAvatar(itemHolder.avatar, callHis.getGroupImages());
                        }
                        // A tap on a group meeting row reports the whole meeting item through
                        // onMeetingClick, except for meetingType 3, which reports the call record
                        // through onCallHisClick instead.
                        itemHolder.logView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (meetingType != 3) {
                                    if (listener != null) {
                                        listener.onMeetingClick(baseItem);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onCallHisClick(callHis);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last position is always the load-more footer
        if (position + 1 == getItemCount()) return 7;
        // Any position before the footer is a valid list index, since the footer check above has
        // already returned.
        Object entry = items.get(position);
        if (entry instanceof CallLogTitleB) return 0;
        if (entry instanceof CallLogEmptyContent) return 2;
        if (entry instanceof RecentTopModel) return 3;
        // Every other entry, including AvCallHis and MeetingBaseItem, becomes type 1, which
        // onCreateViewHolder turns into the call item layout.
        return 1;
    }

    /**
     * Shared holder for call history and meeting rows; onBindViewHolder decides per entry which of
     * these views are shown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        //call
        public ImageView callImage;
        public TextView meetingName;
        public TextView meetingTypeOrTime;
        public TextView duringTime;
        public TextView beginTime;
        public TextView joinButton;
        public RelativeLayout logView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avuserLogoIv);
            callImage = (ImageView) itemView.findViewById(R.id.avCallImg);
            meetingName = (TextView) itemView.findViewById(R.id.avMeetingNameTv);
            meetingTypeOrTime = (TextView) itemView.findViewById(R.id.meetingTypeOrTime);
            duringTime = (TextView) itemView.findViewById(R.id.meetingDuringTime);
            beginTime = (TextView) itemView.findViewById(R.id.meetingBeginTime);
            joinButton = (TextView) itemView.findViewById(R.id.joinTv);
            logView = (RelativeLayout) itemView.findViewById(R.id.avCallLogView);
        }
    }

    /**
     * 页脚
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * onBindViewHolder shows or hides loadLayout and sets loadText; the progress bar is never
         * set directly and follows its parent's visibility.
         */
        ProgressBar progressBar;
        TextView loadText;
        LinearLayout loadLayout;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbLoad);
            loadText = itemView.findViewById(R.id.tvLoadText);
            loadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Entry type that getItemViewType maps to type 2, the empty placeholder row.
     */
    public static final class CallLogEmptyContent implements Serializable {
        String tilte;
    }

    /**
     * Holder for the network banner; its view id is looked up in the chat module's R class rather
     * than this package's.
     */
    private class NetworkViewHolder extends RecyclerView.ViewHolder {
        View networkLayout;

        public NetworkViewHolder(@NonNull View itemView) {
            super(itemView);
            networkLayout = itemView.findViewById(com.belvelio.sasa.chat.R.id.rc_layout_network);
        }
    }

    /**
     * Entry type that getItemViewType maps to type 3, the network banner row.
     */
    public static final class RecentTopModel implements Serializable {
        boolean showNetWork;
    }

    /**
     * Section header entry; its tilte string is the text shown by the title row.
     */
    public static final class CallLogTitleB implements Serializable {
        String tilte;
    }

    /**
     * Used for both title and empty-placeholder rows, so titleView is only written when the bound
     * entry is a CallLogTitleB.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.avCallLogTitle);
        }
    }

    /**
     * onCallHisClick comes from row taps on call history and on one-to-one or type-3 meeting rows,
     * onJoinClick from join buttons, and onMeetingClick only from group meeting rows whose
     * meetingType is not 3.
     */
    public interface CallLogClickListener {
        void onCallHisClick(AvCallHis callHis);

        void onJoinClick(AvCallHis callHis);

        void onMeetingClick(MeetingBaseItem item);
    }
}
