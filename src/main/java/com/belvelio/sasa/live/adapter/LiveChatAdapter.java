/*
 * Keeps the live chat message list and shows it in a RecyclerView, one item_live_chat row per
 * LiveChatBean. addMessage appends a message, changes the homeBlack flag on earlier messages for
 * messageType 5 and 6, and scrolls to the new row. removeMessage and clearMessages drop rows and
 * refresh the whole list. addMessage and scrollToBottom depend on onAttachedToRecyclerView having
 * already stored the RecyclerView and its LinearLayoutManager. Long presses on a row or on its
 * content go to the OnItemActionListener with action 0.
 */
package com.belvelio.sasa.live.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.util.SeeMoreTextHelper;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.views.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveChatAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LiveChatBean> messages;
    private RecyclerView recyclerView;
    private OnItemActionListener<LiveChatBean> listener;
    private LinearLayoutManager layoutManager;
    private int chatMode;

    public LiveChatAdapter(Context context,int mode) {
        this.context = context;
        messages = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        chatMode = mode;
    }

    public void setOnItemActionListener(OnItemActionListener<LiveChatBean> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean's type becomes the view type, but every type inflates the same layout and
        // MessageViewHolder.
        return messages.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_live_chat, viewGroup, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MessageViewHolder) {
            ((MessageViewHolder) viewHolder).bindMessage(messages.get(position));
        }


        // Reads the bean that bindMessage stored as the row's tag. Returning false leaves the long
        // press unconsumed.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object obj = v.getTag();
                if (obj != null) {
                    LiveChatBean bean = (LiveChatBean) obj;
                    if (listener != null) {
                        listener.onItemAction(bean, 0);
                    }
                }
                return false;
            }
        });


    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of it;
        // addMessage uses this reference to find the visible rows.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public void addMessage(LiveChatBean message) {
        if (message == null) {
            return;
        }
        // A messageType 5 message sets homeBlack on every earlier message whose fromUserName
        // equals its user nickname, and a messageType 6 message clears it for the same messages.
        // Either message is still appended below.
        if (message.messageType == 5) {
            for (LiveChatBean bean : messages) {
                if (message.getUserNiceName().equals(bean.fromUserName)) {
                    bean.setHomeBlack(true);
                }
            }
        } else if (message.messageType == 6) {
            for (LiveChatBean bean : messages) {
                if (message.getUserNiceName().equals(bean.fromUserName)) {
                    bean.setHomeBlack(false);
                }
            }
        } else if (message.messageType == 1) {
            message.setContent(message.getContent());
        }
        // Example: with 10 messages, the new one goes to index 10. If the last fully visible row
        // is index 9, the list jumps straight to 10; otherwise it smooth scrolls there.
        int currentPosition = messages.size();
        messages.add(message);
        notifyItemInserted(currentPosition);
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (lastVisiblePosition != currentPosition - 1) {
            recyclerView.smoothScrollToPosition(currentPosition);
        } else {
            recyclerView.scrollToPosition(currentPosition);
        }
    }

    public void removeMessage(LiveChatBean message) {
        if (message == null) {
            return;
        }
        // Only the first message with a non-null id equal to the given one is removed, and
        // messages without an id are skipped. The whole list is refreshed even when nothing
        // matched.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() != null) {
                if (messages.get(i).getId().equals(message.getId())) {
                    messages.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void scrollToBottom(){
        // Does nothing on an empty list, which avoids a scroll to position -1.
        if(messages.size()>0){
            recyclerView.smoothScrollToPosition(messages.size() - 1);
        }
    }

    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
        notifyDataSetChanged();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView nameText;
        LinearLayout rootLayout;
        HeadImageView avatarView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content001);
            nameText = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.iv_head);
            rootLayout = itemView.findViewById(R.id.lly_root);
        }

        void bindMessage(final LiveChatBean bean) {
            itemView.setTag(bean);
            // Type 3 messages draw both name and content in light grey; all other types use white.
            if (bean.getType() == 3) {
                contentText.setTextColor(0xffc8c8c8);
                nameText.setTextColor(0xffc8c8c8);
            } else {
                contentText.setTextColor(0xffffffff);
                nameText.setTextColor(0xffffffff);
            }
            nameText.setText(bean.getUserNiceName());
            avatarView.setAvatar(bean.getFromUserType(), bean.getUserId(), bean.getUserPic(), 0);
            // When content is fully shown, messageType 1 is rendered as HTML: a green "@name "
            // prefix, then the text. Both parts are escaped, so their characters are not read as
            // markup. Other types show the raw content.
            if (bean.getShowContent()) {
                if (bean.messageType == 1) {
                    String content = "<font color=#15af9f>";
                    content = String.format((content + "%s") + "</font>" + "%s", Html.escapeHtml("@" + bean.getToFromUserName() + " "), Html.escapeHtml(String.valueOf(bean.getContent())));
                    contentText.setText(Html.fromHtml(content));
                } else {
                    contentText.setText(bean.getContent());
                }
            } else {
                // Collapsed content goes through SeeMoreTextHelper with a maxLength of 4 and the
                // see-more label in green.
                int maxLength = 4;
                SeeMoreTextHelper.applySeeMore(context, contentText, maxLength, bean, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, bean.getShowContent());
            }
            //设置系统禁言
            if (bean.messageType == 5 || bean.messageType == 6) {
                // This runs after the colors set above, so messageType 5 and 6 content ends up
                // yellow even for type 3.
                contentText.setTextColor(context.getResources().getColor(R.color.text_color_yellow_live));
            }

            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(bean, 0);
                    }
                    return false;
                }
            });
            // A tap marks the bean as shown and reapplies SeeMoreTextHelper with showContent true.
            // The flag is stored on the bean, so a later rebind of the same bean takes the fully
            // shown branch.
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setShowContent(true);
                    int maxLength = 4;
                    SeeMoreTextHelper.applySeeMore(context, contentText, maxLength, bean, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, true);
                }
            });


        }
    }


}
