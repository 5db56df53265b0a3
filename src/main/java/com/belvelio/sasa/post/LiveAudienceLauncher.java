/*
 * Opens the live audience screen for a live post. The live id and file type come from the first
 * attachment; the cover, nickname, title and user id come from the moment itself.
 */
package com.belvelio.sasa.post;

import android.content.Context;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.post.business.bean.MomentBean;

public class LiveAudienceLauncher {
    public static void openLiveAudience(MomentBean momentBean, Context context){
        // The moment must have a non-null, non-empty attachment list; otherwise this access
        // throws.
        PostArticleInfoBean postArticleInfoBean = momentBean.getArticleInfo().get(0);
        String liveId = postArticleInfoBean.getLiveId();
        String cover = momentBean.getImage();
        String nickName = momentBean.getNickName();
        String liveTitle = momentBean.getArticleContent();
        String uid = momentBean.getUserId();
        int fileType = postArticleInfoBean.getFileType();
        if (fileType == 5) {
            int liveSate = postArticleInfoBean.getLiveSate();
            // Only a type-5 attachment with state 0 first asks ActivityRegistry to finish the
            // activities registered as LiveAudienceActivity, before the new one starts.
            if (liveSate == 0) {
                ActivityRegistry.finishActivities("LiveAudienceActivity");
            }
        }
        LiveAudienceActivity.startFromArticle(context,momentBean.getArticleId(),liveId, cover, nickName, liveTitle, uid, momentBean.getUserType());
    }
}
