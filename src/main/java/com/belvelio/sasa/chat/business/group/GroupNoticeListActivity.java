/*
 * Lists stored group notices and opens the detail screen for the one the user taps. onCreate reads
 * the chat from the intent, sets up the RecyclerView, then updates the recent chat entry and marks
 * notices read. The list comes from the view model's getNotices LiveData and is replaced in full
 * on each emission. Single deletions arrive as a msgId on removedMsgLiveData and remove one row.
 * The adapter reads the activity's notices list directly, so each change to that list must be
 * followed by the matching notify call.
 */
package com.belvelio.sasa.chat.business.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupNoticeListActivity extends AbsLifecycleActivity<GroupNoticeViewModel> {
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    private IChat chat;
    /**
     * This list is shared with the adapter and never reassigned. It is only cleared, refilled or
     * shrunk, each time together with a notify call.
     */
    private List<MyNotice> notices = new ArrayList<>();

    public static void launch(Context context, IChat chat) {
        Intent intent = new Intent(context, GroupNoticeListActivity.class);
        intent.putExtra("iChat", chat);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notes);
        chat = (IChat) getIntent().getSerializableExtra("iChat");
        initRecyclerView();

        // Both calls run once, when the screen is created, not on each resume.
        RecentChatDao.getInstance().updateChatFromMessage(chat, "", null);
        NoticeDao.getInstance().markMomentsRead();
    }

    private void initRecyclerView() {
        setTitle(StringUtils2.getString(R.string.chat_txt_group_notes));
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new NoticeAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each emission goes to updateNotices, which replaces every row.
        viewModel.getNotices().observe(this, this::updateNotices);
    }

    /**
     * Every position may change, so the whole adapter is refreshed rather than single items.
     */
    private void updateNotices(List<MyNotice> list) {
        notices.clear();
        notices.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRemovedMsgLiveData().observe(this, this::removeNotice);
    }

    /**
     * An id not in the list gives -1 and is ignored. For example, with rows [a, b, c], msgId "b"
     * gives index 1; that row is removed and notifyItemRemoved(1) animates only its removal.
     */
    private void removeNotice(String msgId) {
        int index = indexOfMsg(msgId);
        if (index > -1) {
            notices.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * A linear scan that returns the first match, so with duplicate msgIds only the first is
     * removed. The argument is the receiver of equals, so it must not be null, while a notice's
     * own msgId may be.
     */
    private int indexOfMsg(String msgId) {
        int size = notices.size();
        for (int i = 0; i < size; i++) {
            if (msgId.equals(notices.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Caches the views of one activity_new_friend_list_item row so binding does not look them up
     * again.
     */
    private static final class NoticeViewHolder extends RecyclerView.ViewHolder {
        View rowLayout;
        CircleImageView avatarIv;
        TextView nameTv;
        TextView messageTv;

        TextView statusTv;

        View deleteLayout;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.itemLL);
            avatarIv = itemView.findViewById(R.id.logoIv);
            nameTv = itemView.findViewById(R.id.nameTv);
            messageTv = itemView.findViewById(R.id.messageTv);
            statusTv = itemView.findViewById(R.id.tv_confirm);
            deleteLayout = itemView.findViewById(R.id.delLL);
        }
    }

    private class NoticeAdapter extends RecyclerView.Adapter<NoticeViewHolder> {
        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }

        @NonNull
        public NoticeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return new NoticeViewHolder(LayoutInflater.from(GroupNoticeListActivity.this)
                    .inflate(R.layout.activity_new_friend_list_item, parent, false));
        }

        /**
         * Rows are recycled, so each bind first resets the status view to the grey style. Only the
         * pending case then switches it to the confirm style. Without the reset, a reused row that
         * had been pending would keep white text on a settled notice. The status mapping matches
         * updateButtons in the detail screen: 1 Allowed, 2 Declined, 3 or past end time Expired,
         * otherwise View.
         */
        public void bindHolder(@NonNull NoticeViewHolder holder, int position) {
            final MyNotice item = notices.get(position);
            ImageUtils.loadAvatar(holder.avatarIv, item.getFromId(), item.getFromHeadImg());
            holder.nameTv.setText(item.getFromNickName());
            holder.messageTv.setText(item.getText());

            long end = item.optEndTime();

            // 1已同意
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_card_gary_22));
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));

            if (item.getApplyStatus() == 1) {
                holder.statusTv.setText(StringUtils2.getString(R.string.common_ctrl_allowed));

            } else if (item.getApplyStatus() == 2) {
                holder.statusTv.setText(StringUtils2.getString(R.string.common_ctrl_declined));

            } else if (item.getApplyStatus() == 3 || (end != 0 && TimeUtil.serverSeconds() > end)) {
                holder.statusTv.setText(StringUtils2.getString(R.string.common_ctrl_expired));

            } else {
                holder.statusTv.setText(StringUtils2.getString(R.string.common_ctrl_view));
                holder.statusTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm_circle));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_white));
            }

            // The listeners are rebound on every bind so they capture the notice now shown in this
            // row.
            holder.deleteLayout.setOnClickListener(v -> onDeleteClick(item, v));
            holder.rowLayout.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onDeleteClick(MyNotice item, View v) {
            // The view model deletes the notice and posts its msgId back, and removeNotice then
            // drops the row.
            viewModel.deleteNotice(item.getMsgId());
        }

        private void onItemClick(MyNotice item, View v) {
            // The detail screen works on the serialized copy of this notice passed in the intent.
            GroupNoticeDetailActivity.launch(GroupNoticeListActivity.this, item);
        }
    }
}
