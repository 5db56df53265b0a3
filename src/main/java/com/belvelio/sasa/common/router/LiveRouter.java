/*
 * Static helpers that open live-streaming screens by building a route path on the router inherited
 * from RouteNavigator and navigating to it.
 */
package com.belvelio.sasa.common.router;

import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;

public class LiveRouter extends RouteNavigator {
    public static void openLiveManage() {
        getRouter().build("/live/manage/activity").navigation();
    }

    public static void openLiveAnchor(LiveObsStreamBean liveObsStreamBean, PostMomentBean postMomentBean) {

        // The stream bean's module type is boxed and sent under the key type, and its video under
        // createWorkBean, alongside both beans themselves.
        getRouter().build("/LiveAnchorActivity/activity").withSerializable("liveObsStreamBean", liveObsStreamBean).withSerializable("type", Integer.valueOf(liveObsStreamBean.getModuleType())).withSerializable("createWorkBean", liveObsStreamBean.getVideo()).withSerializable("PostMomentBean", postMomentBean).navigation();
    }
}
