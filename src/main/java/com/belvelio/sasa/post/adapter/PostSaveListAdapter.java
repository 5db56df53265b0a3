/*
 * A BaseQuickAdapter that renders rows of saved posts. convert calls bindContent, which sets the
 * text, time and author header, then picks a media binder from the article type: 0 text, 1
 * multi-image, 2 single image, 3 audio, 4 link. Any other type hides all five media views. Each
 * binder first sets the visibility of those five views, where true means shown and false means
 * gone. It then fills the one in use from the first article info entry, and hides that view if
 * filling it throws.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.SearchContentDataBean;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;

import java.util.List;

/**
 * Rows of saved moments.
 */
public class PostSaveListAdapter extends BaseQuickAdapter<SearchContentDataBean, BaseViewHolder> {
    private Context context;


    public PostSaveListAdapter(@LayoutRes int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, SearchContentDataBean o) {
        bindContent(baseViewHolder, o);
    }

    protected void bindContent(@NonNull final BaseViewHolder holder, SearchContentDataBean dataItem) {
        holder.setText(R.id.tv_content, dataItem.getArticleContent());
        ImageView ivfollow = holder.getView(R.id.img_follow_status);
        // The create time is shown only in the format TimeUtil.formatDateTime produces.
        holder.setText(R.id.tv_time, TimeUtil.formatDateTime(dataItem.getCreateTime()));

        // When there is no author info, the name, avatar and follow icon are not set in this pass
        // and keep whatever the recycled row last showed.
        if (dataItem.getArticleUserInfo() != null) {
            holder.setText(R.id.tv_user_name, dataItem.getArticleUserInfo().getNickName());
            HeadImageView headImageView = holder.getView(R.id.header_img);
            headImageView.setHeadImage(dataItem.getArticleUserInfo().getUserType(), dataItem.getArticleUserInfo().getUserId(), dataItem.getArticleUserInfo().getImagePic(),
                    dataItem.getArticleUserInfo().getActiveType());
            //设置是否关注
            ivfollow.setVisibility(View.GONE);
        }

        // The row's media layout is chosen by the article type alone, not by the file types of its
        // entries.
        int articleType = dataItem.getArticleType();
        if (articleType == 0) {
            bindTextContent(holder, dataItem);
        } else if (articleType == 3) {
            bindAudioContent(holder, dataItem);
        } else if (articleType == 1) {
            bindMultiImageContent(holder, dataItem);
        } else if (articleType == 2) {
            bindImageContent(holder, dataItem);
        } else if (articleType == 4) {
            bindUrlContent(holder, dataItem);
        } else {
            // Unknown types hide all media, so only the text, time and author are shown.
            holder.setGone(R.id.img_content, false)
                    .setGone(R.id.img_play_video, false)
                    .setGone(R.id.tv_img_count, false)
                    .setGone(R.id.audio_play_view, false)
                    .setGone(R.id.cl_url_content, false);
        }
    }

    private void bindUrlContent(BaseViewHolder holder, SearchContentDataBean dataItem) {
        holder.setGone(R.id.img_content, false)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, true);

        // A null or empty info list throws here and is caught below, which hides the link block.
        try {
            PostArticleInfoBean item = dataItem.getArticleInfo().get(0);
            if (item != null) {
                ImageView imageView = holder.getView(R.id.img_url);
                // The link shows a fixed default icon, not a preview; the title and raw URL come
                // from the first entry.
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_default_html));
                holder.setText(R.id.tv_url_title, item.getTitle());
                holder.setText(R.id.tv_sub_title, item.getUrl());
            }
        } catch (Exception e) {
            holder.setGone(R.id.cl_url_content, false);
        }

    }

    private void bindImageContent(BaseViewHolder holder, SearchContentDataBean dataItem) {
        // Single-image rows also show the play overlay, while the count badge stays hidden.
        holder.setGone(R.id.img_content, true)
                .setGone(R.id.img_play_video, true)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> dataList = dataItem.getArticleInfo();
            // With an empty list the image view stays visible but nothing is loaded into it.
            if (dataList != null && dataList.size() > 0) {
                PostArticleInfoBean item = dataItem.getArticleInfo().get(0);
                ImageLoadHelper.loadImageOrLocal(((ImageView) holder.getView(R.id.img_content)), item.getAzureUrl(), item.getUrl(), dataItem.getArticleId());
            }
        } catch (Exception e) {
            holder.setGone(R.id.img_content, false);
        }
    }


    private void bindMultiImageContent(BaseViewHolder holder, SearchContentDataBean dataItem) {
        holder.setGone(R.id.img_content, true)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, true)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> dataList = dataItem.getArticleInfo();
            if (dataList != null && dataList.size() > 0) {
                PostArticleInfoBean item = dataItem.getArticleInfo().get(0);
                // The badge shows the number of entries; for example, 3 entries shows "3", while
                // the cover comes from the first entry only.
                holder.setText(R.id.tv_img_count, dataList.size() + "");
                String urlFile = item.getUrl();
                ImageLoadHelper.loadImageOrLocal((ImageView) holder.getView(R.id.img_content), item.getAzureUrl(), urlFile, dataItem.getArticleId());

            }
        } catch (Exception e) {
            holder.setGone(R.id.img_content, false)
                    .setGone(R.id.tv_img_count, false);
        }
    }


    /**
     * Audio rows show only the AudioPlayView, which receives the first entry and the article id.
     */
    private void bindAudioContent(BaseViewHolder holder, SearchContentDataBean dataItem) {
        holder.setGone(R.id.img_content, false)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, true)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> dataList = dataItem.getArticleInfo();
            if (dataList != null && dataList.size() > 0) {
                PostArticleInfoBean item = dataItem.getArticleInfo().get(0);
                AudioPlayView audioPlayView = holder.getView(R.id.audio_play_view);
                audioPlayView.setArticleInfo(item, dataItem.getArticleId());
            }
        } catch (Exception e) {
            holder.setGone(R.id.audio_play_view, false);
        }

    }


    /**
     * Text-only rows hide all five media views and show just the shared text, time and author
     * fields.
     */
    private void bindTextContent(BaseViewHolder holder, SearchContentDataBean dataItem) {
        holder.setGone(R.id.img_content, false)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);
    }

}
