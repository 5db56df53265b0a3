/*
 * Static helpers that pass a moment on to other screens: forwarding it into a chat, opening the
 * repost composer, sharing plain text through the system chooser, and opening the feedback screen
 * to report a moment, content or a list of reasons. The class keeps no state, and each method only
 * builds the arguments for a single call into another component.
 */
package com.belvelio.sasa.post;

import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.post.PostMomentActivity;

public class MomentUtils {

    //转发动态到聊天页面
    public static void sendMomentToChat(MomentBean momentInfo) {
        // The chat payload copies the author's id, nickname and avatar, plus the moment's text, id
        // and type, so the chat side can render a preview card without fetching the moment again.
        MyMessageJson json = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_moments));
        json.setUser_id(momentInfo.getUserId());
        json.setName(momentInfo.getNickName());
        json.setHead_url(momentInfo.getImage());
        // Article type 4 gets no cover image URL. Every other type takes its cover from the
        // article info through PostArticleUtils.
        if (momentInfo.getArticleType() != 4) {
            json.setImg_url(PostArticleUtils.getCoverUrl(momentInfo.getArticleInfo()));
        }
        json.setMomentText(momentInfo.getArticleContent());
        json.setMomentId(momentInfo.getArticleId());
        json.setMomentType(momentInfo.getArticleType());

        MyMessage msg = ChatMessageFactory.createOutgoing(null, 16, json);
        // The message is not sent from here: it is wrapped in TransferMessageData and handed to
        // the recent-chat multi-select screen, where the user picks the recipients.
        RouteNavigator.toRecentSelectMultiple(new TransferMessageData(msg));
    }

    public static void openPostMoment(Context context, MomentBean momentInfo) {
        PostMomentActivity.launchForward(context, momentInfo);
    }

    public static void shareText(Context context, String text) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.putExtra(Intent.EXTRA_TEXT, text);  //添加分享内容
        share_intent.setType("text/plain");
        // The chooser intent replaces the original one, so the user always gets an app picker with
        // an empty title and no default handler is used.
        share_intent = Intent.createChooser(share_intent, "");
        context.startActivity(share_intent);
    }

    //举报贴子
    public static void reportMoment(Context context, MomentBean moment) {
        // Ad moments are reported by campaign id, together with the current user's id and type. An
        // ad with no campaign does nothing. Ordinary moments are reported by the author's id and
        // type and by the article id.
        if (moment.isMomentAd()) {
            AdCampaignBean temp = moment.getCampaign();
            if (temp != null) {
                FeedBackActivity.openReportByTarget(context, UserCookies.getUserInfo().getUserId(), PostPrefs.getInstance().getUserType(), temp.getCampaignId());
            }
        } else {
            FeedBackActivity.openReportWithIds(context, moment.getUserId(), moment.getUserType(), moment.getArticleId());
        }
    }

    public static void reportContent(Context context, String text) {
        FeedBackActivity.openReportForUser(context, text);
    }

    public static void reportWithReasons(Context context, String... params) {
        // The fixed 6 is passed through as-is, along with the caller's strings, to
        // FeedBackActivity.openReportWithParams.
        FeedBackActivity.openReportWithParams(context, 6, params);
    }
}
