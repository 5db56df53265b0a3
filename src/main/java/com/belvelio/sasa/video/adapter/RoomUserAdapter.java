/*
 * Shows each participant of a multi-user call as one row holding a VideoViewForTyMutil.
 * onBindViewHolder reads a MutiTyUserBean from the shared users list. It pushes that bean's
 * avatar, name, sender and receive flags, remote participant, room and auto value into the view,
 * and runs a progress animation until the bean reports a connection. Row taps go to one
 * OnUserClickListener. The adapter can also hold an AvCountDownTimer; setController must be called
 * before startController or setTimeListener, which otherwise do nothing.
 */
package com.belvelio.sasa.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.video.R;
import com.belvelio.sasa.video.bean.MutiTyUserBean;
import com.belvelio.sasa.video.view.VideoViewForTyMutil;

import java.util.concurrent.CopyOnWriteArrayList;

public class RoomUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly and only sees changes after the caller notifies it. Entries that are not
     * MutiTyUserBean still count in getItemCount but get nothing bound.
     */
    private CopyOnWriteArrayList users = new CopyOnWriteArrayList();
    /**
     * Stays null until setController, and the methods that use it skip silently while it is null.
     */
    private AvCountDownTimer controller = null;
    private OnUserClickListener clickListener;

    public RoomUserAdapter(CopyOnWriteArrayList list, Context context) {
        this.users = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_video_mt_ty_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof ViewHolder) {
            Object data = users.get(position);
            if (data instanceof MutiTyUserBean) {
                MutiTyUserBean bean = (MutiTyUserBean) data;
                // userBean must be non-null, since its image is read below with no check. An empty
                // image falls back to the default avatar drawable instead of loading by user id.
                VideoRoomUserBean userBean = bean.getUserBean();


                //显示头像
                if (!TextUtils.isEmpty(userBean.getImage())) {
                    ImageUtils.loadAvatar(((ViewHolder) holder).videoView.getHeadImgView(), userBean.getUserId(), userBean.getImage());
                } else {
                    ((ViewHolder) holder).videoView.getHeadImgView().setImageResource(R.drawable.common_icon_default_avatar);
                }


                ((ViewHolder) holder).videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read when the tap happens, so a callback passed to
                        // addCallback after binding still gets taps.
                        if (clickListener != null) {
                            clickListener.onUserClick();
                        }
                    }
                });


                ((ViewHolder) holder).videoView.setSender(bean.isSender());
                ((ViewHolder) holder).videoView.setRemoteParticipantData(bean.getRemoteParticipant());
                ((ViewHolder) holder).videoView.setUserName(userBean.getNickName());
                // A bean that is not yet connected shows the progress animation. After
                // setConnect(true) on the bean and a rebind, the animation stops.
                if (bean.isConnect()) {
                    ((ViewHolder) holder).videoView.stopProgressAnimation();
                } else {
                    ((ViewHolder) holder).videoView.startProgressAnimation();
                }

                ((ViewHolder) holder).videoView.setConnect(bean.isConnect());

                ((ViewHolder) holder).videoView.setReceiverToReceive(bean.isReceive());

                if (bean.getRoom() != null) {
                    ((ViewHolder) holder).videoView.setRoom(bean.getRoom());
                } else {
                    ((ViewHolder) holder).videoView.setRoom(null);
                }

                ((ViewHolder) holder).videoView.refreshVoiceStatus();
                ((ViewHolder) holder).videoView.setAuto(bean.getAuto());
                LogUtils.logFormattedWithTag("startConnect", userBean.getNickName() + "---------stopConnect-----上线啦---是否静音----" + ((ViewHolder) holder).videoView.getVoiceEnable());
            }
        }

        // Marks this holder as not recyclable, so RecyclerView does not hand this row's video view
        // to another position to rebind it with a different user.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    public void addCallback(OnUserClickListener callback) {
        this.clickListener = callback;
    }


    public void setController(AvCountDownTimer countDownTimer) {
        controller = countDownTimer;
    }

    public void startController() {
        if (controller != null) {
            controller.start();
        }
    }

    public void setTimeListener(AvCountDownTimer.TimeListener listener) {
        if (controller != null) {
            controller.setTimeListener(listener);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public VideoViewForTyMutil videoView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_room_ty_Mutil);
        }
    }


    /**
     * Takes no argument, so the callback cannot tell which participant row was tapped.
     */
    public interface OnUserClickListener {
        void onUserClick();
    }
}
