package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;

/**
 * A round avatar with a badge at its lower right for public (official) accounts and a coloured
 * ring for users in an activity.
 */
public class HeadImageView extends FrameLayout {

    private CircleImageView avatarView;
    private ImageView badgeView;

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarView = new CircleImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int badgeSize = (int) (14 * getResources().getDisplayMetrics().density);
        badgeView = new ImageView(context);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.parseColor("#FF3D7BF7"));
        badge.setStroke(Math.max(1, badgeSize / 7), Color.WHITE);
        badgeView.setImageDrawable(badge);
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(badgeSize, badgeSize, Gravity.END | Gravity.BOTTOM));
    }

    /**
     * Loads the avatar of userId from url. userType other than 0 (a public account) shows the
     * badge; activeType other than 0 draws the activity ring.
     */
    public void setHeadImage(int userType, String userId, String url, int activeType) {
        ImageUtils.loadAvatar(avatarView, userId, url);
        badgeView.setVisibility(userType != 0 ? VISIBLE : GONE);
        if (activeType != 0) {
            avatarView.setBorderColor(Color.parseColor("#FFFF8A00"));
            avatarView.setBorderWidth((int) (2 * getResources().getDisplayMetrics().density));
        } else {
            avatarView.setBorderWidth(0);
        }
    }
}
