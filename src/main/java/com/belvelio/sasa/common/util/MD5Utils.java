/*
 * Computes MD5 digests of strings or bytes and renders them as hexadecimal text, two lowercase
 * digits per byte, for 32 characters in total.
 */
package com.belvelio.sasa.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <pre>
 *     desc   : MD5相关工具类
 * </pre>
 */
public class MD5Utils {
    /**
     * Integer.toHexString already produces lowercase digits, so this returns the same text as md5.
     */
    public static String md5LowerCase(String text) {
        return md5(text).toLowerCase();
    }

    public static String md5(String text) {
        // getBytes uses the platform's default charset, so non-ASCII text is hashed in that
        // encoding.
        byte[] bytesOfMessage = text.getBytes();

        return toMd5Hex(bytesOfMessage);
    }

    public static String toMd5Hex(byte[] bytesOfMessage) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytesOfMessage);
            byte[] b = md.digest();

            // Masking with 0xFF turns each signed byte into 0..255. Single-digit results get a
            // leading '0', so 0x0a becomes "0a" and every byte takes two characters. If MD5 is
            // unavailable, the buffer stays empty and "" is returned.
            for (int offset = 0; offset < b.length; offset++) {
                if (Integer.toHexString(0xFF & b[offset]).length() == 1) {
                    buf.append("0").append(Integer.toHexString(0xFF & b[offset]));
                } else {
                    buf.append(Integer.toHexString(0xFF & b[offset]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }
}
