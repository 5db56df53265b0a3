package com.belvelio.sasa.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests and AES encryption.
 */
public class CryptoUtils {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** MD5 of the UTF-8 text in lower-case hex; "" for null. */
    public static String md5Hex(String text) {
        if (text == null) {
            return "";
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the file content in lower-case hex; "" when it cannot be read. */
    public static String md5Hex(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /** One-way digest of a login secret (MD5, hex). */
    public static String encrypt(String text) {
        return md5Hex(text);
    }

    /** AES with the given transformation, key and IV; null when it fails. */
    public static byte[] aesEncrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
