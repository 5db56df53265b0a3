/*
 * Decides which post notices to keep. For types 181 and 183 it parses the JSON message into
 * PostNotificationMsgBean and accepts op types from 1 to maxOpType; notices of other types pass as
 * long as their message is non-empty. Validation also posts LiveBus events, so filtering a list
 * fires them once per matching notice.
 */
package com.belvelio.sasa.common.bean.post;

import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PostNoticeFilter {


    /**
     * Public and not final, so any caller can move the upper bound of accepted op types; 32 equals
     * the highest code in PostNotificationMsgBean.
     */
    public static int maxOpType = 32;

    public static boolean isValidNotice(PostNotice notice) {
        boolean result = false;
        if (notice != null && StringUtils2.isNotEmpty(notice.getMsg())){
            // only notices of type 181 and 183 carry an op type that needs checking
            if(notice.getType()!= 181 && notice.getType() != 183){
                return true;
            }

            // There is no catch here, so malformed JSON lets Gson's exception reach the caller.
            PostNotificationMsgBean postNotificationMsg = GsonProvider.getGson().fromJson(notice.getMsg(), PostNotificationMsgBean.class);

            if (postNotificationMsg != null) {
                if(postNotificationMsg.getOpTpye() == PostNotificationMsgBean.TYPE_ACTIVE_USER){
                    LiveBus.getInstance().post("post_update_active_user",true);
                }
                if (postNotificationMsg.getOpTpye() == PostNotificationMsgBean.TYPE_PUBLIC_DEL) {
                    LiveBus.getInstance().post("post_public_delete_notice", postNotificationMsg.getArticleContent());
                }

                // Example: op type 30 posts the delete event and is kept, while 0 or 33 are
                // dropped.
                if (postNotificationMsg.getOpTpye() <= maxOpType && postNotificationMsg.getOpTpye() > 0) {
                    result = true;
                }
            }

        }
        return result;
    }

    public static List<PostNotice> filterValidNotices(List<PostNotice> notices) {
        List<PostNotice> validNotices = new ArrayList<PostNotice>();
        // A null list throws here; kept notices stay in their input order, and the input list is
        // not modified.
        for (PostNotice notice : notices) {
            if (isValidNotice(notice)) {
                validNotices.add(notice);
            }
        }
        return validNotices;
    }
}
