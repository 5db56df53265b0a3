package com.belvelio.sasa.common.router;

import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;

public class LiveRouter extends RouteNavigator {
    public static void openLiveManage() {
        getRouter().a("/live/manage/activity").j();
    }

    public static void openLiveAnchor(LiveObsStreamBean liveObsStreamBean, PostMomentBean postMomentBean) {

        // getModuleType is called on the stream bean, so it must be non-null. The type extra is
        // passed as a boxed Integer.
        getRouter().a("/LiveAnchorActivity/activity").a("liveObsStreamBean", liveObsStreamBean).a("type", Integer.valueOf(liveObsStreamBean.getModuleType())).a("createWorkBean", liveObsStreamBean.getVideo()).a("PostMomentBean", postMomentBean).j();
    }
}
