/*
 * Shows an activated account's details, read only, from the LiveStarAccountInfoReq passed in the
 * starting intent. It shows the license number, the license image (tap to preview), a verified
 * wallet row, an avatar and either the username (type 0) or the organization name with a VAT
 * number (type 1). It makes no view-model requests.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.views.HeadImageView;
import com.belvelio.sasa.live.views.LiveItemLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveAppreciateInfoActivity extends BaseLiveActivity<LiveAnchorViewModel> {


    private TitleBar titleBar;
    private LiveItemLayout vatLayout;
    private LiveItemLayout licenseLayout;
    private LiveItemLayout idImageLayout;
    private LiveItemLayout walletLayout;
    private int accountType;
    private LiveStarAccountInfoReq accountInfo;
    private HeadImageView headImage;

    private TextView nickNameText;

    /**
     * The account info travels as a Serializable extra, because onCreate reads it back with
     * getSerializable.
     */
    public static void start(Context context, int accountType, LiveStarAccountInfoReq liveStarAccountInfoReq) {
        Intent intent = new Intent(context, LiveAppreciateInfoActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("liveStarAccountInfoReq", liveStarAccountInfoReq);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_live_appreciate_info);

        this.accountType = getIntent().getIntExtra("accountType", 0);
        // getExtras assumes the activity was started with extras, as start does; a null info
        // object leaves every row at its layout defaults.
        this.accountInfo = (LiveStarAccountInfoReq) getIntent().getExtras().getSerializable("liveStarAccountInfoReq");

        licenseLayout = (LiveItemLayout) findViewById(R.id.ll_id_num);
        vatLayout = (LiveItemLayout) findViewById(R.id.ll_vat_num);
        idImageLayout = (LiveItemLayout) findViewById(R.id.ll_id_img);
        walletLayout = (LiveItemLayout) findViewById(R.id.ll_wallet);


        headImage = findViewById(R.id.iv_head);
        nickNameText = findViewById(R.id.tv_nick_name);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setup();
        titleBar.setTitle(StringUtils2.getString(R.string.live_txt_title_appreciate_activation));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightView.setVisibility(View.GONE);

        // Rows are filled only when account data exists. For an accountType other than 0 or 1 the
        // license, image and wallet rows are still set, but the VAT row and name keep their
        // defaults.
        if (accountInfo != null && accountInfo.getAccount() != null) {
            licenseLayout.setValue(accountInfo.getAccount().getLicense());
            idImageLayout.showImage(accountInfo.getAccount().getLicenseImg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview opens only for a non-empty image URL, as a one-item list
                    // starting at index 0.
                    if(StringUtils2.isNotEmpty(accountInfo.getAccount().getLicenseImg())){
                        List<String> list = new ArrayList<>();
                        list.add(accountInfo.getAccount().getLicenseImg());
                        PhotoViewActivity.start2(mContext, list, 0, 4);
                    }
                }
            });
            walletLayout.showVerified();
            if (accountType == 0) {
                vatLayout.setVisibility(View.GONE);
                headImage.setAvatar( accountInfo.getAccount().getUserType(), accountInfo.getAccount().getUserId(), accountInfo.getAccount().getHead(), 0);
                nickNameText.setText(accountInfo.getAccount().getUsername());
            } else if (accountType == 1) {
                vatLayout.setVisibility(View.VISIBLE);
                vatLayout.setValue(accountInfo.getAccount().getVatNo());
                headImage.setAvatar( accountInfo.getAccount().getUserType(), accountInfo.getAccount().getUserId(), accountInfo.getAccount().getHead(), 0);
                nickNameText.setText(accountInfo.getAccount().getOrganizationName());
            }
        }
    }


    /**
     * Adds no observers beyond those of the base class.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

    }

}
