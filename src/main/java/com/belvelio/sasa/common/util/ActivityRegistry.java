package com.belvelio.sasa.common.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityRegistry {
    private static Map<String, Activity> activityMap = new HashMap<>();

    /**
     * 注册相应的Activity
     *
     * @param activity Activity实例
     * @param uniqueName Activity名称
     */
    public static void registerActivity(Activity activity, String uniqueName) {
        // There is one activity per name. Registering a name again replaces the earlier activity
        // in the map.
        activityMap.put(uniqueName, activity);
    }

    /**
     * 销毁对应的Activity
     *
     * @param uniqueName Activity名称
     */
    public static void finishActivities(String uniqueName) {
        // At most one activity is finished. Its entry is removed from the map. A null uniqueName throws
        // when the map is not empty.
        Set<String> keys = activityMap.keySet();

        //遍历该map中的key
        if(keys.size()>0){
            for (String key : keys) {
                if (uniqueName.equals(key) && activityMap.get(key) != null) {
                    activityMap.get(key).finish();
                    activityMap.remove(key);
                    break;
                }
            }
        }
    }
}
