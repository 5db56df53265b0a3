/*
 * Compound avatar view. It inflates a layout holding a circular head image and a small
 * certification icon, then applies border and sizes read from XML attributes. An identity code
 * picks which image loader and which badge to use. Attributes are read in the styled constructor
 * before initView runs, so the one-argument constructor leaves every size at 0 and the border
 * black. Badge state lives only in the icon's visibility and background.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.util.ImageDisplayUtil;
import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.live.R;

/**
 * @Desc: 带认证标识的头像布局
 */
public class HeadImageView extends LinearLayout {
    /**
     * Defaults for instances built in code; the XML constructor overwrites all six values before
     * initView applies them.
     */
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private int headImageWidth = 0;
    private int headImageHeight = 0;
    private ImageView certificationIcon;
    private CircleImageView headImage;
    private int iconWidth = 0;
    private int iconHeight = 0;

    public HeadImageView(Context context) {
        super(context);
        initView(context);
    }

    public HeadImageView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeadImageView);
        borderWidth = array.getDimensionPixelSize(R.styleable.HeadImageView_head_border_width, 0);
        borderColor = array.getColor(R.styleable.HeadImageView_head_border_color, Color.BLACK);
        headImageWidth = array.getDimensionPixelSize(R.styleable.HeadImageView_head_image_width,0);
        headImageHeight = array.getDimensionPixelSize(R.styleable.HeadImageView_head_image_height,0);
        iconWidth = array.getDimensionPixelSize(R.styleable.HeadImageView_head_icon_width,0);
        iconHeight = array.getDimensionPixelSize(R.styleable.HeadImageView_head_icon_height,0);
        array.recycle();
        initView(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView getIvUserHead() {
        return headImage;
    }

    private void initView(Context context) {
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_head_view_certification, this, true);
        headImage = view.findViewById(R.id.iv_user_head);
        certificationIcon = view.findViewById(R.id.iv_public_account_certification);
        headImage.setBorderColor(borderColor);
        headImage.setBorderWidth(borderWidth);
        // Sizes are written straight into the existing layout params, which works because this
        // runs before the first layout pass. A missing attribute leaves 0, an explicit zero-pixel
        // size rather than wrap_content.
        headImage.getLayoutParams().width = headImageWidth;
        headImage.getLayoutParams().height = headImageHeight;
        certificationIcon.getLayoutParams().width = iconWidth;
        certificationIcon.getLayoutParams().height = iconHeight;
    }

    /**
     * identity 1 and 2 show the personal and company badge and load the URL with the default
     * avatar as both placeholder and error image. Any other identity loads through loadAvatar with
     * from; then certificationType 1 hands off to hideBadge and any other value sets the icon
     * GONE.
     */
    public void setAvatar(int identity, String from, String avatarUrl, int certificationType) {
        if (identity == 1) {
            showPersonalBadge();
            ImageDisplayUtil.loadImageWithPlaceholder(headImage, avatarUrl, "", R.drawable.common_icon_default_avatar,
                    R.drawable.common_icon_default_avatar, null);
        } else if (identity == 2) {
            showCompanyBadge();
            ImageDisplayUtil.loadImageWithPlaceholder(headImage, avatarUrl, "", R.drawable.common_icon_default_avatar,
                    R.drawable.common_icon_default_avatar, null);
        } else {
            ImageLoadUtil.loadAvatar(headImage, from, avatarUrl);
            if (certificationType == 1) {
                hideBadge();
            } else {
                certificationIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * The badge is drawn as the icon's background, not its image source, so whatever src the
     * layout gives the icon is untouched.
     */
    public void showCompanyBadge() {
        certificationIcon.setVisibility(VISIBLE);
        certificationIcon.setBackgroundResource(R.drawable.post_icon_public_account_certification_company);
    }

    public void showPersonalBadge() {
        certificationIcon.setVisibility(VISIBLE);
        certificationIcon.setBackgroundResource(R.drawable.post_icon_public_account_certification_personal);
    }

    public void hideBadge() {

    }
}
