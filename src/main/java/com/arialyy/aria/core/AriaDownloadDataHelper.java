// The app's AriaDownloadDataHelper (fork class in Aria's package): the stored tasks of
// one kind, told apart by their extend field: 0 Watch videos (DownLoadExtendBean), 1 podcast audio
// (RecordsBean), 2 live replays from moments (LiveMomentDLExtendBean), 3 live replays from Watch
// works (LiveWatchDLExtendBean).
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.TaskStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AriaDownloadDataHelper {

    public static List<DownloadEntity> getTaskList(Object obj, int type) {
        Aria.download(obj);
        List<DownloadEntity> list = new ArrayList<>();
        for (DownloadEntity entity : TaskStore.get().all()) {
            if (kindOf(entity.getStr()) == type) {
                list.add(entity);
            }
        }
        return list;
    }

    private static int kindOf(String str) {
        if (str == null) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(str);
            if (json.has("audioId") || json.has("audioUrl")) {
                return 1;
            }
            if (json.has("articleId")) {
                return 2;
            }
            if (json.has("videoUrl") || json.has("videoTitle")) {
                return 0;
            }
            if (json.has("videoId")) {
                return 3;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
