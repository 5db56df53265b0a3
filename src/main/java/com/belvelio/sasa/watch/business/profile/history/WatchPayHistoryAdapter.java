/*
 * Binds pay-per-view order records into rows of two item types. Type 5 rows show only a
 * no-longer-available title and ignore taps. Type 2 rows show cover, title, order time, price with
 * currency, remaining days and an expiry line. That line reads as expired or expiring depending on
 * whether the server clock has passed the expiry time. Before binding, each record's pay condition
 * and sub state are set to 1, which fixes the premiere icon inputs.
 */
package com.belvelio.sasa.watch.business.profile.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchPayHistoryBean;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

/**
 * 功能描述: 点播支付记录
 *
 */
public class WatchPayHistoryAdapter extends BaseMultiItemQuickAdapter<WatchPayHistoryBean, BaseViewHolder> {
    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, WatchPayHistoryBean watchPayHistoryBean) {
        // The library calls convert for each bound position; all the work is done in bindItem.
        bindItem(baseViewHolder, watchPayHistoryBean);
    }

    public WatchPayHistoryAdapter(List<WatchPayHistoryBean> data) {
        super(data);
        addItemType(2, R.layout.activity_watch_pay_history_item);
        addItemType(5, R.layout.activity_watch_history_item_del);
    }

    protected void bindItem(@NonNull final BaseViewHolder holder, final WatchPayHistoryBean watchPayHistoryBean) {
        // Writes into the bean itself, so the list data is changed on every bind, and the premiere
        // icon and the pay-condition check below see 1.
        watchPayHistoryBean.setPayCondition(1);
        watchPayHistoryBean.setSubState(1);

        SwipeMenuView swipeMenuView = holder.getView(R.id.swipeMenuView);
        // Swiping is turned off on every bind.
        swipeMenuView.setSwipeEnable(false);

        View contentView = holder.getView(R.id.cl_content);

        if (holder.getItemViewType() == 5) {

            holder.setText(R.id.tv_title, StringUtils2.getString(R.string.watch_tip_no_longer_available));
            // Removes the click listener so the row does nothing when tapped.
            contentView.setOnClickListener(null);
        } else {
            ImageView mImgLogo = holder.getView(R.id.iv_logo);
            TextView mTxtTitle = holder.getView(R.id.tv_title);
            TextView mTxtCreateTime = holder.getView(R.id.tv_watch_time);
            TextView mTxtExpiredTime = holder.getView(R.id.tv_expired_time);
            TextView mTxtSurplusDayEx = holder.getView(R.id.tv_surplus_day_ex);
            TextView mTxtPrice = holder.getView(R.id.tv_selling_price);
            TextView mTxtSubscribe = holder.getView(R.id.tv_subscribe);
            TextView mTxtSurplusDay = holder.getView(R.id.tv_surplus_day);

            ImageUtils.loadImageWithDefault(mImgLogo, watchPayHistoryBean.getCover());

            mTxtTitle.setText(watchPayHistoryBean.getTitle() == null ? "" : watchPayHistoryBean.getTitle());

            String createTime = TimeUtil.formatSmart(watchPayHistoryBean.getCreateTime(), false);
            // The expiry value is formatted as month/day/year for display, while the raw string is
            // also parsed below as seconds to compare with the server clock.
            String expireTime = TimeUtil.formatWithPattern(watchPayHistoryBean.getExpireTime(), "MM/dd/yyyy");

            mTxtExpiredTime.setText(StringUtils2.getString(R.string.watch_txt_expired) + expireTime);
            mTxtSurplusDayEx.setText(watchPayHistoryBean.getDay() + StringUtils2.getString(R.string.post_txt_day));
            // Price and currency are joined with a space, for example 4.99 and USD give "4.99
            // USD".
            mTxtPrice.setText(watchPayHistoryBean.getPrice() + " " + watchPayHistoryBean.getCurrency());
            mTxtSurplusDay.setText(watchPayHistoryBean.getDay() + StringUtils2.getString(R.string.post_txt_day));
            contentView.setOnClickListener(WatchPayHistoryAdapter::handleClick);
            mTxtSubscribe.setVisibility(View.GONE);
            mTxtCreateTime.setVisibility(View.VISIBLE);

            // 加载首播标志
            PremiereHelper.setPremiereIcon((ImageView) holder.getView(R.id.iv_watch_icon_premiere), watchPayHistoryBean.getPayCondition(), watchPayHistoryBean.getSubState());


            if (watchPayHistoryBean.getPayCondition() == 1) {
                mTxtExpiredTime.setVisibility(View.VISIBLE);
            } else {
                mTxtExpiredTime.setVisibility(View.GONE);
            }


            String expireTimeStr = watchPayHistoryBean.getExpireTime();

            // These settings come after the earlier visibility choices, so they decide the final
            // state: subscribe and extra days hidden, and price, days and expiry line shown.
            mTxtSurplusDayEx.setVisibility(View.GONE);
            mTxtSubscribe.setVisibility(View.GONE);
            mTxtCreateTime.setText(createTime);
            mTxtPrice.setVisibility(View.VISIBLE);
            mTxtSurplusDay.setVisibility(View.VISIBLE);
            mTxtExpiredTime.setVisibility(View.VISIBLE);

            //判断是否过期
            if (StringUtils2.isNotEmpty(expireTimeStr) &&
                    TimeUtil.serverSeconds() > Long.parseLong(watchPayHistoryBean.getExpireTime())) {
                mTxtExpiredTime.setText(String.format("%s%s", StringUtils2.getString(R.string.watch_txt_expired), expireTime));
            } else {
                mTxtExpiredTime.setText(String.format("%s%s", StringUtils2.getString(R.string.watch_txt_expiring), expireTime));
            }
            // A tap on the subscribe text opens the subscription list for this record's album,
            // passing the record's title.
            mTxtSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PremiereHelper.openSubscriptionList(holder.itemView.getContext(), watchPayHistoryBean.getAlbumId(), watchPayHistoryBean.getTitle());
                }
            });
        }
    }

    /**
     * 播放记录列表项点击事件
     */
    private static void handleClick(View view) {
    }
}
