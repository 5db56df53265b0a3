/*
 * Lists users who can be tagged in a post, each row with avatar, name and a tag button whose color
 * and background show whether that user is already tagged. The tagged state is a boolean on each
 * LiveTagListBean: bind raises it for users matching the post's tag list, and markTagged raises it
 * for one newly tagged user and redraws that row. Tapping the button of an untagged user hands the
 * bean and its position to tagSelectListener while the post has fewer than 20 tags; otherwise a
 * toast explains the limit. The flag is only ever set to true here, so any untagging must come
 * from the caller changing the beans.
 */
package com.belvelio.sasa.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveTagListBean;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.views.HeadImageView;

import java.util.List;

public class LiveTagFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LiveTagListBean> users;
    private PostMomentBean moment;
    private LayoutInflater inflater;
    /**
     * Public and also settable through setTagSelectListener; with a null listener, taps on
     * untagged users do nothing.
     */
    public OnItemActionListener<LiveTagListBean> tagSelectListener;
    public LiveTagFriendsAdapter(Context context, List<LiveTagListBean> users, PostMomentBean moment) {
        this.context = context;
        this.users = users;
        this.moment = moment;
        this.inflater = LayoutInflater.from(context);
    }

    public List<LiveTagListBean> getUsers() {
        return users;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_live_tag_friends, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.bind(position);
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private HeadImageView avatarView;
        private TextView tagView;
        private TextView nameView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_name);
            tagView = itemView.findViewById(R.id.tv_tag_friends);
        }

        void bind(int position) {
            itemView.setTag(position);
            nameView.setText(users.get(position).getFollowName());
            avatarView.setAvatar(users.get(position).getUserType(),users.get(position).getUserId(),users.get(position).getFollowPic(),0);

            //根据拥有tag的人更新tag按钮状态
            List<PostTagUserBean> tagList = moment.getTagList();
            // Each bind rescans the whole tag list against every user, not just this row, so other
            // rows' flags can change here and only show on those rows' next bind.
            if (tagList != null && tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    // Tag entries whose nick equals "22" are skipped and never mark anyone;
                    // getNick must be non-null because equals is called on it.
                    if (!tagList.get(i).getNick().equals("22")) {
                        for (int j = 0; j < users.size(); j++) {
                            // A match needs the same id and the same user type, so equal ids of
                            // different types stay apart; TextUtils.equals counts two nulls as
                            // equal.
                            if (TextUtils.equals(tagList.get(i).getFendanoId(), users.get(j).getUserId()) && tagList.get(i).getUserType() == users.get(j).getUserType()) {
                                users.get(j).setBoolean(true);
                            }
                        }
                    }
                }
            }

            //tag单个用户
            if (!users.get(position).getBoolean()){
                // Untagged users get the gray text and plain background; tagged users get the
                // not-enabled text color and the hit background.
                tagView.setTextColor(context.getResources().getColor(R.color.text_color_gray21));
                tagView.setBackground(context.getDrawable(R.drawable.bg_live_tag_friends));
            }else {
                tagView.setTextColor(context.getResources().getColor(R.color.text_color_not_enabled));
                tagView.setBackground(context.getDrawable(R.drawable.bg_live_tag_friends_hit));
            }
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an already tagged user are ignored.
                    if (!users.get(position).getBoolean()) {
                        // The limit counts every entry in the post's tag list, skipped ones
                        // included: with 19 tags the listener is called, with 20 the toast is
                        // shown.
                        if (moment.getTagList().size() < 20) {
                            if(tagSelectListener != null){
                                tagSelectListener.onItemAction(users.get(position), position);
                            }
                        } else {
                            ToastUtil.showCustomToastText(StringUtils2.getResString(R.string.post_tip_live_you_can_tag_20_users));
                        }
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
    public void setTagSelectListener(OnItemActionListener<LiveTagListBean> tagSelect) {
        this.tagSelectListener = tagSelect;
    }

    //根据拥有tag的人更新tag按钮状态
    public void markTagged(LiveTagListBean liveTagBean) {
        // Every user with the same id and type is flagged and refreshed on its own, so duplicate
        // entries all update; equals is called on liveTagBean's id, which must be non-null.
        for (int i = 0; i < users.size(); i++) {
            if (liveTagBean.getUserId().equals(users.get(i).getUserId()) && liveTagBean.getUserType() == users.get(i).getUserType()) {
                users.get(i).setBoolean(true);
                notifyItemChanged(i);
            }
        }
    }



}
