/*
 * Maps an auto-play setting to its display string: 1 gives watch_auto_play_wifi, 2 gives
 * watch_auto_play_all, and any other value an empty string.
 */
package com.belvelio.sasa.watch.playmode;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;

public class PlayModeText {

    public static String getAutoPlayText(int autoPlay) {
        String s = "";
        switch (autoPlay) {
            case 1:
                s = StringUtils2.getString(R.string.watch_auto_play_wifi);
                break;
            case 2:
                s = StringUtils2.getString(R.string.watch_auto_play_all);
                break;
        }
        return s;
    }
}
