/*
 * Shows a link preview card with title, URL and image, in a rounded or right-angled layout chosen
 * by the same XML attributes PostUrlLinkView reads. bind switches between a small-image mode and a
 * large-image mode based on the given size. It loads the image through ImageUtils, or shows a
 * default icon when there is none. The delete button hides the card and notifies an optional
 * callback.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;

public class PostUrlLinkViewV2 extends LinearLayout {

    public interface UrlLinkV2DeleteCallback {
        void onDelete();
    }

    /**
     * Kept from setup for the color and drawable lookups in bind.
     */
    private Context context;

    private TextView titleView;
    private TextView urlView;
    private ImageView imageView;
    private ImageView smallImageView;
    private ImageView deleteButton;
    private View lineView;
    private LinearLayout rightLayout;
    private UrlLinkV2DeleteCallback callback;

    public void setCallback(UrlLinkV2DeleteCallback callback) {
        this.callback = callback;
    }

    public PostUrlLinkViewV2(Context context) {
        this(context, null);
    }

    public PostUrlLinkViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostUrlLinkViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reuses the PostUrlLinkView styleable, so both views accept show_delete_btn and
        // background_right_angle with the same defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostUrlLinkView);
        boolean showDelete = typedArray.getBoolean(R.styleable.PostUrlLinkView_show_delete_btn, true);
        boolean rightAngle = typedArray.getBoolean(R.styleable.PostUrlLinkView_background_right_angle, false);
        typedArray.recycle();
        setup(context, showDelete, rightAngle);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void setup(Context context, boolean showDelete, boolean rightAngle) {
        this.context = context;
        View view;
        if (rightAngle) {
            // attachToRoot true returns this view, so the delete click below hides the whole card.
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_url_link_right_angle_v2, this, true);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_url_link_v2, this, true);
        }

        titleView = view.findViewById(R.id.tv_url_title);
        urlView = view.findViewById(R.id.tv_url);
        imageView = view.findViewById(R.id.iv_url_img);
        smallImageView = view.findViewById(R.id.iv_url_img_small);
        deleteButton = view.findViewById(R.id.iv_url_delete);
        lineView = view.findViewById(R.id.view_line);
        rightLayout = view.findViewById(R.id.ll_right);
        if (showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(btv -> onDeleteClicked(view, btv));
    }

    private void onDeleteClicked(View view, View btv) {
        // GONE removes the card from layout before the callback runs.
        view.setVisibility(GONE);
        if (callback != null) {
            callback.onDelete();
        }
    }

    /**
     * Both branches set every visibility and the right panel's background, so calling bind again
     * on the same card fully switches modes.
     */
    public void bind(String title, String url, String image, int size) {
        // size 小于 100 时显示小图模式
        boolean isShowSmallImage = size < 100;
        titleView.setText(title);
        urlView.setText(url);

        // Example: size 60 selects the small mode with a white right panel, small image and
        // divider line; size 100 or 150 selects the large mode with the bg_gray7 panel and large
        // image, hiding the small image and line.
        if (isShowSmallImage) {
            rightLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            smallImageView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // An empty image string skips loading and sets the default link icon directly;
            // otherwise the same icon serves as the placeholder while loading.
            if (StringUtils2.isEmpty(image)) {
                smallImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_default_html));
            } else {
                ImageUtils.loadImageWithPlaceholder(smallImageView, image, R.drawable.post_icon_default_html);
            }
        } else {
            rightLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_gray7));
            smallImageView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(image)) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_default_html));
            } else {
                ImageUtils.loadImageWithPlaceholder(imageView, image, R.drawable.post_icon_default_html);
            }
        }
    }
}
