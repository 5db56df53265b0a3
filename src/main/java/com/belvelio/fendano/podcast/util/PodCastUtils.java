/*
 * Podcast helpers that find an audio record by id and append signature query parameters to a URL.
 */
package com.belvelio.fendano.podcast.util;

import android.text.TextUtils;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.util.SignatureUtils;

import java.util.List;

public class PodCastUtils {

    /**
     * Returns the first index with a matching audio id, or 0 for a null list, an empty list or no
     * match.
     */
    public static int indexOfAudio(List<RecordsBean> audioList, String specifyId) {
        if (audioList == null || audioList.size() <= 0) {
            return 0;
        }

        for (int i = 0; i < audioList.size(); i++) {
            if (TextUtils.equals(audioList.get(i).getAudioId(), specifyId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Appends elements 1 and 2 of the sign params with "&", so the URL must already contain a
     * query string.
     */
    public static String signUrl(String url) {
        String[] signParams = SignatureUtils.getSignParams();
        url = url + "&param=" + signParams[1] + "&sign=" + signParams[2];
        return url;
    }


}
