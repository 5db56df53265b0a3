package com.belvelio.sasa.common.util;

import base64.Base64Codec;

/**
 * 编解码
 *
 */
public class CodecUtil {

    /**
     * 编码
     */
    public static byte[] encode(String str) throws Exception {
        // Strings become bytes in the platform default charset, both here and in decode.
        return Base64Codec.decode(str.getBytes());
    }

    /**
     * 解码
     */
    public static String decode(byte[] b) throws Exception {
        return new String(Base64Codec.encode(b));

    }
}
