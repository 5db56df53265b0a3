/*
 * A bank card list with three row kinds, chosen by each bean's item type. Type 0 is a saved card,
 * showing a logo, a background picked by card brand, and the card number. Types 1 and 2 use two
 * add-card layouts. Taps are reported as child clicks: the unlink button on card rows and the
 * whole root on add rows, so the host tells the actions apart by view id.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;

import java.util.List;

public class PostAdCenterCardListAdapter extends BaseMultiItemQuickAdapter<AdBankCardBean, BaseViewHolder> {
    public PostAdCenterCardListAdapter(List<AdBankCardBean> data) {
        super(data);
        // Item types 1 and 2 are the two add-card rows and 0 is a saved card; the adapter picks
        // the layout from the bean's item type.
        addItemType(1, R.layout.item_moment_ad_add_bankcard);
        addItemType(2, R.layout.item_moment_ad_add_bankcard_full);
        addItemType(0, R.layout.item_moment_ad_bankcard_info);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AdBankCardBean item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, AdBankCardBean bean) {
        if (baseViewHolder.getItemViewType() == 0) {
            ImageView iconIv = baseViewHolder.getView(R.id.iv_bank_logo);
            ConstraintLayout cl_root = baseViewHolder.getView(R.id.cl_root);
            // The card type is matched exactly against "visa" and "master". TextUtils.equals
            // accepts null, so a null or unknown type falls through to the default logo and
            // background.
            if (TextUtils.equals(bean.getCardType(), "visa")) {
                ImageUtils.loadResource(iconIv, R.drawable.icon_post_ad_bank_visa);
                cl_root.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_ad_bank_card_visa));
            } else if (TextUtils.equals(bean.getCardType(), "master")) {
                ImageUtils.loadResource(iconIv, R.drawable.icon_post_ad_bank_master_card);
                cl_root.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_ad_bank_card_master));
            } else {
                ImageUtils.loadResource(iconIv, R.drawable.icon_post_ad_bank_default);
                cl_root.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_ad_bank_card_default));
            }
            baseViewHolder.setText(R.id.tv_card_num, bean.getCardNumber());

            // addOnClickListener routes taps on this view to the adapter's item-child click
            // listener rather than to the row click.
            baseViewHolder.addOnClickListener(R.id.tv_unlink);
        } else {
            baseViewHolder.addOnClickListener(R.id.cl_root);
        }
    }
}
