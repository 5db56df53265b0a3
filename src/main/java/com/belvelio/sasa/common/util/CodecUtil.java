package com.belvelio.sasa.common.util;

import base64.Base64Codec;

/**
 * 编解码
 *
 */
public class CodecUtil {

    /**
     * 解码
     */
    public static byte[] decode(String str) throws Exception {
        // Strings become bytes in the platform default charset, both here and in encode.
        return Base64Codec.decode(str.getBytes());
    }

    /**
     * 编码
     */
    public static String encode(byte[] b) throws Exception {
        return new String(Base64Codec.encode(b));

    }
}
