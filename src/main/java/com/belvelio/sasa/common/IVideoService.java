/*
 * ARouter provider contract for handling an incoming video message and for playing a video from a
 * path with an integer type.
 */
package com.belvelio.sasa.common;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.belvelio.sasa.common.bean.video.VideoMsgJson;

public interface IVideoService extends IProvider {

    void handleVideoMessage(VideoMsgJson videoMsg);

    void playVideo(String videoPath, int type);

}
