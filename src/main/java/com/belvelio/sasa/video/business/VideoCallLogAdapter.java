/*
 * Renders the call history list. items holds section titles, empty placeholders, a network banner
 * model and VideoRoomBean call records, and getItemViewType maps each entry to a row layout, with
 * one extra footer row after them for load-more status. Each call record row picks its icon,
 * colors, time text and join button from the call status, from whether the current user started
 * the call and from whether it was one-to-one. It then takes its name and picture from the
 * participants or the caller. Taps go to one OnItemClickListener, and setLoadState redraws the
 * footer.
 */
package com.belvelio.sasa.video.business;

import android.app.Activity;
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

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.bean.GroupImagePart;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.video.call.GroupAvatarLoader;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoCallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter shows that list
     * directly and the caller must notify it after changes. Entries of any type other than the
     * three marker models get the call-record layout, but only VideoRoomBean entries bind
     * anything.
     */
    private List items = new ArrayList();

    /**
     * Row types returned by getItemViewType. onCreateViewHolder inflates a layout for each, and
     * TYPE_ITEM falls through to the call-record layout.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_EMPTY = 2;
    private final int TYPE_NETWORK = 3;
    // load-more footer, always the last row
    private final int TYPE_FOOTER = 7;
    private OnItemClickListener listener;
    /**
     * A value other than 0, 1 or 2 matches no case when binding, so the footer keeps whatever
     * visibility and text it last had.
     */
    private int loadState = 0;// 0-LOADING_COMPLETE//1-LOADING//2-LOADING_END

    public VideoCallLogAdapter(List list, Activity context) {
        this.items = list;
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The empty placeholder reuses TitleViewHolder, but binding sets text only for
        // CallLogTitleB, so the empty row keeps its layout's own text.
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.av_call_log_title, parent, false));
        } else if (viewType == TYPE_EMPTY) {
            return new TitleViewHolder(inflater.inflate(R.layout.av_call_empty_layout, parent, false));
        } else if (viewType == TYPE_NETWORK) {
            return new NetworkViewHolder(inflater.inflate(R.layout.chat_include_header_network_unavailable, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.av_call_load_more, parent, false);
            return new FooterViewHolder(view);
        }

        return new ViewHolder(inflater.inflate(R.layout.activity_av_call_log_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof TitleViewHolder) {
            Object data = items.get(position);
            if (data instanceof CallLogTitleB) {
                ((TitleViewHolder) holder).titleText.setText(((CallLogTitleB) data).tilte);
            }
        } else if (holder instanceof NetworkViewHolder) {
            ((NetworkViewHolder) holder).layout.setVisibility(View.VISIBLE);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footholder = (FooterViewHolder) holder;
            int nowLoadState = loadState;
            // State 2 hides the footer. States 0 and 1 show it again and change the text.
            switch (nowLoadState) {
                case 0:
                    footholder.loadLayout.setVisibility(View.VISIBLE);
                    footholder.loadText.setText(StringUtils2.getString(R.string.av_pull_to_load_more));
                    break;
                case 1:
                    footholder.loadLayout.setVisibility(View.VISIBLE);
                    footholder.loadText.setText(StringUtils2.getString(R.string.av_load_more_ing));
                    break;
                case 2:
                    footholder.loadLayout.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof ViewHolder) {
            // Guards the item lookup: a position past the end of items binds nothing.
            if (position > items.size() - 1) {
                return;
            }
            // Resets the row for each bind: beginTime shown, typeOrTime and the join button
            // hidden. The status branches below override parts of this, which matters because a
            // holder may have shown another record before.
            if (items.get(position) instanceof VideoRoomBean) {
                ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).typeOrTime.setVisibility(View.GONE);
                ((ViewHolder) holder).joinButton.setVisibility(View.GONE);
                VideoRoomBean room = (VideoRoomBean) items.get(position);
                ((ViewHolder) holder).beginTime.setText(room.getDuringTime());
                // Status "0" gets a missed-call icon for video or voice, red text and no duration.
                // In a call with more than two participants, the join button replaces beginTime
                // unless the current user started it. Example: a 3-person call started by someone
                // else shows the join button; with 2 participants it shows beginTime.
                if (!TextUtils.isEmpty(room.getVideoStatus()) && room.getVideoStatus().equalsIgnoreCase("0")) {
                    if (room.isVideo()) {
                        ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_video_miss_bg);
                    } else {
                        ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_voice_miss_bg);
                    }
                    ((ViewHolder) holder).typeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                    ((ViewHolder) holder).duringTime.setVisibility(View.GONE);
                    ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                    if (room.getParticipantList() != null && room.getParticipantList().size() > 2) {
                        if (isFromSelf(room)) {
                            ((ViewHolder) holder).joinButton.setVisibility(View.GONE);
                            ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                        } else {
                            ((ViewHolder) holder).joinButton.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).beginTime.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolder) holder).joinButton.setVisibility(View.GONE);
                        ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(room.getVideoStatus()) && room.getVideoStatus().equalsIgnoreCase("3")) {
                    // Status "3" gets the same missed-call look as "0" but keeps the join button
                    // hidden.
                    if (room.isVideo()) {
                        ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_video_miss_bg);
                    } else {
                        ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_voice_miss_bg);
                    }
                    ((ViewHolder) holder).typeOrTime.setTextColor(Color.parseColor("#FF3B30"));
                    ((ViewHolder) holder).duringTime.setVisibility(View.GONE);
                    ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                } else {
                    // Any other status, including null or empty, gets a direction icon: outgoing
                    // when the current user started the call and incoming otherwise, with separate
                    // icons for video and voice.
                    if (room.isVideo()) {
                        if (isFromSelf(room)) {
                            ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_video_outgoing_bg);
                        } else {
                            ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_video_income_bg);
                        }
                    } else {
                        if (isFromSelf(room)) {
                            ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_voice_outgoing_bg);
                        } else {
                            ((ViewHolder) holder).callIcon.setBackgroundResource(R.drawable.av_voice_income_bg);
                        }
                    }

                    // Status "2" in a group call shows the creation day and HH:mm time in
                    // duringTime, hides beginTime and shows the join button. A one-to-one call
                    // with this status shows the formatted duration and no join button, like the
                    // remaining statuses.
                    if (!TextUtils.isEmpty(room.getVideoStatus()) && room.getVideoStatus().equalsIgnoreCase("2")) {
                        if(!room.isSingleMode()) {
                            ((ViewHolder) holder).typeOrTime.setTextColor(Color.parseColor("#15af9f"));
                            ((ViewHolder) holder).duringTime.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).beginTime.setVisibility(View.GONE);
                            ((ViewHolder) holder).duringTime.setText(TimeUtil.formatDay(room.getDataCreated() + "") + " " + TimeUtil.formatWithPattern(room.getDataCreated() + "", "HH:mm"));
                            if (room.getParticipantList() != null && room.getParticipantList().size() > 4) {
                                ((ViewHolder) holder).joinButton.setVisibility(View.VISIBLE);
                            } else {
                                ((ViewHolder) holder).joinButton.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ((ViewHolder) holder).typeOrTime.setTextColor(Color.parseColor("#15af9f"));
                            ((ViewHolder) holder).duringTime.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).duringTime.setText(TimeUtil2.formatDuration(room.getDuration()));
                            ((ViewHolder) holder).joinButton.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolder) holder).typeOrTime.setTextColor(Color.parseColor("#15af9f"));
                        ((ViewHolder) holder).duringTime.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).beginTime.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).duringTime.setText(TimeUtil2.formatDuration(room.getDuration()));
                        ((ViewHolder) holder).joinButton.setVisibility(View.GONE);
                    }
                }

                // Picks the row name and avatar: one-to-one calls show the other side, group calls
                // show the member list, and records lacking that data fall back to the caller.
                ArrayList<VideoRoomUserBean> participantList = room.getParticipantList();
                if (room.isSingleMode()) {
                    if (participantList != null && participantList.size() > 0) {
                        // When the current user started the call, the first participant is taken
                        // as the other side. Otherwise the caller's nickname, id and image are
                        // shown.
                        if (isFromSelf(room)) {
                            ((ViewHolder) holder).meetingName.setText(participantList.get(0).getNickName());
                            ImageUtils.loadAvatar(((ViewHolder) holder).avatar, participantList.get(0).getUserId(), participantList.get(0).getImage());
                        } else {
                            ((ViewHolder) holder).meetingName.setText(room.getFromNickname());
                            ImageUtils.loadAvatar(((ViewHolder) holder).avatar, room.getFromId(), room.getFromHeadImg());
                        }
                    } else {
                        // With no participants, the caller is shown. Without a nickname the name
                        // is cleared.
                        if (!TextUtils.isEmpty(room.getFromNickname())) {
                            ((ViewHolder) holder).meetingName.setText(room.getFromNickname());
                            ImageUtils.loadAvatar(((ViewHolder) holder).avatar, room.getFromId(), room.getFromHeadImg());
                        } else {
                            ((ViewHolder) holder).meetingName.setText("");
                            ImageUtils.loadAvatar(((ViewHolder) holder).avatar, room.getFromId(), room.getFromHeadImg());
                        }
                    }
                } else {

                    // Needs at least two participants for a composite avatar. The default group
                    // icon is set first, then GroupAvatarLoader is given the JSON of the members'
                    // ids and images.
                    if (participantList != null && participantList.size() > 1) {
                        String images = participantsToJson(participantList);
                        if (!TextUtils.isEmpty(images)) {
                            ImageUtils.loadResource(((ViewHolder) holder).avatar, com.belvelio.sasa.common.R.drawable.common_icon_default_group);
                            GroupAvatarLoader.loadGroupAvatar(((ViewHolder) holder).avatar, images);
                        } else {
                            ImageUtils.loadResource(((ViewHolder) holder).avatar, com.belvelio.sasa.common.R.drawable.common_icon_default_group);
                        }

                        // Builds a string such as "A,B," with a comma after every nickname, and
                        // trimTrailingComma is then applied to it before display.
                        String name = "";
                        for (VideoRoomUserBean bean : participantList) {
                            name += bean.getNickName() + ",";
                        }
                        ((ViewHolder) holder).meetingName.setText(StatusBarUtil.trimTrailingComma(name));
                    } else {
                        // With fewer than two participants, the caller's nickname is shown next to
                        // the default group icon. Without a nickname the name is cleared.
                        if (!TextUtils.isEmpty(room.getFromNickname())) {
                            ((ViewHolder) holder).meetingName.setText(room.getFromNickname());
                            ImageUtils.loadResource(((ViewHolder) holder).avatar, com.belvelio.sasa.common.R.drawable.common_icon_default_group);
                        } else {
                            ((ViewHolder) holder).meetingName.setText("");
                            ImageUtils.loadResource(((ViewHolder) holder).avatar, com.belvelio.sasa.common.R.drawable.common_icon_default_group);
                        }
                    }
                }

                ((ViewHolder) holder).callLogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // room is the record bound in this pass and is captured here, so rebinding
                        // the holder installs new listeners for its new record. With no listener
                        // set, taps do nothing.
                        if (listener != null) {
                            listener.onItemClick(room);
                        }
                    }
                });

                ((ViewHolder) holder).joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onJoinClick(room);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies only each member's image and user id into GroupImagePart objects. Gson then turns
     * them into a JSON array string with one element per member, in list order.
     */
    protected String participantsToJson(List<VideoRoomUserBean> users) {
        List<GroupImagePart> groupImages = new ArrayList<>();
        for (VideoRoomUserBean bean : users) {
            GroupImagePart gp = new GroupImagePart();
            gp.setImage(bean.getImage());
            gp.setUserId(bean.getUserId());
            groupImages.add(gp);
        }

        return new Gson().toJson(groupImages);
    }

    @Override
    public int getItemCount() {
        // One more than items, for the footer row: three items give a count of 4, and position 3
        // is the footer.
        return items.size() + 1;
    }

    /**
     * Holds the views of one call record row, looked up once in the constructor and reused on
     * every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public ImageView callIcon;
        public TextView meetingName;
        public TextView typeOrTime;
        public TextView duringTime;
        public TextView beginTime;
        public TextView joinButton;
        public RelativeLayout callLogView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avuserLogoIv);
            callIcon = itemView.findViewById(R.id.avCallImg);
            meetingName = itemView.findViewById(R.id.avMeetingNameTv);
            typeOrTime = itemView.findViewById(R.id.meetingTypeOrTime);
            duringTime = itemView.findViewById(R.id.meetingDuringTime);
            beginTime = itemView.findViewById(R.id.meetingBeginTime);
            joinButton = itemView.findViewById(R.id.joinTv);
            callLogView = itemView.findViewById(R.id.avCallLogView);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.avCallLogTitle);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadText;
        LinearLayout loadLayout;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.pbLoad);
            this.loadText = itemView.findViewById(R.id.tvLoadText);
            this.loadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the items lookup because the last position has no entry in items. With 3
        // items, position 3 gives 3 + 1 == 4 and returns the footer type.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }

        Object data = items.get(position);
        if (data instanceof CallLogTitleB) {
            return TYPE_TITLE;
        } else if (data instanceof CallLogEmptyContent) {
            return TYPE_EMPTY;
        } else if (data instanceof RecentTopModel) {
            return TYPE_NETWORK;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * Marker row models matched by type in getItemViewType. Only the text of CallLogTitleB is
     * bound into a view.
     */
    public static final class CallLogTitleB implements Serializable {
        String tilte;
    }

    public static final class CallLogEmptyContent implements Serializable {
        String tilte;
    }

    public static final class RecentTopModel implements Serializable {
        boolean showNetWork;
    }

    /**
     * onItemClick fires for taps on the whole row and onJoinClick for taps on the join button,
     * each with the bound VideoRoomBean.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoRoomBean bean);

        void onJoinClick(VideoRoomBean bean);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Rebinds every row, not only the footer, so each state change redraws the whole list.
     */
    public void setLoadState(int state) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    /**
     * True only when the call's fromId is non-empty and equals the logged-in user's id, ignoring
     * case. An empty or null fromId counts as someone else's call.
     */
    protected boolean isFromSelf(VideoRoomBean bean) {
        return !TextUtils.isEmpty(bean.getFromId()) && bean.getFromId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId());
    }

    private class NetworkViewHolder extends RecyclerView.ViewHolder {
        View layout;

        public NetworkViewHolder(@NonNull View itemView) {
            super(itemView);
            // The banner view id comes from the chat module's resources, not from this module's R.
            layout = itemView.findViewById(com.belvelio.sasa.chat.R.id.rc_layout_network);
        }
    }

}
