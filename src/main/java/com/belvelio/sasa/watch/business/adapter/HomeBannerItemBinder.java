/*
 * Binds one home banner page from a HomeVideoListResultEntity, choosing what to draw by the
 * entity's computed item type. The banner library inflates the layout from getLayoutId and then
 * calls onBind with that view. onBind looks up each child view by id on every call rather than
 * holding references. Removed items get a grey cover and a tip icon, and the rest get a cover,
 * title, premiere icon and preview, album or live badges.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.zhpan.bannerview.holder.ViewHolder;

/**
 * banner数据适配器
 */
public class HomeBannerItemBinder implements ViewHolder<HomeVideoListResultEntity> {

    /**
     * Every id that onBind looks up must exist in this layout; otherwise findViewById returns null
     * and the bind call throws.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_home_banner_list;
    }

    /**
     * Item type 5 gets no binding at all; every other type except 6 runs the full binding below,
     * and type 11 also hides the play icon.
     */
    @Override
    public void onBind(View view, HomeVideoListResultEntity entity, int position, int size) {
        //视频下架
        if (entity.getItemType() == 6) {
            // Item type 6 comes from the entity's access flag, and only the cover background and
            // the play icon image are changed in this branch.
            view.findViewById(R.id.img_album).setBackgroundResource(R.color.text_color_gray2);
            ((ImageView) view.findViewById(R.id.iv_play)).setImageResource(R.drawable.icon_album_del_tip);
        } else if (entity.getItemType() != 5) {
            // Hidden first so that only the type 11 branch below can show the episode count.
            view.findViewById(R.id.tv_pre_nub).setVisibility(View.GONE);
            //预告才显示
            if (entity.getItemType() == 11) {
                // The empty-string concatenation turns the int into text; passing the int straight
                // to setText would be read as a resource id.
                view.findViewById(R.id.tv_pre_nub).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_pre_nub)).setText("" + entity.getVideoNumber());
            } else if (StringUtils2.isNotEmpty(entity.getAlbumId())) {
                // For non-preview items the album badge follows the album id: shown when it is
                // non-empty, hidden when it is null or empty.
                view.findViewById(R.id.img_video_album).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.img_video_album).setVisibility(View.GONE);
            }
            ImageView imageView = view.findViewById(R.id.img_album);
            // The cover height is the entity's precomputed value, written directly into the view's
            // layout params, so it is in pixels.
            imageView.getLayoutParams().height = entity.getPreviewHeight169();
            // Live state 1 gives a plain black cover instead of loading the image, for any item
            // type that reaches this point.
            if (entity.getLiveState() == 1) {
                imageView.setImageResource(R.color.black);
            } else {
                ImageUtils.loadImageWithDefault(imageView, entity.getCover());
            }
            ((TextView) view.findViewById(R.id.tv_album_item_title)).setText(entity.getTitle());
            PremiereHelper.setPremiereIcon((ImageView) view.findViewById(R.id.iv_watch_icon_premiere), entity.getPayCondition(), entity.getSubState());
            // All three live views are hidden before the type 9 check so that only a live item can
            // show them.
            view.findViewById(R.id.tv_live).setVisibility(View.GONE);
            view.findViewById(R.id.tv_live_num).setVisibility(View.GONE);
            view.findViewById(R.id.ll_live_end_tips).setVisibility(View.GONE);
            // Set on every pass through this branch; the live branch below may hide it again for
            // live state 1.
            view.findViewById(R.id.iv_play).setVisibility(entity.getItemType() == 11 ? View.GONE : View.VISIBLE);
            //直播中
            if (entity.getItemType() == 9) {
                ((TextView) view.findViewById(R.id.tv_live_num)).setText(entity.getCount() != null ? StringUtils2.formatCount(entity.getCount().getLiveCount()) : "0");
                // The count text is set for every live item, but state 0 shows the label and
                // count, state 1 shows the end notice, and any other state leaves all three
                // hidden.
                if (entity.getLiveState() == 0) {
                    view.findViewById(R.id.tv_live).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_live_num).setVisibility(View.VISIBLE);
                } else if (entity.getLiveState() == 1) {
                    view.findViewById(R.id.ll_live_end_tips).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_play).setVisibility(View.GONE);
                }
            }
        }

    }
}
