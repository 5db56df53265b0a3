package com.belvelio.sasa.common.http;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.SignatureUtils;

/**
 * Passwords as the services take them: RSA (PKCS#1) with the app API key, or with the pay
 * gateway key for pay passwords. A password that cannot be encrypted throws IllegalStateException.
 */
public class CryptoUtil {

    /** Password for the app API (login, wallet, H5 orders). */
    public static String encrypt(String password) {
        return SignatureUtils.encryptWithServerKey(password);
    }

    public static String encryptPassword(String password) {
        return encrypt(password);
    }

    public static String encryptPasswd(String password) {
        return encrypt(password);
    }

    public static String encryptPwd(String password) {
        return encrypt(password);
    }

    public static String encode(String password) {
        return encrypt(password);
    }

    /** Pay password for the pay gateway. */
    public static String encryptPayPassword(String password) {
        try {
            return SignatureUtils.rsaEncrypt(password, SignatureUtils.parsePublicKey(AppConfig.deviceId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptPayPwd(String password) {
        return encryptPayPassword(password);
    }

    /** MD5 of the text, lower-case hex. */
    public static String digest(String text) {
        return MD5Utils.md5LowerCase(text);
    }
}
