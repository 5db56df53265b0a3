/*
 * Static helpers for the premiere flow: they open the subscription list, with visitors redirected
 * to login; show an unsubscribe confirmation dialog; toggle a premiere badge; and keep the expire
 * time stored in a queued Aria download in sync. isPremiere accepts only the value 1, and it gates
 * both the badge and the expire-time update.
 */
package com.belvelio.sasa.watch.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.DownLoadExtendBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.prepay.WatchSubscriptionListActivity;

public class PremiereHelper {

    public static void openSubscriptionList(Context context, String proId, String source) {
        // A visitor is routed to login through a LiveBus event and never reaches the subscription
        // screen.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) { // 游客
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }
        WatchSubscriptionListActivity.start(context, proId, source);
    }

    public static void showUnsubscribeDialog(Context context, DialogHelper.OkCancelCallback callback) {
        DialogHelper.showDialog(
                context, 0,
                StringUtils2.getString(R.string.watch_tip_upload_dialog_title),
                StringUtils2.getString(R.string.watch_tip_unsubscribe_payment),
                StringUtils2.getString(R.string.watch_ctrl_unsubscribe_payment_no),
                StringUtils2.getString(R.string.watch_ctrl_unsubscribe_payment_yes),
                callback);
    }

    /**
     * A null view is ignored. Premiere items show one of two badges, the alternate one only when
     * watchDisplayType is 2; other items hide the badge.
     */
    public static void setPremiereIcon(ImageView ivPremiere, int premiere, int watchDisplayType) {
        if (ivPremiere == null) {
            return;
        }
        if (isPremiere(premiere)) {
            ivPremiere.setVisibility(View.VISIBLE);
            if (watchDisplayType == 2) {
                ImageUtils.loadResource(ivPremiere, R.drawable.watch_icon_premiere_ex);
            } else {
                ImageUtils.loadResource(ivPremiere, R.drawable.watch_icon_premiere);
            }
        } else {
            ivPremiere.setVisibility(View.GONE);
        }
    }

    /**
     * 确保队列中的 downloadEntity 与 expireTime 一致
     * @param context       context
     * @param premiere      是否预约机制
     * @param downloadKey   唯一key
     * @param expireTime    过期时间
     */
    public static void updateExpireTime(Context context, int premiere, String downloadKey, String expireTime) {
        if (!isPremiere(premiere)) {
            return;
        }
        // Only the first entity for the key is checked. Its str field holds the download's extra
        // data as JSON for DownLoadExtendBean.
        DownloadEntity entity = Aria.download(context).getFirstDownloadEntity(downloadKey);
        if (entity != null && !TextUtils.isEmpty(expireTime)) {
            String str = entity.getStr();
            DownLoadExtendBean bean = GsonProvider.getGson().fromJson(str, DownLoadExtendBean.class);
            // The entity is written back and saved only when the stored expire time differs, so
            // repeating a call with the same value does no save.
            if (bean != null && !TextUtils.equals(bean.getExpireTime(), expireTime)) {
                bean.setExpireTime(expireTime);
                entity.setStr(GsonProvider.getGson().toJson(bean));
                entity.save();
            }
        }
    }

    public static boolean isPremiere(int premiere) {
        return premiere == 1;
    }

}
