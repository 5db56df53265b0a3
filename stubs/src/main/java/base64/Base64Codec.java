// Stand-in for the Base64 codec library the app calls (not served by Maven Central; no documentation
// shows which library it is): standard Base64 (RFC 4648 alphabet, padded, no line breaks).
// encode(bytes) encodes, decode(bytes) decodes, decode(String) decodes to UTF-8 text; decoding skips
// line breaks and other characters outside the alphabet.
package base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] encode(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes) {
        return Base64.getMimeDecoder().decode(bytes);
    }

    public static String decode(String text) {
        return text == null ? null : new String(decode(text.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}
