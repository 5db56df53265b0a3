/*
 * Fills the subscription list in two stages, skeleton rows first and then real rows. The
 * constructor appends five placeholder entries, and rows of type 0 bind as Broccoli placeholders
 * over their text and image views. removeHeaderItems later drops every entry whose isHeader is
 * true, clears all placeholders from the shared Broccoli and redraws the list. Rows of types 3 and
 * 5 go through the same binding code: album details, a swipe delete button that reports to the
 * listener set through setListener, and optional expiry and subscribe views.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

import me.samlss.broccoli.Broccoli;

/**
 * 功能描述: 订阅视频列表adapter
 */
public class AlbumSubTabListAdapter extends BaseMultiItemQuickAdapter<AlbumSubscriptionResultEntity, BaseViewHolder> {
    /**
     * One Broccoli instance is shared by all skeleton rows. bindItem adds placeholders to it, and
     * removeHeaderItems clears them all at once.
     */
    private Broccoli skeletonLoader;

    public AlbumSubTabListAdapter(List<AlbumSubscriptionResultEntity> data) {
        super(data);
        addItemType(0, R.layout.fragment_album_sub_tab_item_broccoli);
        addItemType(3, R.layout.fragment_album_sub_tab_item);
        addItemType(5, R.layout.fragment_album_sub_tab_del_item);
        // The same placeholder object is added five times, so the list opens with five rows built
        // from it.
        AlbumSubscriptionResultEntity placeholder = new AlbumSubscriptionResultEntity(true, "");

        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        skeletonLoader = new Broccoli();
    }


    /**
     * Walks the list in place and removes each entry whose isHeader is true. It then clears every
     * skeleton placeholder and refreshes all rows.
     */
    public void removeHeaderItems(boolean isDesc) {
        for (int i = 0; i < getData().size(); i++) {
            AlbumSubscriptionResultEntity entity = getItem(i);
            if (entity.isHeader()) {
                getData().remove(i);
                // stay on the same index, the next item has moved into it
                i--;
            }
        }
        skeletonLoader.removeAllPlaceholders();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity entity) {

        if (holder.getItemViewType() == 0) {
            // Each bind of a type 0 row registers that row's five views, found inside
            // cl_album_item, with the shared Broccoli and shows the placeholders.
            skeletonLoader.addPlaceholders((ViewGroup) holder.getView(R.id.cl_album_item), new int[]{
                    R.id.tv_title,
                    R.id.tv_content_desc,
                    R.id.tv_count,
                    R.id.tv_update_count,
                    R.id.img_sub,
            });
            skeletonLoader.show();
        } else {
            SwipeMenuView smv_menu = holder.getView(R.id.smv_menu);
            holder.setText(R.id.tv_title, entity.getTitle());
            holder.setText(R.id.tv_content_desc, entity.getDesc());
            holder.setText(R.id.tv_count, "" + entity.getVnum());
            holder.getView(R.id.iv_del).setOnClickListener(btn -> dispatchDelete(entity, smv_menu, btn));

            // State 4 rows have their click listener cleared rather than skipped, because a
            // recycled holder could still carry the listener of the album it showed before.
            if (entity.getState() == 4) {
                holder.getView(R.id.cl_album_item).setOnClickListener(null);
            } else {
                holder.getView(R.id.cl_album_item).setOnClickListener(view -> openAlbumContent(holder, entity, view));
            }
            ImageUtils.loadImageWithDefault((ImageView) holder.getView(R.id.img_sub),entity.getUrl());

            // The update line appears only when updateNum is above zero and subState is not 2. For
            // example, updateNum 3 with subState 1 shows the formatted update text, but subState 2
            // hides it even when there are updates. setGone with true shows the view and false
            // hides it.
            if (entity.getUpdateNum() > 0 && entity.getSubState() != 2) {
                holder.setText(R.id.tv_update_count, StringUtils2.getFormattedString(R.string.watch_subscribe_item_update, entity.getUpdateNum(), TimeUtil.reformatDateTime(entity.getUpdateTime())));
                holder.setGone(R.id.tv_update_count, true);
            } else {
                holder.setText(R.id.tv_update_count, "");
                holder.setGone(R.id.tv_update_count, false);
            }
            PremiereHelper.setPremiereIcon((ImageView) holder.getView(R.id.iv_watch_icon_premiere),entity.getPayCondition(),entity.getSubState());
            TextView tvExpiredTime = holder.getView(R.id.tv_expired_time);
            TextView tvSubscribe = holder.getView(R.id.tv_subscribe);
            // getView returns null when the bound layout lacks a view, so both optional views are
            // checked before use.
            if (tvExpiredTime != null) {
                // Only payCondition 1 shows an expiry line. An expire time of "0" keeps the view
                // visible but empty; any other value shows the expiring label followed by the date
                // in MM/dd/yyyy.
                if (entity.getPayCondition() == 1) {
                    tvExpiredTime.setVisibility(View.VISIBLE);
                    String data = TimeUtil.formatWithPattern(entity.getExpireTime(), "MM/dd/yyyy");
                    if(entity.getExpireTime().equals("0")){
                        tvExpiredTime.setText("");
                    }else {
                        tvExpiredTime.setText(StringUtils2.getString(R.string.watch_txt_expiring) + data);
                    }
                } else {
                    tvExpiredTime.setVisibility(View.GONE);
                }
            }

            if (tvSubscribe != null) {
                if (entity.getSubState() == 2) {
                    tvSubscribe.setVisibility(View.VISIBLE);
                } else {
                    tvSubscribe.setVisibility(View.GONE);
                }
                // The subscribe tap opens the subscription list for this album's id and title. The
                // listener is set even while the button is hidden.
                tvSubscribe.setOnClickListener(view -> PremiereHelper.openSubscriptionList(holder.itemView.getContext(),entity.getId(),entity.getTitle()));
            }

        }

    }

    private void dispatchDelete(AlbumSubscriptionResultEntity entity, SwipeMenuView v, View btn) {
        if (listener != null) {
            listener.onDelete(entity, v);
        }
    }

    /**
     * Skeleton rows of type 0 never open the content screen.
     */
    private static void openAlbumContent(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity entity, View view) {
        if (holder.getItemViewType() == 0) {
            return;
        }
        AlbumContentListActivity.start(holder.itemView.getContext(), entity.getId());
    }

    private OnDeleteListener listener;

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDelete(AlbumSubscriptionResultEntity item, SwipeMenuView view);
    }
}
