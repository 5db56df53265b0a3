package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvelio.sasa.common.util.ImageUtils;

/**
 * The small icon of the activity a user takes part in, shown next to the name. Hidden when the
 * user is in no activity.
 */
public class ActiveIconImageView extends AppCompatImageView {

    public ActiveIconImageView(Context context) {
        super(context);
    }

    public ActiveIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows iconUrl when activeType is not 0 and the url is set; otherwise hides the view. */
    public void setActiveIcon(String iconUrl, int activeType) {
        if (activeType == 0 || TextUtils.isEmpty(iconUrl)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        ImageUtils.loadImage(this, iconUrl);
    }
}
