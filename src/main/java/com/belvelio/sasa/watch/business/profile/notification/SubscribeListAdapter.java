/*
 * Binds each subscription notice to a row showing the subscriber's avatar, a "name subscribed"
 * line, the subscribed item's cover and the item's name. convert passes every row to
 * bindSubscribeItem, which sets all four views on every bind so a recycled row carries nothing
 * over from its previous record.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.watch.WatchNoticeBean;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.watch.R;

public class SubscribeListAdapter extends BaseQuickAdapter<WatchNoticeBean, BaseViewHolder> {

    public SubscribeListAdapter() {
        super(R.layout.watch_item_subscribe_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, WatchNoticeBean item) {
        bindSubscribeItem(baseViewHolder, item);
    }

    protected void bindSubscribeItem(@NonNull BaseViewHolder holder, WatchNoticeBean item) {
        CircleImageView imgSubscribeUser = holder.getView(R.id.img_subscribe_user);
        AppCompatImageView imgSubscribeItem = holder.getView(R.id.img_subscribe_item);
        AppCompatTextView tvSubscribeUserName = holder.getView(R.id.tv_subscribe_user_name);
        AppCompatTextView mTvSubscribeName = holder.getView(R.id.tv_subscribe_item_name);
        String titleStr = item.getUserName() == null ? "" : item.getUserName();
        String rightTwoStr = StringUtils2.getString(R.string.watch_subscribed);
        String allText = titleStr + " " + rightTwoStr;
        SpannableString spannableString = new SpannableString(allText);
        // The styled part here is the name itself, from index 0 to its length, in gray at 16dp,
        // while the subscribed text keeps the view's style. For "Ann" the spans cover indices 0 to
        // 3.
        int firstSpan = titleStr.length();
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_gray14)), 0, firstSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(16)), 0, firstSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSubscribeUserName.setText(spannableString);

        ImageUtils.loadAvatar(imgSubscribeUser, item.getUid(), item.getHead());
        // The same acover field that NotificationListAdapter uses for type 4 rows.
        ImageUtils.loadImageWithDefault(imgSubscribeItem, item.getAcover());

        // A null aName is shown as an empty string.
        String name = item.getaName() == null ? "" : item.getaName();
        mTvSubscribeName.setText(name);
    }
}
