/*
 * Shares a moment looked up by id. It fetches the article, then shows a share menu. Forwarding to
 * a chat goes through MomentUtils.sendMomentToChat. Sharing to another app asks /moment/v1.0/share
 * for a link, signed with SignatureUtils parameters, and passes it to the system chooser. Each
 * request shows a loading indicator, and its handler hides it first. Before any UI is shown, the
 * handler checks whether the Activity has been destroyed.
 */
package com.belvelio.sasa.post.service2;

import android.app.Activity;
import android.content.Context;

import com.belvelio.sasa.common.IMomentShareService;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

public class MomentShareHelper implements IMomentShareService {

    @Override
    public void shareMoment(String token, Activity topic) {
        // The token is sent as the articleId, and the Activity parameter serves both as the dialog
        // host and as the context.
        HttpRequest req = HttpRequest.create("/moment/v1.0/getOnHomeArticle")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("articleId", (Object) token);
        DialogHelper.showLoading(topic, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().request(req, resp -> handleArticleResponse(topic, token, resp));
    }

    private void handleArticleResponse(Activity topic, String token, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            MomentBean article = resp.getData(MomentBean.class);
            // The loading indicator is already hidden, so if the Activity was destroyed during the
            // request, the menu is silently skipped.
            if (topic.isDestroyed()) {
                return;
            }
            MomentDialogHelper.showShareMenu(article, topic, new MomentDialogHelper.MomentShareListener() {
                @Override
                public void onShareToOtherApp() {
                    // Share type 1 marks a share to an external app.
                    shareArticle(token, 1, topic);
                }

                @Override
                public void onShareToChat() {
                    MomentUtils.sendMomentToChat(article);
                }
            });
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    public void shareArticle(String articleId, int type, Activity context) {
        // Only elements 1 and 2 of the signature array are sent, as param and sign.
        String[] signature = SignatureUtils.getSignParams();
        HttpRequest req = HttpRequest.create("/moment/v1.0/share")
                .addParam("articleId", (Object) articleId)
                .addParam("shareType", type)
                .addParam("fromId", (Object) UserCookies.getUserInfo().getUserId())
                .addParam("fromType", PostPrefs.getInstance().getUserType())
                .addParam("param", (Object) signature[1])
                .addParam("sign", (Object) signature[2]);
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().request(req, resp -> handleShareResponse(context, resp));
    }

    private static void handleShareResponse(Activity context, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            // The share link is the response's data field. An empty link, or an Activity destroyed
            // meanwhile, means nothing is shared.
            String url = (String) resp.getBasicValue("data");
            if (StringUtils2.isNotEmpty(url) && !context.isDestroyed()) {
                // 通过系统分享链接
                MomentUtils.shareText(context, url);
            }
        } else if (ErrorCodes.shouldShowMessage(resp.getCode())) {
            LiveBus.getInstance().post("post_public_delete", resp.getMsg());
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    @Override
    public void init(Context context) {

    }
}
