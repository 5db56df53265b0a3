/*
 * Starts web-based live streaming: startLiveWeb asks the server whether an external stream (type
 * 2) exists. If it exists, the code stores the live id, sets the LiveConfig flags and opens
 * LiveAnchorActivity; otherwise it opens the streaming guidance screen. A loading dialog covers
 * the request and is hidden as soon as any response arrives, and a failed response shows the
 * server message.
 */
package com.belvelio.sasa.live.obs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belvelio.sasa.common.LiveStartLiveWebService;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveStreamWebGuidanceActivity;
import com.belvelio.sasa.live.views.LiveConfig;

public class ObsLiveStarter implements LiveStartLiveWebService {

    /**
     * Nothing to set up; all work happens in startLiveWeb.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startLiveWeb(Activity activity) {
        HttpRequest request = HttpRequest.create("/live-agora/video/obs/living")
                .addParam("streamType", 2);
        DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().execute(request, resp-> {
            // Runs before the result is checked, so the dialog closes on both success and failure.
            DialogHelper.hideLoading();
            if(resp.isOk()){
                LiveObsStreamBean bean = resp.getData(LiveObsStreamBean.class);
                if(!bean.getExist()){
                    bean.setStreamType(2);
                }
                if(bean.getExist()) {//有第三方推送
                    // The live id is stored under "liveId" only when non-empty, so an empty value
                    // keeps any id stored earlier.
                    if(!TextUtils.isEmpty(bean.getLiveId())) {
                        Log.i("TAG 创建xin liveid", "onChanged: "+bean.getLiveId());
                        PrefsStore.getInstance().putString("liveId", bean.getLiveId());
                    }
                    Log.i("TAG", "onChanged: 如果有第三方推流");

                    // Static LiveConfig flags are set before the anchor screen starts; liveMode
                    // takes the streamType returned by the server.
                    LiveConfig.useAltLayout = true;
                    LiveConfig.liveMode = bean.getStreamType();
                    LiveConfig.recordEnabled = true;

                    Intent intent = new Intent(activity, LiveAnchorActivity.class);
                    // A moduleType of 0 passes the server's PostMomentBean; any other value passes
                    // a new empty PostMomentBean, so the extra is always present.
                    if(bean.getModuleType()==0) {
                        intent.putExtra("PostMomentBean", bean.getPostMomentBean());
                    }else {
                        intent.putExtra("PostMomentBean", new PostMomentBean());
                    }
                    activity.startActivity(intent);
                } else {
                    Log.i("TAG", "onChanged: 无有第三方推流");
                    openGuidance(activity);
                }
            }else{
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }


    private void openGuidance(Activity activity) {
        LiveStreamWebGuidanceActivity.start(activity);
    }

}
