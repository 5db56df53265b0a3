/*
 * Lazily builds one shared Gson that writes characters such as < and & as they are instead of as
 * unicode escapes.
 */
package com.belvelio.sasa.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                if (gson == null){
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }
}
