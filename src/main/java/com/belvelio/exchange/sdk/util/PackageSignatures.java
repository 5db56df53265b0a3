/*
 * Looks up another installed package together with its signing certificates and turns the first
 * certificate into an uppercase hex MD5 string. getPackageInfo2 supplies the PackageInfo that
 * getSignatureMd5 reads, and getSignatureMd5 hashes it through md5Hex. Failures at each step are
 * printed and replaced by null or an empty string rather than thrown, so callers must check what
 * they get back.
 */
package com.belvelio.exchange.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignatures {

    /**
     * 获取包信息
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES is needed here; without it the returned PackageInfo has no signatures
            // array for getSignatureMd5 to read.
            packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取签名的哈希md5值
     */
    public static String getSignatureMd5(PackageInfo info) {
        String signatureMd5 = "";
        try {
            // Only the first signer is hashed. A null info or an empty signatures array throws
            // here and falls into the catch, which leaves the result as "".
            byte[] cert = info.signatures[0].toByteArray();
            signatureMd5 = md5Hex(cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureMd5;
    }

    /**
     * md5 hash
     */
    private static String md5Hex(byte[] src) {
        StringBuffer dest = new StringBuffer();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(src);
            byte[] bit = messageDigest.digest();

            for (int i = 0; i < bit.length; ++i) {
                // toHexString drops leading zeros, so a byte such as 0x0A gives "a" and gets a "0"
                // prefix to become "0a". Every byte therefore yields two characters, and the
                // 16-byte digest becomes 32.
                if (Integer.toHexString(0xFF & bit[i]).length() == 1) {
                    dest.append("0");
                    dest.append(Integer.toHexString(0xFF & bit[i]));
                } else {
                    dest.append(Integer.toHexString(0xFF & bit[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The result is uppercased at the end, so "0a" becomes "0A". If MD5 is unavailable, the
        // buffer is still empty and "" is returned.
        return dest.toString().toUpperCase();
    }
}
