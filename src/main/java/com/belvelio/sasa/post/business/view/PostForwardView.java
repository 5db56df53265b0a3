/*
 * Shows a compact preview of a forwarded post. initView inflates the layout once and keeps the
 * image, title and nickname views, and setData fills them from a ForwardViewBean. The image is
 * chosen by articleType. Types 0, 3 and 4 get fixed icons, and types 1, 2, 5 and 6 get a cover
 * taken from the article info. Any other type leaves the current image in place. The title is the
 * article content, and the nickname comes from the bean.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.PostArticleUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.ForwardViewBean;

import java.util.List;

/**
 * 转发组件，用于转发详情
 */

public class PostForwardView extends LinearLayout {

    /**
     * Context from the constructor, used to resolve the fixed icon drawables.
     */
    private Context context;

    public PostForwardView(Context context) {
        this(context, null);
    }

    public PostForwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private ImageView imageView;
    private TextView titleView;
    private TextView nickNameView;

    @SuppressLint("InvalidWakeLockTag")
    private void initView(Context context) {

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_post_forward, this, true);

        titleView = view.findViewById(R.id.tv_title);
        imageView = view.findViewById(R.id.iv_img);
        nickNameView = view.findViewById(R.id.tv_nick_name);
    }

    public void setData(ForwardViewBean forwardBean) {

        String title = forwardBean.getArticleContent();
        int articleType = forwardBean.getArticleType();
        List<PostArticleInfoBean> articleInfo = forwardBean.getArticleInfo();
        String articleId = forwardBean.getArticleId();

        // Every branch makes the image view visible, so setData never hides it.
        if (articleType == 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.post_icon_moment_text));
        } else if (articleType == 3) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.post_icon_moment_recording));
        } else if ((articleType == 1) || (articleType == 2) || (articleType == 6)) {
            // Types 1 and 6 pass both the remote cover URL and this local cover URL to
            // loadImageOrLocal. Type 2 loads only this URL and skips the load when it is empty,
            // keeping the previous image.
            String imgUrl = PostArticleUtils.getCoverUrl(articleInfo);
            imageView.setVisibility(VISIBLE);
            if ((articleType == 1) || (articleType == 6)) {
                ImageLoadHelper.loadImageOrLocal(imageView, PostArticleUtils.getAzureCoverUrl(articleInfo), imgUrl, articleId);
            } else {
                if (StringUtils2.isNotEmpty(imgUrl)) {
                    ImageLoadHelper.loadImageSimple(imageView, imgUrl, articleId);
                }
            }
        } else if (articleType == 5) {
            String coverUrl = PostArticleUtils.getCoverUrl(articleInfo);
            // Type 5 calls loadImageWithDefault without checking the cover URL first.
            ImageUtils.loadImageWithDefault(imageView, coverUrl);
            imageView.setVisibility(VISIBLE);
        } else if (articleType == 4) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.post_icon_default_html));
        } else {
            // Any unlisted type keeps whatever image the view held before.
            imageView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
        nickNameView.setText(forwardBean.getNickName());
    }




}
