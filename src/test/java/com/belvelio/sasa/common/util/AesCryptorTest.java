/*
 * Covers AesCryptor sealing bodies with a 16-byte token and SignatureUtils signing request content
 * with the configured key.
 */
package com.belvelio.sasa.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.belvelio.sasa.common.AppConfig;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AesCryptorTest {

    private static final byte[] TOKEN = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void bodiesRoundTripOnlyWithTheSameToken() {
        byte[] body = "hello over tcp".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesCryptor.getInstance().encrypt(body, TOKEN);
        // The 14-byte body seals to 16 bytes, one AES block.
        assertEquals(16, sealed.length);
        assertArrayEquals(body, AesCryptor.getInstance().decrypt(sealed, TOKEN));

        byte[] other = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        byte[] wrong = AesCryptor.getInstance().decrypt(sealed, other);
        // Decrypting with another token may return null or other bytes; the test only requires
        // that the plain body does not come back.
        assertFalse(wrong != null && Arrays.equals(body, wrong));
    }

    @Test
    public void signatureIsTheMd5OfContentSlashAppKey() {
        // This field is static, so the value stays set for any later test in the same run.
        AppConfig.tokenHeaderName = "app-key";
        String sign = SignatureUtils.signContent("{\"a\":1}1700000000");
        // The expected value is the lowercase MD5 of the content, a slash and the key: 32 hex
        // characters, and it changes when the content changes.
        assertEquals(MD5Utils.md5("{\"a\":1}1700000000/app-key").toLowerCase(), sign);
        assertEquals(32, sign.length());
        assertNotEquals(sign, SignatureUtils.signContent("{\"a\":2}1700000000"));
    }
}
