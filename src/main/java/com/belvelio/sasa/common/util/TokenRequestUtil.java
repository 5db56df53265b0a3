/*
 * Prepares request parameters: RSA-encrypting a value, lowercasing an MD5 hash, and building a
 * JSON map of device and user ids that is AES-encrypted with a caller-supplied nonce.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.UserCookies;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class TokenRequestUtil {

    public static String encryptParam(String rawData) {
        try {
            // The public key is parsed from AppConfig.brandName; any failure is rethrown
            // unchecked, so callers never get a null or unencrypted value back.
            PublicKey RSAPublicKey = SignatureUtils.parsePublicKey(AppConfig.brandName);
            return SignatureUtils.rsaEncrypt(rawData, RSAPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("RSA encryption of parameter failed", e);
        }
    }

    public static String md5Lower(String value) {
        String hash = MD5Utils.md5(value);
        return hash.toLowerCase();
    }

    private static String encryptPayload(String json, String nonce) {
        return AesCryptor.getInstance().encryptStringWithIv(json, nonce, AppConfig.accountToken);
    }

    public static String buildMobileInfoPayload(String nonce) {
        Map<String, String> m = new HashMap<>();
        m.put("mobileInfo", DeviceUtils.getDeviceId());
        m.put("userId", UserCookies.getUserInfo().getUserId());
        // Only this payload carries the device field; otherwise it matches buildUserPayload. A
        // HashMap keeps no key order, so the JSON key order is not fixed.
        m.put("device", "Android");
        String json = GsonProvider.getGson().toJson(m);
        return encryptPayload(json, nonce);
    }

    public static String buildUserPayload(String nonce) {
        Map<String, String> m = new HashMap<>();
        m.put("mobileInfo", DeviceUtils.getDeviceId());
        m.put("userId", UserCookies.getUserInfo().getUserId());
        String json = GsonProvider.getGson().toJson(m);
        return encryptPayload(json, nonce);
    }
}
