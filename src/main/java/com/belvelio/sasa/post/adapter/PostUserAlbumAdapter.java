/*
 * Shows a user's posts as an album grid, where the item type each bean reports picks the row
 * layout. convert then sizes the picture as a square of the given size and fills it for image
 * posts. Types 1 and 2 use the picture layout, type 3 the audio layout, and types 0, 4 to 6 and 10
 * to 16 the text layout.
 */
package com.belvelio.sasa.post.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

import java.util.List;

public class PostUserAlbumAdapter extends BaseMultiItemQuickAdapter<MomentBean, BaseViewHolder> {

    /**
     * Side length in pixels, applied to both the width and the height of the picture view on every
     * bind.
     */
    private int imageSize;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MomentBean bean) {
        bindAlbumItem(baseViewHolder, bean);
    }

    protected void bindAlbumItem(BaseViewHolder holder, MomentBean item) {
        ImageView imgView = holder.getView(R.id.iv_pic);
        ImageView icoView = holder.getView(R.id.iv_icon);
        imgView.getLayoutParams().height = imageSize;
        imgView.getLayoutParams().width = imageSize;
        // Only article types 1 and 2 load a picture; for other types the sized view is left as it
        // is. Both types need a non-empty article info list, because the first item is read
        // without a check.
        switch (item.getArticleType()) {
            case 2:
            case 1:
                List<PostArticleInfoBean> list = item.getArticleInfo();
                PostArticleInfoBean info = list.get(0);
                String url = info.getUrl();
                ImageLoadHelper.loadImageOrLocal(imgView, info.getAzureUrl(), url, item.getArticleId());
                // Type 2 always gets the video badge. Type 1 gets the multi-picture badge only
                // when it has more than one picture, so a single picture shows no badge.
                if (item.getArticleType() == 2) {
                    icoView.setVisibility(View.VISIBLE);
                    ImageUtils.loadResource(icoView, R.drawable.post_icon_album_type_video);
                } else {
                    if (list.size() > 1) {
                        icoView.setVisibility(View.VISIBLE);
                        ImageUtils.loadResource(icoView, R.drawable.post_icon_album_type_pic);
                    } else {
                        icoView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    public PostUserAlbumAdapter(@Nullable List<MomentBean> data, int size) {
        super(data);
        addItemType(0, R.layout.activity_post_album_text_item);
        addItemType(1, R.layout.activity_post_album_pic_item);
        addItemType(2, R.layout.activity_post_album_pic_item);
        addItemType(3, R.layout.activity_post_album_audio_item);
        addItemType(4, R.layout.activity_post_album_text_item);
        addItemType(5, R.layout.activity_post_album_text_item);
        addItemType(6, R.layout.activity_post_album_text_item);

        addItemType(10, R.layout.activity_post_album_text_item);
        addItemType(11, R.layout.activity_post_album_text_item);
        addItemType(12, R.layout.activity_post_album_text_item);
        addItemType(13, R.layout.activity_post_album_text_item);
        addItemType(14, R.layout.activity_post_album_text_item);
        addItemType(15, R.layout.activity_post_album_text_item);
        addItemType(16, R.layout.activity_post_album_text_item);

        this.imageSize = size;
    }
}
