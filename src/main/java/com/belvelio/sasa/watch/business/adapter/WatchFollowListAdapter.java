/*
 * Binds a list of users into rows that show an avatar, a name, fan and subscription counts, and a
 * follow button. The mode, fixed at construction, decides whether that button is a plain "view"
 * action (modes 1 and 2) or a follow/unfollow toggle driven by each item's followRelation. Taps on
 * the button and the avatar go to the adapter's item-child click listener. After a follow change,
 * the caller passes the user's id to toggleFollow, which flips the stored relation and rebinds
 * only that row.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchFollowListBean;

public class WatchFollowListAdapter extends BaseQuickAdapter {

    private int mode;


    public WatchFollowListAdapter(int mode) {
        super(R.layout.activity_watch_follow_list_item);
        this.mode = mode;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        WatchFollowListBean itemBean = (WatchFollowListBean) o;
        bindFollowItem(baseViewHolder, itemBean);
    }

    /**
     * 绑定
     */
    protected void bindFollowItem(@NonNull BaseViewHolder helper, WatchFollowListBean itemBean) {
        ImageView imgIcon = helper.getView(R.id.img_user_icon);
        TextView tvname = helper.getView(R.id.tv_user_name);
        TextView tvfollow = helper.getView(R.id.tv_follow);

        // Registering these ids sends taps on the follow button and the avatar to the adapter's
        // OnItemChildClickListener instead of the item click.
        helper.addOnClickListener(R.id.tv_follow);
        helper.addOnClickListener(R.id.img_user_icon);

        // In modes 1 and 2 only the label is set; the follow styling and visibility below are
        // applied just in the other modes.
        if (mode == 1 || mode == 2) {//显示“查看”按钮
            tvfollow.setText(StringUtils2.getString(R.string.watch_personal_view));
        } else {
            tvfollow.setVisibility(View.VISIBLE);
            // Relations 0 and 3 count as not followed and 1 and 2 as followed, the same split that
            // isFollowRelation uses. Any other value hides the button.
            if (itemBean.getFollowRelation() == 0 || itemBean.getFollowRelation() == 3) {
                //没有关注
                tvfollow.setText(StringUtils2.getString(R.string.watch_personal_follow));
                tvfollow.setBackgroundResource(R.drawable.post_bg_tv_follow);
                tvfollow.setTextColor(mContext.getResources().getColor(R.color.color_main));
            } else if (itemBean.getFollowRelation() == 2
                    || itemBean.getFollowRelation() == 1) {
                //已进关注
                tvfollow.setText(StringUtils2.getString(R.string.watch_personal_unfollow));
                tvfollow.setBackgroundResource(R.drawable.post_bg_tv_unfollow);
                tvfollow.setTextColor(mContext.getResources().getColor(R.color.text_color_gray2));
            } else {
                tvfollow.setVisibility(View.GONE);
            }
        }
        // Fan and subscription counts go through formatCount instead of being shown as raw
        // numbers.
        helper.setText(R.id.tv_fans_count, StringUtils2.formatCount(itemBean.getFansCount()));
        helper.setText(R.id.tv_subscribe_count, StringUtils2.formatCount(itemBean.getSubscribeCount()));

        ImageUtils.loadAvatar(imgIcon, itemBean.getUserId(), itemBean.getHead());
        tvname.setText(itemBean.getName());
    }

    /**
     * 切换关注状态
     */
    public void toggleFollow(String targetId){
        // Example: an item with relation 3 is treated as not followed, so it becomes 1 and rebinds
        // with the "unfollow" label. Relation 2 becomes 0 and rebinds with "follow". An unknown or
        // empty id changes nothing.
        int findPosition = findPositionByUserId(targetId);
        if (findPosition != -1){
            WatchFollowListBean followListBean = (WatchFollowListBean) getData().get(findPosition);
            if (isFollowRelation(followListBean.getFollowRelation())) {//切换至取消关注
                followListBean.setFollowRelation(0);
            }else {//切换至关注
                followListBean.setFollowRelation(1);
            }
            notifyItemChanged(findPosition);
        }
    }

    /**
     * Scans the list in order and returns the index of the first item whose userId equals the
     * argument. It returns -1 when the id is null or empty, the list is empty, or nothing matches.
     */
    private int findPositionByUserId(String userId){
        int findPosition = -1;
        if (!TextUtils.isEmpty(userId)){
            if (getData().size() > 0) {
                for (int index = 0; index < getData().size(); index++) {
                    if (userId.equals(((WatchFollowListBean)getData().get(index)).getUserId())) {
                        findPosition = index;
                        break;
                    }
                }
            }
        }
        return findPosition;
    }

    /**
     * Only 1 and 2 count as followed here, matching the unfollow branch in bindFollowItem.
     */
    private boolean isFollowRelation(int relation) {
        return relation == 1 || relation == 2;
    }
}
