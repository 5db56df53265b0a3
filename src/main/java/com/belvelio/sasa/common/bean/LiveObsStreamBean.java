/*
 * Describes a live stream: whether it exists, its id, its module, an attached post or video, and
 * how it is pushed. streamType drives the three helper checks: 1 counts as OBS, 2 as web, and
 * either one satisfies isObsOrWebLive. With 0 or any other value all three return false.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;

import java.io.Serializable;

public class LiveObsStreamBean implements Serializable {
    private boolean exist;
    private PostMomentBean post;
    private CreateWorkBean video;
    private String liveId;   //liveId
    private int moduleType;  //1：一对一,2：群组直播,3：开店,4：活动,5：发布
    private int streamType;  //0：视频拍摄，1：OBS推流，2：网页推流

    public boolean getExist() {
        return exist;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }


    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setExist(Boolean exist) {
        this.exist = exist;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Accessor names differ from the field name post, so code that maps by field sees "post",
     * while bean-style access sees PostMomentBean.
     */
    public PostMomentBean getPostMomentBean() {
        return post;
    }

    public void setPostMomentBean(PostMomentBean post) {
        this.post = post;
    }

    public CreateWorkBean getVideo() {
        return video;
    }

    public void setVideo(CreateWorkBean video) {
        this.video = video;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public boolean isObsOrWebLive(){
        return streamType == 1 || streamType == 2;
    }

    public boolean isWebLive(){
        return streamType == 2;
    }

    public boolean isObsLive(){
        return streamType == 1;
    }
}
