package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.FileHeader;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/AES 签名与加密工具类。
 * <p>
 * 用于生成请求签名参数、RSA 分段加密及 AES 加解密调用。
 */
public class SignatureUtils {
    /** 缓存的签名参数，用户 ID 与 Token 不变时复用 */
    private static String[] cachedSignParams;

    /**
     * 使用配置的 RSA 公钥加密内容。
     *
     * @param content 待加密的内容字符串
     * @return 加密后的字符串
     * @throws IllegalStateException 加密失败时抛出
     */
    public static String encryptWithServerKey(String content) {
        // No content (a sign-up without a password) stays null.
        if (content == null) {
            return null;
        }
        String encrypted;
        try {
            PublicKey key = parsePublicKey(AppConfig.sdkVersion);
            encrypted = rsaEncrypt(content, key);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return encrypted;
    }

    /**
     * 调用 AesCryptor.decryptStringWithIv 处理内容。
     *
     * @param publicKey  第一个参数
     * @param content    第二个参数
     * @return 处理结果
     */
    public static String encryptWithKey(String publicKey, String content) {
        return AesCryptor.getInstance().decryptStringWithIv(publicKey, content, AppConfig.osName);
    }

    /**
     * 调用 AesCryptor.encryptStringWithIv 处理内容。
     *
     * @param privateKey 第一个参数
     * @param content    第二个参数
     * @return 处理结果
     */
    public static String decryptWithKey(String privateKey, String content) {
        return AesCryptor.getInstance().encryptStringWithIv(privateKey, content, AppConfig.cookieDomain);
    }

    /**
     * MD5 签名内容（内容后拼接 "/" 与配置值）。
     *
     * @param content 待签名内容
     * @return MD5 小写摘要字符串
     */
    public static String signContent(String content) {
        return MD5Utils.md5(content + "/" + AppConfig.tokenHeaderName).toLowerCase();
    }

    /**
     * RSA 加密（分段加密，每段不超过 117 字节）。
     * <p>
     * RSA PKCS1Padding 加密的数据长度不能超过 (密钥长度/8) - 11。
     * 分段加密后拼接结果再编码为字符串。
     *
     * @param content   待加密内容
     * @param publicKey RSA 公钥
     * @return 加密后的编码字符串
     * @throws Exception 加密失败时抛出
     */
    public static String rsaEncrypt(String content, PublicKey publicKey) throws Exception {
        // RSA 加密算法在加密大数据时有长度限制
        // 1024 bit 的密钥最多可以加密 117 字节的数据
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = content.getBytes().length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offset > 0) {
            if (inputLen - offset > 117) {
                cache = cipher.doFinal(content.getBytes(), offset, 117);
            } else {
                cache = cipher.doFinal(content.getBytes(), offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();

        return CodecUtil.encode(encryptedData);
    }

    /**
     * 从编码字符串解析 RSA X.509 公钥。
     *
     * @param sPublicKey 编码后的公钥字符串
     * @return PublicKey 公钥对象
     * @throws Exception 解析失败时抛出
     */
    public static PublicKey parsePublicKey(String sPublicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = CodecUtil.decode(sPublicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 组装请求签名所需的三个参数部分。
     * <p>
     * 签名组成：
     * <ul>
     *   <li>part1 = userId=token — 用户身份绑定</li>
     *   <li>part2 = decryptWithKey(FileHeader 的 JSON, token)</li>
     *   <li>part3 = signContent(FileHeader 的 JSON)</li>
     * </ul>
     *
     * @return String[3]：[part1, part2, part3]
     */
    private static String[] buildSignParams() {
        FileHeader fileHeader = new FileHeader(UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getToken());
        String header = new Gson().toJson(fileHeader);
        String part2 = decryptWithKey(header, UserCookies.getUserInfo().getToken());
        String part3 = signContent(header);
        String part1 = UserCookies.getUserInfo().getUserId() + "=" + UserCookies.getUserInfo().getToken();
        return new String[]{part1, part2, part3};
    }

    /**
     * 获取签名参数（带缓存）。
     * <p>
     * 用户 ID 或 Token 变更时重新计算。
     *
     * @return String[3]：[签名参数 1, 签名参数 2, 签名参数 3]
     */
    public static String[] getSignParams() {
        String token = cachedSignParams != null && cachedSignParams[0] != null ? cachedSignParams[0] : null;
        if (token == null || !token.equals(UserCookies.getUserInfo().getUserId() + "=" + UserCookies.getUserInfo().getToken())) {
            cachedSignParams = SignatureUtils.buildSignParams();
        }
        return cachedSignParams;
    }
}
