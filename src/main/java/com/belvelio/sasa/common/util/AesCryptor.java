/*
 * Wraps AES in CBC mode with PKCS5 padding around CryptoUtils, with one shared instance from
 * getInstance. The byte methods pass data straight through. The string methods encrypt the text's
 * platform-default bytes and encode the result with CodecUtil.encode; decryption reverses this
 * with CodecUtil.decode. Methods without an IV argument use defaultIv, and the string methods
 * print any exception and return an empty string.
 */
package com.belvelio.sasa.common.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCryptor {

  /**
   * The holder class is loaded only when getInstance first touches it, so the JVM's class
   * initialization builds INSTANCE once without explicit locking.
   */
  private static class SingletonHolder {
    private static final AesCryptor INSTANCE = new AesCryptor();
  }

  public static AesCryptor getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static String defaultIv = "1122abcd3344abcd";
  public static String cipherTransformationPkcs5 = "AES/CBC/PKCS5Padding";
  public static String cipherTransformationPkcs7 = "AES/CBC/PKCS7Padding";

  public AesCryptor() {
    // Security.addProvider does nothing when a provider of the same name is already installed, so
    // constructing more instances adds no duplicates.
    Security.addProvider(new BouncyCastleProvider());
  }

  public byte[] encrypt(byte[] buffer, byte[] key) {
    return CryptoUtils.aesEncrypt(buffer, key, cipherTransformationPkcs5, defaultIv.getBytes());
  }

  public byte[] decrypt(byte[] buffer, byte[] key) {
    return CryptoUtils.aesDecrypt(buffer, key, cipherTransformationPkcs5, defaultIv.getBytes());
  }

  public String encryptString(String data, String keyStr) {
    try {
      byte[] encodetext = CryptoUtils.aesEncrypt(data.getBytes(), keyStr.getBytes(), cipherTransformationPkcs5, defaultIv.getBytes());
      return CodecUtil.encode(encodetext);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public String decryptString(String data, String keyStr) {

    try {
      byte[] encodedeText = CryptoUtils.aesDecrypt(CodecUtil.decode(data), keyStr.getBytes(), cipherTransformationPkcs5, defaultIv.getBytes());
      return new String(encodedeText);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Failure returns the empty string, which is also what a successfully decrypted empty
    // plaintext yields.
    return "";
  }

  public String encryptStringWithIv(String data, String keyStr, String ivStr) {
    try {
      byte[] encodetext = CryptoUtils.aesEncrypt(data.getBytes(), keyStr.getBytes(), cipherTransformationPkcs5, ivStr.getBytes());
      return CodecUtil.encode(encodetext);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public String decryptStringWithIv(String data, String keyStr, String ivStr) {
    try {
      byte[] encodedeText = CryptoUtils.aesDecrypt(CodecUtil.decode(data), keyStr.getBytes(), cipherTransformationPkcs5, ivStr.getBytes());
      return new String(encodedeText);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
