/*
 * Lazily created singleton over the "VideoSp" preferences. It holds one int per user under
 * "video_red_short_" followed by the current user id. Reads return 1 when nothing is stored for
 * that user.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class VideoSp extends PrefsBase {

    private static VideoSp instance;

    private VideoSp(Context context) {
        super(context, "VideoSp");
    }

    public static final VideoSp getInstance() {
        if (instance == null) {
            synchronized (WatchSp.class) {
                if (instance == null) {
                    instance = new VideoSp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void setRedShortVideoState(int state) {
        // The user id is read on each call, so the value follows whichever user is current at that
        // moment.
        String key = "video_red_short_" + UserCookies.getUserInfo().getUserId();
        putInt2(key, state);
    }

    public int getRedShortVideoState() {
        String key = "video_red_short_" + UserCookies.getUserInfo().getUserId();
        return getInt(key, 1);
    }
}
