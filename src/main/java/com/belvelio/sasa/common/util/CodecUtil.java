package com.belvelio.sasa.common.util;

import it.a.a.a;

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
        return a.b(str.getBytes());
    }

    /**
     * 解码
     */
    public static String decode(byte[] b) throws Exception {
        return new String(a.a(b));

    }
}
