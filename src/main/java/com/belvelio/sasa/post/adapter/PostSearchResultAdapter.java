/*
 * Binds article search results into list rows for the search result screen. Each row gets the post
 * text, cut to 200 characters with the search keyword highlighted, the creation time, the author's
 * name, head image and follow-relation icon, and then one media area chosen by article type. Each
 * media binder first sets the visibility of all five media views. It then fills in the first
 * attached item, and hides its own view again if that fails. Tapping a row opens the post detail
 * screen for that article.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.SearchContentDataBean;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.post.PostSearchResultActivity;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;

import java.util.List;

public class PostSearchResultAdapter extends BaseQuickAdapter<SearchContentDataBean, BaseViewHolder> {
    public PostSearchResultAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    /**
     * Must be the search result activity, because every bind casts it to read the current keyword;
     * any other context makes binding throw ClassCastException.
     */
    private Context context;

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, SearchContentDataBean bean) {
        bindItem(baseViewHolder, bean);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, SearchContentDataBean bean) {
        // Content longer than 200 characters is cut to its first 200 before highlighting, so a
        // 250-character post shows characters 0 to 199; shorter content is highlighted whole. The
        // keyword is read from the activity on each bind, so rows bound after it changes use the
        // new keyword.
        if (bean.getArticleContent().length() > 200) {
            String content = bean.getArticleContent().substring(0, 200);
            holder.setText(R.id.tv_content, StringUtils2.highlightKeyword(content, ((PostSearchResultActivity) context).getKeyword()));
        } else {
            holder.setText(R.id.tv_content, StringUtils2.highlightKeyword(bean.getArticleContent(), ((PostSearchResultActivity) context).getKeyword()));
        }
        ImageView statusImage = holder.getView(R.id.img_follow_status);
        holder.setText(R.id.tv_time, TimeUtil.formatDateTime(bean.getCreateTime()));
        if (bean.getArticleUserInfo() != null) {
            holder.setText(R.id.tv_user_name, bean.getArticleUserInfo().getNickName());

            HeadImageView headIcon = holder.getView(R.id.header_img);
            headIcon.setHeadImage(bean.getArticleUserInfo().getUserType(), bean.getArticleUserInfo().getUserId(),
                    bean.getArticleUserInfo().getImagePic(), bean.getArticleUserInfo().getActiveType());
            // getRelationIcon returns 0 for any relation outside 0 to 3, and that case hides the
            // status image instead of leaving the icon a recycled row showed before.
            int statusResId = getRelationIcon(bean.getArticleUserInfo().getRelation());
            if (statusResId != 0) {
                statusImage.setImageResource(statusResId);
                statusImage.setVisibility(View.VISIBLE);
            } else {
                statusImage.setVisibility(View.GONE);
            }
        }

        // 0 text, 1 album, 2 image with play overlay, 3 audio, 4 link. Types outside 0 to 4 are
        // bound as text, so every media view is hidden.
        switch (bean.getArticleType()) {
            default:
            case 0:
                bindTextContent(holder, bean);
                break;

            case 3:
                bindAudioContent(holder, bean);
                break;

            case 1:
                bindAlbumContent(holder, bean);
                break;

            case 2:
                bindImageContent(holder, bean);
                break;

            case 4:
                bindUrlContent(holder, bean);
                break;
        }
        // The listener is replaced on every bind so a recycled row opens the article it now shows,
        // not the one it was bound to earlier.
        holder.itemView.setOnClickListener(view -> onItemClick(view, bean));
    }

    private void onItemClick(View view,SearchContentDataBean bean) {
        PostDetailActivity.start(context,bean.getArticleId());
    }

    private void bindUrlContent(BaseViewHolder holder, SearchContentDataBean data){
        // Only the link container is shown. Its icon is always the default page drawable, and its
        // two text lines are the first item's title and URL.
        holder.setGone(R.id.img_content,false)
                .setGone(R.id.img_play_video,false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, true);

        // A null or empty article info list throws here, and the catch hides the link container,
        // so a recycled row keeps no link from an earlier bind.
        try {
            PostArticleInfoBean item = data.getArticleInfo().get(0);
            if(item!=null){
                ImageView urlImage = holder.getView(R.id.img_url);
                // Uses the library adapter's own context rather than the context field passed to
                // the constructor.
                urlImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_default_html));
                holder.setText(R.id.tv_url_title, item.getTitle());
                holder.setText(R.id.tv_sub_title, item.getUrl());
            }
        } catch (Exception e) {
            holder.setGone(R.id.cl_url_content, false);
        }
    }

    private void bindImageContent(BaseViewHolder holder, SearchContentDataBean data){
        // Type 2 shows the cover image with the play overlay and hides the count, audio and link
        // views.
        holder.setGone(R.id.img_content,true)
                .setGone(R.id.img_play_video, true)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> list = data.getArticleInfo();
            // Only the first attached item is loaded; its azure URL, plain URL and the article id
            // are passed together to the image helper.
            if(list!=null&&list.size()>0){
                PostArticleInfoBean item = data.getArticleInfo().get(0);

                ImageView imgView = holder.getView(R.id.img_content);
                ImageLoadHelper.loadImageOrLocal(imgView, item.getAzureUrl(), item.getUrl(), data.getArticleId());
            }
        } catch (Exception e) {
            // On any exception only the image view is hidden.
            holder.setGone(R.id.img_content,false);
        }
    }

    private void bindAlbumContent(BaseViewHolder holder, SearchContentDataBean data){
        // Albums show the first picture as a cover with a count badge; the badge text comes from
        // the bean's info count, not from the size of the list.
        holder.setGone(R.id.img_content,true)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, true)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> list = data.getArticleInfo();
            if(list!=null&&list.size()>0){
                PostArticleInfoBean item = data.getArticleInfo().get(0);
                holder.setText(R.id.tv_img_count, data.getArticleInfoCount());

                String url = item.getUrl();
                ImageView imgView = holder.getView(R.id.img_content);
                ImageLoadHelper.loadImageOrLocal(imgView, item.getAzureUrl(), url, data.getArticleId());
            }
        } catch (Exception e) {
            // On failure both the cover and the count badge are hidden.
            holder.setGone(R.id.img_content,false)
                    .setGone(R.id.tv_img_count, false);
        }
    }

    private void bindAudioContent(BaseViewHolder holder, SearchContentDataBean data){
        // Audio rows show only the player view, which receives the first attached item together
        // with the article id.
        holder.setGone(R.id.img_content,false)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, true)
                .setGone(R.id.cl_url_content, false);

        try {
            List<PostArticleInfoBean> list = data.getArticleInfo();
            if(list!=null&&list.size()>0){
                PostArticleInfoBean item = data.getArticleInfo().get(0);

                AudioPlayView audioPlayView = holder.getView(R.id.audio_play_view);
                audioPlayView.setArticleInfo(item, data.getArticleId());
            }
        } catch (Exception e) {
            holder.setGone(R.id.audio_play_view,false);
        }
    }

    /**
     * Text rows, and every unknown type, hide all five media views, which clears whatever a
     * recycled row showed before.
     */
    private void bindTextContent(BaseViewHolder holder, SearchContentDataBean data){
        holder.setGone(R.id.img_content,false)
                .setGone(R.id.img_play_video, false)
                .setGone(R.id.tv_img_count, false)
                .setGone(R.id.audio_play_view, false)
                .setGone(R.id.cl_url_content, false);
    }

    /**
     * Maps relations 0 to 3 onto the no-follow, my-follow, followed-me and each-follow drawables;
     * any other value returns 0, which the caller treats as no icon.
     */
    private int getRelationIcon(int relation) {
        if (relation == 0) {
            return R.drawable.post_no_follow;
        } else if (relation == 1) {
            return R.drawable.post_my_follow;
        } else if (relation == 2) {
            return R.drawable.post_followed_me;
        } else if (relation == 3) {
            return R.drawable.post_each_follow;
        }
        return 0;
    }
}
