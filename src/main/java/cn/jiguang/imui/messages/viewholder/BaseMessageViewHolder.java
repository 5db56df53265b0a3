/*
 * Binds the shared parts of a chat message row: the date header, the item time, the sender's
 * avatar and name, the send and read state, likes, the multi-select overlay, the quoted-reply
 * block and the click routing. Subclasses extend it for each message kind. The adapter must fill
 * the public fields (mChatInfo, mContext, msgListAdapter, mData, the listeners and the selection
 * flags) before onBind runs, because onBind dereferences mChatInfo and uses the others directly.
 * Avatar and name data arrive asynchronously through FriendInfoManager or GroupMemberCache
 * callbacks that are registered against itemView in onBind and removed again in onViewRecycled1.
 */
package cn.jiguang.imui.messages.viewholder;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.ViewHolder;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.OldMessageView;
import cn.jiguang.imui.view.RoundTextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.friend.GroupResultCallback;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.friend.GroupMemberCallback;
import com.belvelio.sasa.common.friend.GroupMemberCache;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

@SuppressWarnings("rawtypes")
abstract public class BaseMessageViewHolder<MESSAGE extends IMessage>
        extends ViewHolder<MESSAGE>  implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed by the constructor; it picks the outgoing branch of onBind (read marks, resend icon,
     * no name) or the incoming one (name lookup, read marking, like button).
     */
    public boolean mIsSender;

    public RoundTextView mDateTv;
    public TextView mDisplayNameTv;
    public CircleImageView mAvatarIv;
    public TextView mItemTime;
    public ProgressBar mSendingPb;
    public ImageView mResendIb;
    public ImageView mMarkReadIv;
    public View timeAndReadStateLL;
    public ImageView chat_icon_fabulous;
    public LinearLayout chat_icon_fabulous_linearlayout;
    public TextView chat_icon_fabulous_number;

    /**
     * All three listeners are null-checked at click time, so an unset listener only makes the
     * click do nothing.
     */
    public MsgListAdapter.OnMsgClickListener<MESSAGE> mMsgClickListener;
    public MsgListAdapter.OnMsgEventListener<MESSAGE> mMsgEventClickListener;
    public MsgListAdapter.OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;

    public ImageView selectIv;
    public View centMsgLL;
    public View backgroundLL;
    public View foregroundLL;
    public View allMsgLL;
    public View oldMsgLL;
    public View newMsgLL;
    public OldMessageView oldMessageView;
    /**
     * Eight dp converted to pixels once in the constructor.
     */
    public int radius;
    public Context mContext;
    public MediaPlayer mMediaPlayer;

    public MsgListAdapter msgListAdapter;
    public IChat mChatInfo;
    public List<MsgListAdapter.Wrapper> mData;
    public LinkedHashMap<String, Friend> mUserInfoCache4Adapter;

    public int mPosition;
    public boolean mScroll;
    public boolean mIsSelectedMode;
    public boolean mIsFlash;
    public boolean mIsSelected;

    public ImageLoader mImageLoader;
    public float mDensity;

    /**
     * Leaves mIsSender false and every view field null, so onBind takes the incoming branch and
     * skips every null-guarded view.
     */
    @Deprecated
    public BaseMessageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each lookup may return null when a layout lacks that view; most of onBind checks for null
     * before touching a view for that reason.
     */
    public BaseMessageViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_display_name);
        mAvatarIv = (CircleImageView)itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        mItemTime = itemView.findViewById(R.id.aurora_tv_msgitem_item_time);
        mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mMarkReadIv = itemView.findViewById(R.id.aurora_tv_msgitem_item_read);
        timeAndReadStateLL = itemView.findViewById(R.id.aurora_ll_msgitem_read_state);
        chat_icon_fabulous=itemView.findViewById(R.id.chat_icon_fabulous);
        chat_icon_fabulous_linearlayout=itemView.findViewById(R.id.chat_icon_fabulous_linearlayout);
        chat_icon_fabulous_number=itemView.findViewById(R.id.chat_icon_fabulous_number);

        selectIv = itemView.findViewById(R.id.aurora_cb_msgitem_select);
        centMsgLL = itemView.findViewById(R.id.ll_base_msg_item_center);
        backgroundLL = itemView.findViewById(R.id.ll_base_msg_item_background);
        foregroundLL = itemView.findViewById(R.id.ll_base_msg_item_foreground);
        allMsgLL = itemView.findViewById(R.id.aurora_tv_msgitem_ll);
        oldMsgLL = itemView.findViewById(R.id.aurora_tv_msgitem_ll_old);
        newMsgLL = itemView.findViewById(R.id.aurora_tv_msgitem_ll_new);
        oldMessageView = itemView.findViewById(R.id.aurora_tv_msgitem_old_message);
        radius = ScreenUtil.dpToPx(8.0F);
    }



    /**
     * Unregisters the callbacks that onBind attached to itemView, so a late result from the friend
     * or group cache cannot overwrite a row that now shows another message. The branch mirrors
     * onBind: private chats use the friend manager, and all other chats clear both group caches.
     */
    @Override
    public void onViewRecycled1(ViewHolder holder) {
        super.onViewRecycled1(holder);
        if (mChatInfo.isPrivate()) {
            FriendInfoManager.initHandlers().unbindView(holder.itemView);
        } else {
            GroupMemberCache.initHandlers().removeCallback(holder.itemView);
            GroupCache.initHandlers().removeCallback(holder.itemView);
        }
    }

    /**
     * Fits an image into maxShowSize along its longer side. Example: 1000x500 with max 200 gives
     * scale 5, so 200x100; the minimum width is 150 and 200 passes. For 300x1200, scale 6 gives
     * 50x200, and the width is raised to 150 while the height stays 200, so the aspect ratio is
     * not kept. Smaller images are scaled up the same way, because scale drops below 1.
     */
    public int[] getImageWH(MyMessageJson msgContent, int type, int maxShowSize, int defaultHeight){
        int width = msgContent.getW();
        int height = msgContent.getH();
        int[] widthAndHeight = null;
        // A missing or zero size from the message JSON falls back to the full width and the
        // caller's default height.
        if(width<1||height<1){
            width = maxShowSize;
            height = defaultHeight;
        }else {
            float scale = (float)(Math.max(width,height))/(maxShowSize * 1.0f);

            width = (int)(width/scale);
            height = (int)(height/scale);

            int minShowSize = maxShowSize * 3 / 4;
            // On small-height screens with type 4 the minimum equals the maximum, so the width
            // always ends up at maxShowSize.
            if(ScreenUtil.isSmallHeightScreen()&&type==4){
                minShowSize = maxShowSize;
            }
            if(width<minShowSize){
                width = minShowSize;
            }
        }
        //是否为引用消息 针对引用消息做处理
        if(msgContent.getIsReply()==1) {
            // Reply messages are stretched to full width, and the height is rescaled with integer
            // division. Example: 150x200 with max 200 becomes 200x266.
            height = height * maxShowSize / width;
            width = maxShowSize;
        }
        widthAndHeight = new int[]{width,height};
        return widthAndHeight;
    }

    @Override
    public void onBind(MESSAGE message) {

        // Serializes the whole message with Gson on every bind, but only in debug builds.
        if (BaseApplication.isDebug()) {
            LogUtils.logWithTag("Message", new Gson().toJson(message) + "-----msgId:" + message.getMsgId());
        }

        // The date header appears only when the message has a precomputed show-time string.
        // Otherwise it is hidden, so a recycled row does not keep an old header.
        if (mDateTv != null) {
            if (!TextUtils.isEmpty(message.getShowTimeString())) {
                mDateTv.setText(message.getShowTimeString());
                mDateTv.setVisibility(View.VISIBLE);
            } else {
                mDateTv.setVisibility(View.GONE);
            }
        }

        if (mItemTime != null) {
            mItemTime.setText(TimeUtil.formatTime(message.getTime()+""));
        }

        // For incoming messages, the chat's target type chooses where the avatar and name come
        // from. Private chats use the friend manager, target type 2 uses the group member cache,
        // and target type 8 loads the avatar straight from fields on the message.
        if (!mIsSender) {
            if (mChatInfo.isPrivate()) {
                if (mDisplayNameTv != null) {
                    mDisplayNameTv.setVisibility(View.GONE);
                }
                // The first callback fills the row from the message's sender. The row is then
                // tagged with the sender id and registered with bindView, so later friend updates
                // also reach it until onViewRecycled1 unbinds it.
                FriendInfoManager.initHandlers().requestFriendFromMessage((MyMessage) message, new FriendCallback() {
                    @Override
                    public void onResult(Friend friend) {
                        setNickNameAndImage(friend);
                    }
                });
                itemView.setTag(R.id.tag_key, message.getFromUserId());
                FriendInfoManager.initHandlers().bindView(itemView, new FriendCallback() {
                    @Override
                    public void onResult(Friend friend) {
                        setNickNameAndImage(friend);
                    }
                });
            } else if (mChatInfo.getTargetType() == 2){
                if (mDisplayNameTv != null) {
                    mDisplayNameTv.setVisibility(View.VISIBLE);
                }
                // Requests the member for this group and sender. The tag set next combines the
                // message's target id and the sender id with '#' before the row is registered for
                // later member updates.
                GroupMemberCache.initHandlers().requestMember(mChatInfo.getTargetId(), message.getFromUserId(), (MyMessage)message, new GroupMemberCallback() {
                    @Override
                    public void onResult(GroupMemberBean memberBean, boolean isDisplay) {
                        setNickNameAndImage(memberBean, isDisplay);
                    }
                });
                itemView.setTag(R.id.tag_key, ((MyMessage)message).getTargetId()+"#"+message.getFromUserId());
                GroupMemberCache.initHandlers().addCallback(itemView, new GroupMemberCallback() {
                    @Override
                    public void onResult(GroupMemberBean bean, boolean isDisplay) {
                        setNickNameAndImage(bean, isDisplay);
                    }
                });
                // Group-level updates only toggle the name's visibility; a display flag of 1 shows
                // it. Null group results are ignored.
                GroupCache.initHandlers().addCallback(itemView, new GroupResultCallback() {
                    @Override
                    public void onResult(GroupBean bean) {
                        if (bean != null) {
                            showNickName(bean.getDisplay() == 1);
                        }
                    }
                });
            } else if (mChatInfo.getTargetType() == 8) {
                if (mDisplayNameTv != null) {
                    mDisplayNameTv.setVisibility(View.GONE);
                }

                if (mAvatarIv != null) {
                    ImageUtils.loadAvatar(mAvatarIv, message.getFromUserId(), message.getFromUserImage());
                }
            }
        } else {
            if (mDisplayNameTv != null) {
                mDisplayNameTv.setVisibility(View.GONE);
            }
        }


        // Each listener captures this bind's message, so it must be set again on every bind;
        // otherwise a recycled row would report the previous message.
        if (mAvatarIv != null) {
            mAvatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgEventClickListener != null) {
                        mMsgEventClickListener.onAvatarClick(message);
                    }
                }
            });
        }
        if (chat_icon_fabulous != null) {
            chat_icon_fabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgEventClickListener != null) {
                        mMsgEventClickListener.onLikeClick(message);
                    }
                }
            });
        }

        if (chat_icon_fabulous_linearlayout != null) {
            chat_icon_fabulous_linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgEventClickListener != null) {
                        mMsgEventClickListener.onLikeCountClick(message);
                    }
                }
            });
        }

        // Resets the status views to GONE before the branches below, because a recycled holder
        // keeps the visibility from its previous message.
        if (mSendingPb != null) {
            mSendingPb.setVisibility(View.GONE);
        }
        if (mResendIb != null) {
            mResendIb.setVisibility(View.GONE);
        }
        if (mMarkReadIv != null) {
            mMarkReadIv.setVisibility(View.GONE);
        }
        int likeCount = message.getLikeCount();
        if (mIsSender) {
            if (mMarkReadIv != null) {
                mMarkReadIv.setVisibility(View.VISIBLE);

                // Read states 0 to 3 each pick a drawable, and any other value hides the mark. A
                // non-null tag on the view selects the alternate drawable set with the doubled
                // suffix.
                switch (message.getMsgRead()) {
                    case 0:
                        mMarkReadIv.setImageResource(mMarkReadIv.getTag()!=null ? R.drawable.chat_icon_msg_item_read_state_00 : R.drawable.chat_icon_msg_item_read_state_0);
                        break;
                    case 1:
                        mMarkReadIv.setImageResource(mMarkReadIv.getTag()!=null ? R.drawable.chat_icon_msg_item_read_state_11 : R.drawable.chat_icon_msg_item_read_state_1);
                        break;
                    case 2:
                        mMarkReadIv.setImageResource(mMarkReadIv.getTag()!=null ? R.drawable.chat_icon_msg_item_read_state_22 : R.drawable.chat_icon_msg_item_read_state_2);
                        mMarkReadIv.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mMarkReadIv.setImageResource(mMarkReadIv.getTag()!=null ? R.drawable.chat_icon_msg_item_read_state_33 : R.drawable.chat_icon_msg_item_read_state_3);
                        mMarkReadIv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mMarkReadIv.setVisibility(View.GONE);
                        break;
                }
            }

            // State 102 shows a clickable resend icon that forwards to onStatusViewClick. State
            // 103 shows an error icon and clears the click listener, so a recycled row cannot keep
            // a stale resend action. In both cases the read mark is hidden.
            switch (message.getMsgState()) {
                case 102:
                    if (mMarkReadIv != null) {
                        mMarkReadIv.setVisibility(View.GONE);
                    }
                    mResendIb.setVisibility(View.VISIBLE);
                    mResendIb.setImageResource(R.drawable.aurora_send_msg_error_resend);
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgEventClickListener != null) {
                                mMsgEventClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    break;
                case 103:
                    if (mMarkReadIv != null) {
                        mMarkReadIv.setVisibility(View.GONE);
                    }
                    mResendIb.setVisibility(View.VISIBLE);
                    mResendIb.setImageResource(R.drawable.aurora_send_msg_error);
                    mResendIb.setOnClickListener(null);
                    break;
                default:
                    break;
            }

            //send read state
            if (timeAndReadStateLL != null && message.isSend() && message.getMsgState() == 101) {
                timeAndReadStateLL.setOnClickListener(view -> {
                    if (mMsgEventClickListener != null) {
                        mMsgEventClickListener.onMsgStatueClick(message);
                    }
                });

            } else if (timeAndReadStateLL != null) {
                timeAndReadStateLL.setOnClickListener(null);
            }
            
            // Outgoing rows never show the like button. The count and its container appear only
            // when likeCount is above 0.
            if (chat_icon_fabulous!=null) {
                chat_icon_fabulous.setVisibility(View.GONE);
            }
            if (chat_icon_fabulous_number!=null) {
                chat_icon_fabulous_number.setText(""+likeCount);
                if (likeCount==0) {
                    chat_icon_fabulous_number.setVisibility(View.GONE);
                }else chat_icon_fabulous_number.setVisibility(View.VISIBLE);
            }
            if (chat_icon_fabulous_linearlayout!=null) {
                chat_icon_fabulous_linearlayout.setVisibility(likeCount>0 ? View.VISIBLE : View.GONE);
            }
            
        } else { // receive
            if (mMarkReadIv != null) {
                mMarkReadIv.setVisibility(message.getIsTransmit()==1 ? View.VISIBLE : View.GONE);
            }

            // Every bind of an incoming message whose read state is not 3 marks it read in the
            // database. After the update finishes, the message is posted on the LiveBus read-state
            // key.
            if(message.getMsgRead() != 3){
                MessageDao.getInstance().markMessageRead(message.getMsgId(), new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_STATE_READ, message);
                    }
                });
            }

            // The icon shows whether the current user already liked the message, and it is visible
            // only for types accepted by isCanLike.
            if (chat_icon_fabulous!=null) {
                chat_icon_fabulous.setImageResource(message.isLikeBySelf() ? R.drawable.chat_icon_fabuloused : R.drawable.chat_icon_fabulous);
                chat_icon_fabulous.setVisibility(isCanLike(message.getType()) ? View.VISIBLE : View.GONE);

                // In private chats, the button is also hidden when the target id is shorter than
                // AppConfig.maxRetryCount.
                if (mChatInfo.isPrivate() && mChatInfo.getTargetId().length()<AppConfig.maxRetryCount){
                    chat_icon_fabulous.setVisibility(View.GONE);
                }
            }
            if (chat_icon_fabulous_number!=null) {
                chat_icon_fabulous_number.setText(""+likeCount);
                if (likeCount==0) {
                    chat_icon_fabulous_number.setVisibility(View.GONE);
                }else chat_icon_fabulous_number.setVisibility(View.VISIBLE);
            }
            
            // When there are likes, the like row's top margin is set from a dimension resource:
            // negative for type 1, positive for other types. The avatar's bottom margin becomes
            // that margin plus the text_size_27 dimension. With no likes the bottom margin is
            // reset to 0, which clears any value left from a recycled row.
            if (chat_icon_fabulous_linearlayout!=null) {
                chat_icon_fabulous_linearlayout.setVisibility(likeCount>0 ? View.VISIBLE : View.GONE);
                if (mAvatarIv != null) {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mAvatarIv.getLayoutParams();
                    int topMargin = 0;
                    if (likeCount>0) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chat_icon_fabulous_linearlayout.getLayoutParams();
                        if (message.getType() == 1) {
                            layoutParams.topMargin=-mContext.getResources().getDimensionPixelOffset(R.dimen.textSize_10);
                        } else {
                            layoutParams.topMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.text_size_8);
                        }
                        topMargin = layoutParams.topMargin+mContext.getResources().getDimensionPixelOffset(R.dimen.text_size_27);
                    }
                    layoutParams1.bottomMargin = topMargin;
                }
            }
        }

        //是否为多选消息
        if (foregroundLL != null && selectIv != null) {
            // In select mode the foreground overlay covers the row and takes its clicks. The
            // position is read with getAdapterPosition at click time rather than at bind time,
            // because the row's position can change after binding.
            if (mIsSelectedMode) {
                foregroundLL.setVisibility(View.VISIBLE);
                foregroundLL.setOnClickListener(v -> {
                    if (MessageTypes.isDisplayable(message.getType())) {
                        msgListAdapter.setMsgSelectMode(mData.get(getAdapterPosition()));
                    }
                });
                // Non-displayable types use INVISIBLE instead of GONE, so the checkbox space stays
                // reserved and rows remain aligned.
                if (MessageTypes.isDisplayable(message.getType())) {
                    selectIv.setVisibility(View.VISIBLE);
                } else {
                    selectIv.setVisibility(View.INVISIBLE);
                }
                //选中状态
                selectIv.setImageResource(mIsSelected ? R.drawable.common_icon_select_hover : R.drawable.common_icon_select_nor);
            } else {
                foregroundLL.setVisibility(View.GONE);
                selectIv.setVisibility(View.GONE);
            }
        }

        if (newMsgLL != null) {
            // While the quoted block is visible, pressing the message body also presses the quote,
            // so both highlight together. Returning false lets the click and long-click listeners
            // below still fire.
            newMsgLL.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (oldMsgLL != null && oldMsgLL.getVisibility() == View.VISIBLE) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                oldMsgLL.setPressed(true);
                                newMsgLL.setPressed(true);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                oldMsgLL.setPressed(false);
                                newMsgLL.setPressed(false);
                                break;
                        }
                        return false;
                    }
                    return false;
                }
            });

            newMsgLL.setOnClickListener(v -> {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            });

            // Returning true consumes the long press, so the click listener does not also fire
            // after the long-click menu.
            newMsgLL.setOnLongClickListener(v -> {
                //长按事件
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                return true;
            });
        }

        if (allMsgLL != null) {
            allMsgLL.setOnClickListener(v -> {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            });

            allMsgLL.setOnLongClickListener(v -> {
                //长按事件
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                return true;
            });
        }

        // Mirrors the pressed state onto the message body whenever newMsgLL exists, even when the
        // quote is hidden. It returns false for the same reason as the body's touch listener.
        if (oldMsgLL != null) {
            oldMsgLL.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (newMsgLL != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                newMsgLL.setPressed(true);
                                oldMsgLL.setPressed(true);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                newMsgLL.setPressed(false);
                                oldMsgLL.setPressed(false);
                                break;
                        }
                        return false;
                    }
                    return false;
                }
            });

            // The quote block is shown only for reply messages, and the quoted content is filled
            // from the message itself. Otherwise the block is hidden.
            if (message.getMsgJson().getIsReply() == 1) {
                oldMsgLL.setVisibility(View.VISIBLE);
                if (oldMessageView != null) {
                    oldMessageView.setReplyMessage((MyMessage) message);
                }
            } else oldMsgLL.setVisibility(View.GONE);

            // Clicking the quote goes to OnReplyMsgClick rather than the normal message click,
            // while a long press reuses the normal long-click handler.
            oldMsgLL.setOnClickListener(v -> {
                if (mMsgEventClickListener != null) {
                    mMsgEventClickListener.OnReplyMsgClick(message);
                }
            });

            oldMsgLL.setOnLongClickListener(v -> {
                //长按事件
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                return true;
            });
        }

        if (backgroundLL != null) {

        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {

    }


    /**
     * 通过私聊对象更换头像昵称
     */
    public void setNickNameAndImage(Friend userInfo) {
        if (mAvatarIv != null) {
            ImageUtils.loadAvatar(mAvatarIv, userInfo.getUserId(), userInfo.getImage());
        }

        if (mDisplayNameTv != null) {
            mDisplayNameTv.setVisibility(View.GONE);
        }
    }

    /**
     * 通过群聊对象更换头像昵称
     */
    public void setNickNameAndImage(GroupMemberBean memberBean, boolean isDisplay) {
        if (mAvatarIv != null) {
            ImageUtils.loadAvatar(mAvatarIv, memberBean.getUserId(), memberBean.getThumbnail());
        }

        if (mDisplayNameTv != null) {
            mDisplayNameTv.setText(memberBean.getNickName());
        }

        showNickName(isDisplay);
    }

    /**
     * Also used directly by the group-level callback, which changes only visibility and leaves the
     * nickname text from the last member result.
     */
    public void showNickName(boolean isDisplay) {
        if (mDisplayNameTv != null) {
            mDisplayNameTv.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }
    }

    //能点赞的消息类型
    private boolean isCanLike(int type){
        // A fixed list of eleven message type codes that may show the like button. Any other type
        // keeps the button hidden on incoming rows.
        return type==1 || type==2 || type==3 || type==4 ||
                type==5 || type==6 || type==8 || type==9 ||
                type==14 || type==30 || type==13;
    }
}
