// Stand-in for an obfuscated Base64 codec (it.a.a.a, not served by Maven Central): standard Base64
// (RFC 4648 alphabet, padded, no line breaks). a(bytes) encodes, b(bytes) decodes, b(String) decodes
// to UTF-8 text; decoding skips line breaks and other characters outside the alphabet.
package it.a.a;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class a {
    private a() {
    }

    public static byte[] a(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    public static byte[] b(byte[] bytes) {
        return Base64.getMimeDecoder().decode(bytes);
    }

    public static String b(String text) {
        return text == null ? null : new String(b(text.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}
