/*
 * Converts MyMessageJson to and from JSON text with one shared Gson instance that uses the
 * project's own adapters for int, long and double. ChatMessageFactory.applyReply uses toJson2 to
 * embed a quoted message.
 */
package com.belvelio.sasa.common.nio;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.json.DoubleTypeAdapter;
import com.belvelio.sasa.common.json.IntegerTypeAdapter;
import com.belvelio.sasa.common.json.LongTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * {@link MyMessageJson} 序列化编码器.
 * <p>
 * int/long/double 及其包装类型使用自定义的 TypeAdapter 解析;
 * 反序列化失败时返回一个空的 {@link MyMessageJson}.
 */
public class MyMessageJsonCodec {
    private static Gson gson;

    private static Gson getGson() {
        // Built on the first call and reused afterwards.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(int.class,new IntegerTypeAdapter())
                    .registerTypeAdapter(Integer.class,new IntegerTypeAdapter())
                    .registerTypeAdapter(long.class,new LongTypeAdapter())
                    .registerTypeAdapter(Long.class,new LongTypeAdapter());
            gson=gsonBuilder.create();
        }
        return gson;
    }

    public static String toJson2(MyMessageJson msg) {
        return getGson().toJson(msg);
    }

    public static MyMessageJson fromJson2(String json) {
        // Any parse exception is printed and replaced by a new empty MyMessageJson, so malformed
        // text does not throw to the caller.
        try {
            return getGson().fromJson(json, MyMessageJson.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyMessageJson();
    }
}
