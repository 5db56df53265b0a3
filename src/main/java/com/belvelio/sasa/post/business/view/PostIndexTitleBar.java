/*
 * Builds the title bar for the post index screen. initView inflates the layout and stores its
 * views in public fields. It starts with the first right view invisible and the other four right
 * views gone. Each setter makes its view visible and returns it for further setup by the caller.
 * applyStyle switches the bar to the bg_white background, shows the bottom line and gives the
 * first two right views the text_color_gray_dark colour.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.belvelio.sasa.post.R;

/**
 * 朋友圈首页标题栏
 */
public class PostIndexTitleBar extends LinearLayout {

    /**
     * Both constructors call initView, so each public view field is assigned right after
     * construction.
     */
    public View titleLayout;

    public HeadImageView headerImage;
    public TextView titleLeftView;
    public TextView titleRightView;
    public TextView titleRightView2;
    public TextView titleRightView3;
    public TextView titleRightView4;
    public TextView titleRightView5;

    public View bottomLine;

    public PostIndexTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostIndexTitleBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_post_index_title_bar, this, true);
        headerImage = findViewById(R.id.header_img);
        titleLeftView = findViewById(R.id.tv_title_name_left);
        titleRightView = findViewById(R.id.titleRightTv);
        titleRightView2 = findViewById(R.id.titleRightTv2);
        titleRightView3 = findViewById(R.id.titleRightTv3);
        titleRightView4 = findViewById(R.id.titleRightTv4);
        titleRightView5 = findViewById(R.id.titleRightTv5);

        titleLayout = findViewById(R.id.titleLL);
        bottomLine = findViewById(R.id.bottomLine);

        // The first right view is INVISIBLE and still takes its space in the row. Views 2 to 5 are
        // GONE and take no space until their setters run.
        titleRightView.setVisibility(View.INVISIBLE);
        titleRightView2.setVisibility(View.GONE);
        titleRightView3.setVisibility(View.GONE);
        titleRightView4.setVisibility(View.GONE);
        titleRightView5.setVisibility(View.GONE);
    }

    /**
     * Makes the header image visible and returns it; no method in this class hides it again.
     */
    public HeadImageView showHeaderImage(){
        headerImage.setVisibility(View.VISIBLE);

        return headerImage;
    }

    /**
     * Puts the title in the left view, makes it visible and returns it.
     */
    public TextView setTitle(String title) {
        titleLeftView.setText(title);
        titleLeftView.setVisibility(View.VISIBLE);
        return titleLeftView;
    }

    /**
     * Places the drawable at the left position at its intrinsic size. An icon id of 0 passes null
     * and removes any drawable, yet the view is still made visible.
     */
    public TextView setRightIcon(@DrawableRes int icon) {
        titleRightView.setText("");
        titleRightView.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null : getResources().getDrawable(icon), null, null, null);
        titleRightView.setVisibility(View.VISIBLE);
        return titleRightView;
    }

    /**
     * setRightIcon2 to setRightIcon5 repeat setRightIcon for their own views, each making visible
     * a view that initView left gone.
     */
    public TextView setRightIcon2(@DrawableRes int icon) {
        titleRightView2.setText("");
        titleRightView2.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null : getResources().getDrawable(icon), null, null, null);
        titleRightView2.setVisibility(View.VISIBLE);
        return titleRightView2;
    }

    public TextView setRightIcon3(@DrawableRes int icon) {
        titleRightView3.setText("");
        titleRightView3.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null : getResources().getDrawable(icon), null, null, null);
        titleRightView3.setVisibility(View.VISIBLE);
        return titleRightView3;
    }

    public TextView setRightIcon4(@DrawableRes int icon) {
        titleRightView4.setText("");
        titleRightView4.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null : getResources().getDrawable(icon), null, null, null);
        titleRightView4.setVisibility(View.VISIBLE);
        return titleRightView4;
    }

    public TextView setRightIcon5(@DrawableRes int icon) {
        titleRightView5.setText("");
        titleRightView5.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null : getResources().getDrawable(icon), null, null, null);
        titleRightView5.setVisibility(View.VISIBLE);
        return titleRightView5;
    }

    /**
     * Only the first two right views get the new text colour; views 3 to 5 keep their own.
     */
    public void applyStyle() {
        titleLayout.setBackgroundColor(getResources().getColor(R.color.bg_white));
        bottomLine.setVisibility(View.VISIBLE);
        int titleRightColor = getResources().getColor(R.color.text_color_gray_dark);
        titleRightView.setTextColor(titleRightColor);
        titleRightView2.setTextColor(titleRightColor);
    }


}
