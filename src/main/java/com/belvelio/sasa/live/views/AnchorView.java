/*
 * Sets up the anchor's live control overlay from the view_live_anchor layout. The first
 * constructor argument is taken as an integer role. initViews uses that role and
 * LiveConfig.useAltLayout to choose which controls show and which camera and flash icons load.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.live.R;

/**
 * 主播端操作界面
 */
public class AnchorView extends BaseView {
    private int role;

    public AnchorView(Context context, ViewGroup parent, Object... param) {
        super(context, parent, param);
    }

    @Override
    protected void setParams(Object... param) {
        super.setParams(param);
        // The first parameter is unboxed to int, so it must be an Integer; any other type fails
        // the cast.
        role = (int) param[0];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_anchor;
    }

    @Override
    public void initViews() {
        // Role 1 hides the invite-attention block; every other role keeps it visible.
        if (role == 1) {
            findView(R.id.lly_invite_attention).setVisibility(View.GONE);
        }

        ImageView cameraImg = (ImageView) findView(R.id.iv_imageView);
        ImageView imageView = (ImageView) findView(R.id.live_btn_flash);
        if (LiveConfig.useAltLayout) {
            ImageUtils.loadResource(cameraImg, R.drawable.btn_switch_camera_two);
            ImageUtils.loadResource(imageView, R.drawable.icon_live_flash_off_two);
            ((LinearLayout) findView(R.id.live_btn_switch_camera)).setClickable(false);
        } else {
            ImageUtils.loadResource(cameraImg, R.drawable.btn_switch_camera);
            ImageUtils.loadResource(imageView, R.drawable.icon_live_flash_off);
        }
    }
}
