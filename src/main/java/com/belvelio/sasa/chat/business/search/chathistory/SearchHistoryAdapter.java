/*
 * Shows message search results in a list whose row layout is chosen by each message's type. Types
 * 1 and 14 get a text row with the keyword highlighted in the message text, and type 5 gets a file
 * row with an icon, size and file name. The list passed to the constructor is held as given, so
 * its owner must call the notify methods after changing it. Tapping a text row opens the chat with
 * that message, and tapping a file row opens the stored file or a download screen.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.util.FileUriUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private Activity context;
    private List<MyMessage> messages;
    private String keyword;

    public SearchHistoryAdapter(Activity context, List<MyMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Only rows bound after this call pick up the new keyword, because nothing here refreshes rows
     * that are already on screen.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the message type returned by getItemViewType, so types 1 and 14 map to
        // the text row layout and type 5 maps to the file row layout.
        if (viewType == 1 || viewType == 14) {
            return new VH(LayoutInflater.from(context).inflate(R.layout.activity_chat_search_history_item,
                    parent, false));
        } else if (viewType == 5) {
            return new FVH(LayoutInflater.from(context).inflate(R.layout.activity_chat_search_history_file_item,
                    parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Which holder arrives depends on the message type, so each branch below binds only the
        // views that its own layout contains.
        MyMessage message = messages.get(position);
        if (holder instanceof VH) {
            final VH vh = (VH) holder;
            // When this condition holds, the row shows the sender's avatar and name for messages
            // this user sent and the chat target's otherwise; in every other case it shows the
            // sender. For example, a received message with op type 1 shows the target's avatar and
            // name.
            if (message.getOpType() == 1 || message.getMsgType() == 14) {
                if (message.isSend()) {
                    ImageUtils.loadAvatar(vh.avatarView, message.getFromUserId(), message.getFromUserImage());
                    vh.nameView.setText(message.getFromUserName());
                } else {
                    ImageUtils.loadAvatar(vh.avatarView, message.getTargetId(), message.getTargetImage());
                    vh.nameView.setText(message.getTargetName());
                }
            } else {
                ImageUtils.loadAvatar(vh.avatarView, message.getFromUserId(), message.getFromUserImage());
                vh.nameView.setText(message.getFromUserName());
            }

            // Only the date part of the server time is shown, as year/month/day.
            vh.timeView.setText(TimeUtil.formatWithPattern(message.getServerTime(), "yyyy/MM/dd"));
            vh.descView.setText(StringUtils2.highlightKeyword(message.getText(), keyword));
            // The listener captures this position's message, so it is set again on every bind to
            // follow holder reuse.
            vh.itemView.setOnClickListener((v) -> {
                jumpToChat(message, v);
            });
        } else if (holder instanceof FVH) {
            FVH fvh = (FVH) holder;
            fvh.timeView.setText(TimeUtil.formatWithPattern(message.getServerTime(), "yyyy/MM/dd"));
            MyMessageJson myMessageJson = message.getMyMessageJson();
            // The local path is preferred when picking the icon, and the remote file URL is the
            // fallback when the local path is empty.
            String url = myMessageJson.getLocal_url();
            if (TextUtils.isEmpty(url)) url = myMessageJson.getFile_url();
            fvh.typeIcon.setImageResource(FileUtils2.getFileIcon(url));
            fvh.sizeView.setText(FileUtils2.formatFileSize(myMessageJson.getSize()));
            fvh.fileNameView.setText(message.getText());

            // Uses the same sender-or-target rule as the text row, but here it depends only on op
            // type 1.
            if (message.getOpType() == 1) {
                if (message.isSend()) {
                    ImageUtils.loadAvatar(fvh.avatarView, message.getFromUserId(), message.getFromUserImage());
                    fvh.nameView.setText(message.getFromUserName());
                } else {
                    ImageUtils.loadAvatar(fvh.avatarView, message.getTargetId(), message.getTargetImage());
                    fvh.nameView.setText(message.getTargetName());
                }
            } else {
                ImageUtils.loadAvatar(fvh.avatarView, message.getFromUserId(), message.getFromUserImage());
                fvh.nameView.setText(message.getFromUserName());
            }

            fvh.itemView.setOnClickListener((v) -> {
                openFile(message, v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw message type ties the row layout to the type codes that
        // onCreateViewHolder handles.
        return messages.get(position).getMsgType();
    }

    /**
     * Sets the shared AppConfig.isTestMode flag to true, then starts ChatActivity with the tapped
     * message.
     */
    private void jumpToChat(MyMessage message, View v) {
        AppConfig.isTestMode = true;
        ChatActivity.startWithMessage(context, message);
    }

    /**
     * With no local path the message goes to FileDownloadDetailActivity; otherwise FileUriUtils
     * builds the intent that opens the stored file.
     */
    private void openFile(MyMessage message, View v) {
        if (TextUtils.isEmpty(message.getMyMessageJson().getLocal_url())) {
            FileDownloadDetailActivity.start(context, message);
        } else {
            context.startActivity(FileUriUtils.getFileUri(message.getMsgJson().getLocal_url()));
        }
    }


    /**
     * Holder for the text row; its views are looked up once here, so binding only has to set
     * content.
     */
    public static final class VH extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView descView;
        TextView timeView;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.descView = itemView.findViewById(R.id.tv_desc);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.avatarView = itemView.findViewById(R.id.iv_img);
        }
    }

    public static final class FVH extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView sizeView;
        TextView fileNameView;
        TextView timeView;
        ImageView typeIcon;
        View dividerView;
        public FVH(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.sizeView = itemView.findViewById(R.id.tv_file_size);
            this.fileNameView = itemView.findViewById(R.id.tv_file_name);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.avatarView = itemView.findViewById(R.id.iv_img);
            this.typeIcon = itemView.findViewById(R.id.iv_file_type);
            this.dividerView = itemView.findViewById(R.id.view_spit);
            this.dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
