/*
 * Shows a chat's photo and video messages in a four-column grid with sticky month-year headers.
 * The messages are loaded through SearchHistoryViewModel using the type and chat id from the
 * launching intent. The activity owns the message list that the inner adapter reads. It keeps that
 * list in step with the database result and with app-wide bus events that delete or update a
 * single message. Tapping a tile opens PhotoViewActivity with the whole list and the tile's index.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.StickyDecoration;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SearchHistoryPhotoVideoActivity extends AbsLifecycleActivity<SearchHistoryViewModel> {
    private int type;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private List<MyMessage> messages = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_history_phone_video);
        initViews();
    }

    /**
     * mode decides which query getMessages runs: 1 loads a friend's media by id, and any other
     * value loads a group's media.
     */
    public static void start(Activity context, int mode, String id) {
        Intent intent = new Intent(context, SearchHistoryPhotoVideoActivity.class)
                .putExtra("type", mode).putExtra("chatId", id);
        context.startActivity(intent);
    }

    private void initViews() {
        // The field's initial value of 0 serves as the default, so a missing extra leads to the
        // group media query.
        type = getIntent().getIntExtra("type", type);
        chatId = getIntent().getStringExtra("chatId");
        setTitleText(StringUtils2.getString(R.string.common_ctrl_media));
        recyclerView = findViewById(R.id.recyclerview);

        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is built only after the layout manager is set, because createDecoration
        // hands both recyclerView and layoutManager to resetSpan.
        recyclerView.addItemDecoration(createDecoration());
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);

        // These observers are tied to this activity's lifecycle. Each new query result replaces
        // the list wholesale, while the two bus keys apply single-item removals and updates.
        viewModel.getMessages(type, chatId).observe(this, this::updateMessages);
        LiveBus.get().with(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM, String.class).observe(this, this::removeMessage);
        LiveBus.get().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_UPDATE_ITEM, MyMessage.class).observe(this, this::insertMessage);
    }

    /**
     * The list instance is kept and refilled rather than replaced, because the adapter and the
     * header callback both read this same field.
     */
    private void updateMessages(List<MyMessage> data) {
        this.messages.clear();
        this.messages.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty or null ids are ignored, and an id not in the list changes nothing; only the first
     * match is removed and animated out.
     */
    private void removeMessage(String msgId) {
        if (StringUtils2.isNotEmpty(msgId)) {
            int index = indexOfMessage(msgId);
            if (index > -1) {
                messages.remove(index);
                adapter.notifyItemRemoved(index);
            }
        }
    }

    // Replaces the stored message with the updated one
    private void insertMessage(MyMessage message) {
        if (message == null) {
            return;
        }
        // Only messages already in the list are touched, so an update for an unknown id is dropped
        // rather than appended. Example: with [A, B, C] and an updated B at index 1, the add gives
        // [A, B', B, C], and removing index 2 leaves [A, B', C].
        int index = indexOfMessage(message.getMsgId());
        if (index > -1) {
            messages.add(index, message);
            messages.remove(index + 1);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Linear scan that returns the first index whose message id equals msgId, or -1 if none does;
     * msgId must not be null, since equals is called on it.
     */
    private int indexOfMessage(String msgId) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (msgId.equals(messages.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private RecyclerView.ItemDecoration createDecoration() {
        // The header text for each position comes from getTimeTitle, and the header height and
        // text size are converted from dp to pixels.
        return StickyDecoration.Builder.init(this::getTimeTitle)
                .resetSpan(recyclerView, layoutManager)
                .setGroupBackground(getResources().getColor(R.color.bg_default))
                .setGroupTextColor(getResources().getColor(R.color.text_color_gray_dark))
                .setGroupHeight(ScreenUtil.dpToPx(18.0F))
                .setGroupTextSize(ScreenUtil.dpToPx(15.0F))
                .setDivideColor(getResources().getColor(R.color.white))
                .build();
    }

    private String getTimeTitle(int position) {
        // Formats the message's server time as month and year for the sticky header, so position
        // must lie within the current list.
        return TimeUtil.formatMonthYear(messages.get(position).getServerTime());
    }

    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((PhotoViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public PhotoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(SearchHistoryPhotoVideoActivity.this).inflate(R.layout.activity_chat_search_histroy_phone_video_item, parent, false));
        }

        public void bindItem(@NonNull PhotoViewHolder holder, int position) {
            MyMessage message = messages.get(position);
            final int msgType = message.getMsgType();
            // Type 2 tiles hide the duration label, and every other type shows the duration as
            // mm:ss. Example: 125 seconds gives 2 minutes and 125 - 120 = 5 seconds, shown as
            // 02:05. Minutes are not capped, so 3700 seconds shows as 61:40.
            if (msgType == 2) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                long minutes = TimeUnit.SECONDS.toMinutes(message.getDuration());
                long second = TimeUnit.SECONDS.toSeconds(message.getDuration()) - minutes * 60;
                String time = String.format(Locale.CHINA, "%02d:%02d", minutes, second);
                holder.timeView.setText(time);
            }

            MyMessageJson myMessageJson = message.getMyMessageJson();
            // The local file is loaded only when its path is set and the file still exists;
            // otherwise the image URL is loaded through loadImageWithDefault.
            if (!TextUtils.isEmpty(myMessageJson.getLocal_url())) {
                File file = new File(myMessageJson.getLocal_url());
                if (file.exists()) {
                    ImageUtils.loadFile(holder.imageView, myMessageJson.getLocal_url());
                } else {
                    ImageUtils.loadImageWithDefault(holder.imageView, myMessageJson.getImg_url());
                }
            } else {
                ImageUtils.loadImageWithDefault(holder.imageView, myMessageJson.getImg_url());
            }

            holder.itemView.setOnClickListener((v) -> {
                onItemClick(message, msgType, v);
            });
        }

        private void onItemClick(MyMessage message, int msgType, View v) {
            // The index is looked up by id in the current list, so it matches the list handed to
            // the viewer even if items have moved since this holder was bound.
            int index = indexOfMessage(message.getMsgId());
            PhotoViewActivity.startWithChat(SearchHistoryPhotoVideoActivity.this, messages, index, msgType, chatId, false);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
