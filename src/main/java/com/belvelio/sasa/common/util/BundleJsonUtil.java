/*
 * Converts a Bundle to a single Base64 string by copying its entries into a JSON object, and turns
 * such a string back into a map of string values.
 */
package com.belvelio.sasa.common.util;

import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Bundle 与 Base64 编码的 JSON 字符串互转 */
public class BundleJsonUtil {

    public static String bundleToBase64(Bundle bundle) throws JSONException {

        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // JSONObject.put takes each value as an Object; a null value leaves the key out, and a
            // NaN or infinite double makes put throw JSONException.
            json.put(key, bundle.get(key));
        }
        String value = json.toString();
        byte[] message = value.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public static HashMap base64ToMap(String data) throws Exception {
        HashMap mHashMap = new HashMap();
        Bundle bundle = new Bundle();
        byte[] buff = Base64.decode(data, Base64.NO_WRAP);
        String text = new String(buff, "UTF-8");
        JSONObject jObject = new JSONObject(text);
        Iterator mJsonIterator = jObject.keys();
        while (mJsonIterator.hasNext()) {
            String key = (String) mJsonIterator.next();
            // getString turns every value into text, so numbers, booleans and nested objects come
            // back as strings, not their original types.
            String value = jObject.getString(key);
            mHashMap.put(key, value);
            bundle.putString(key, value);
        }
        return mHashMap;
    }
}
