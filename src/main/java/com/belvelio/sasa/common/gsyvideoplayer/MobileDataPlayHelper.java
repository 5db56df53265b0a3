package com.belvelio.sasa.common.gsyvideoplayer;

import android.content.Context;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;

public class MobileDataPlayHelper {

    /**
     * Once the tip has been shown, later calls start playback without showing it again, unless
     * the user has not confirmed it (the post flag is still set) and Wi-Fi is not connected.
     */
    public static void playWithNetworkCheck(Context context, BaseNormalGSYVideoPlayer videoPlayer) {
        if (BaseApplication.getInstance().isMobileDataTipShown()) {
            if (!PostPrefs.getInstance().isAppPostFlag() || NetInfoUtil.isWifiConnected(context)) {
                videoPlayer.startPlayLogic();
            }
            return;
        }
        // The confirmation dialog appears only when the post flag is set and Wi-Fi is not
        // connected.
        if (PostPrefs.getInstance().isAppPostFlag() && !NetInfoUtil.isWifiConnected(context)) {
            DialogHelper.showDialog(context, 0, "", StringUtils2.getString(R.string.post_tip_play_video_mobile_data_content_new), StringUtils2.getString(R.string.post_ctrl_confirm), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    videoPlayer.startPlayLogic();
                    // Clearing the flag makes later autoplay call startPlayLogic directly.
                    PostPrefs.getInstance().setAppPostFlag(false);
                }

                @Override
                public void onCancel() {
                }
            });
            // This is set as soon as the dialog opens, before the user answers, so calls made
            // while it is open return without showing it again or playing.
            BaseApplication.getInstance().setMobileDataTipShown(true);
        } else {
            videoPlayer.startPlayLogic();
        }
    }
}
