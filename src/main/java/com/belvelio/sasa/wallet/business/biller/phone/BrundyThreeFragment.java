/*
 * Shows the support contacts page of the bundle screen: phone number, website link and email.
 * initViews asks the shared view model for support data, and observeViewModel routes each value of
 * supportData to showSupportInfo, which fills the three text views and keeps the link for the
 * click handler. Clicking the link opens it in the in-app web view, and a long press copies the
 * shown text.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.SupportDataBean;

public class BrundyThreeFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {
    private TextView tvPhone;
    private TextView tvLink;
    private TextView tvEmail;
    /**
     * Set only by showSupportInfo; until support data arrives it is null, so a click on the link
     * does nothing.
     */
    private String websiteLink;

    public BrundyThreeFragment() {
    }

    /**
     * The biller argument is not stored; nothing on this page reads it.
     */
    public BrundyThreeFragment(BillerModel.BillerItem billerItem) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_brundy_three;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void initViews() {
        viewModel.loadSupportData();
        tvPhone = (TextView) findView(R.id.tv_phone);
        tvLink = (TextView) findView(R.id.tv_link);
        tvEmail = (TextView) findView(R.id.tv_email);
        // setFlags replaces every paint flag, so anti-aliasing has
        // to be switched on again afterwards.
        tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLink.getPaint().setAntiAlias(true);

        // A long press copies whatever link text is shown. Returning true consumes the long click.
        tvLink.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringUtils2.copyToClipboard(tvLink.getText().toString());
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
                return true;
            }
        });

        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link is skipped, so the web view is never opened without an
                // address.
                if (!TextUtils.isEmpty(websiteLink)) {
                    WebViewActivity.open(context, WebParamsBuilder.getInstance()
                            .setTitle(StringUtils2.getString(R.string.pay_common_website_link1))
                            .setLoadUrl(websiteLink));
                }
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.supportData.observe(this, new Observer<SupportDataBean>() {
            @Override
            public void onChanged(SupportDataBean bean) {
                // Each emitted value replaces all three texts and the stored link.
                showSupportInfo(bean);
            }
        });
    }

    /**
     * bean is read without a null check, so the view model has to emit a non-null value here.
     */
    private void showSupportInfo(SupportDataBean bean) {
        websiteLink = bean.getWebsiteLink();
        tvPhone.setText(bean.getSupportNumber());
        tvLink.setText(websiteLink);
        tvEmail.setText(bean.getEmailAddress());
    }
}
