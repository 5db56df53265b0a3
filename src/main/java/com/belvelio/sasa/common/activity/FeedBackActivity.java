/*
 * Static helpers that open feedback and report pages in an in-app web view. Each builds a URL from
 * an AppConfig template and a localized title and passes both through WebParamsBuilder. Every
 * helper except openInfoPage enables both the RSA-token and the plain-token cookie options;
 * openInfoPage sets only the RSA-token one.
 */
package com.belvelio.sasa.common.activity;

import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;

public class FeedBackActivity extends BaseActivity {

    /**
     * feedback打开
     */
    public static void openFeedbackOrReport(Context context, int type, String content) {
        String urls;
        String title;
        // Types 11, 12 and 13 go to InnerWebViewWatchActivity with the imServerHost template; any
        // other type uses cdnBaseUrl in InnerWebViewActivity, and both templates receive type then
        // content.
        if (type != 11 && type != 12 && type != 13) {
            // Type 0 picks the feedback title and any other value the report title; for example,
            // type 5 shows the report title.
            title = StringUtils2.getString(type == 0 ? R.string.chat_txt_add_to_feedback : R.string.chat_txt_add_to_report);
            urls = String.format(AppConfig.cdnBaseUrl, type, content);
            InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                    .setTitle(title)
                    .setLoadUrl(urls).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
        } else {
            // 类型 11、12、13 使用 InnerWebViewWatchActivity 打开
            urls = String.format(AppConfig.imServerHost, type, content);
            // type is 11, 12 or 13 here, so this always yields the report title.
            title = StringUtils2.getString(type == 0 ? R.string.chat_txt_add_to_feedback : R.string.chat_txt_add_to_report);
            InnerWebViewWatchActivity.launch(context, WebParamsBuilder.getInstance()
                    .setTitle(title)
                    .setLoadUrl(urls).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
        }
    }

    /**
     * Alias that forwards its arguments unchanged to openFeedbackOrReport.
     */
    public static void start(Context context, int type, String content) {
        openFeedbackOrReport(context, type, content);
    }

    /**
     * 打开举报页面，带当前用户ID和用户类型
     */
    public static void openReportWithIds(Context context, String userId, int userType, String reportUserId) {
        // The template gets six values in order: the current user's ID, the stored user type, the
        // target userId and userType, the constant 2, and reportUserId.
        String url = String.format(AppConfig.stickerUrl, UserCookies.getUserInfo().getUserId(), PostPrefs.getInstance().getUserType(), userId, userType, 2, reportUserId);
        String title = StringUtils2.getString(R.string.chat_txt_add_to_report);
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(title)
                .setLoadUrl(url).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
    }

    /**
     * 打开用户举报页面
     */
    public static void openReportForUser(Context context, String userId) {
        // The template gets five values: the current user's ID and stored user type, the target
        // userId, 0 and 1.
        String url = String.format(AppConfig.bannerUrl, UserCookies.getUserInfo().getUserId(), PostPrefs.getInstance().getUserType(), userId, 0, 1);
        String title = StringUtils2.getString(R.string.chat_txt_add_to_report);
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(title)
                .setLoadUrl(url).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
    }


    public static void openReportWithParams(Context context, int userType, String... params) {
        // params must hold at least four entries, read as otherId, otherType, userId and userType;
        // fewer throws ArrayIndexOutOfBoundsException.
        String url = AppConfig.socketHost + "?otherId=" + params[0] + "&otherType=" + params[1] + "&userId=" + params[2] + "&userType=" + params[3];
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.chat_txt_add_to_report))
                .setLoadUrl(url).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
    }

    public static void openInfoPage(Context context, int isSasa, String talkId) {
        String title = StringUtils2.getString(R.string.chat_txt_add_to_report);
        // Only talkId fills this template.
        String url = String.format(AppConfig.apiBaseUrl, talkId);
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(title)
                .setLoadUrl(url).setSupportUidAndRSATokenCookie(true));
    }

    public static void openReportByTarget(Context context, String userId, int type, String targetId) {
        String title = StringUtils2.getString(R.string.chat_txt_add_to_report);
        // The template is filled with userId, type and targetId in that order.
        String url = String.format(AppConfig.iconBaseUrl, userId, type, targetId);
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(title)
                .setLoadUrl(url).setSupportUidAndRSATokenCookie(true).setSupportUidAndTokenCookie(true));
    }

}
