// Stand-in for the app's servers: the reply envelope of the app's services and the crypto of their requests.
// Replies are {"code":200,"msg":...,"data":...}; any other code is a failure the app shows by its msg (BaseResp).
// The app seals passwords and the safeKey of signed requests with RSA/PKCS#1 (117-byte blocks, Base64) under the
// public key it is configured with. The real servers' private keys can't be had, so the stand-in holds its own key
// pair and the app must be given publicKey() (AppConfig.sdkVersion: passwords; brandName: safeKey; deviceId: the
// pay gateway's tempkey). Signed requests (HttpRequest mode 4 / setSigned) carry the headers timestamp, safeKey and
// sign = SignatureUtils.signContent(body + timestamp + safeKey). Pay gateway calls (PayRequest) carry
// {traceid, timestamp, tempkey, content, sign} with content AES-sealed by md5(tempkey), and get back a gateway
// reply {code, gcontent, content, sign} sealed with the same key (PayResponseCallback, PayRespBean), whose content
// is the envelope {"code","msg","result"}.
package standin.server;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.CodecUtil;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

public final class Envelope {

    static final int OK = 200;
    /** Codes the app reacts to: not signed in / session gone (21327), unknown account: register first (20007). */
    static final int LOGIN_REQUIRED = 21327;
    static final int REGISTER_FIRST = 20007;
    static final int BAD_REQUEST = 400;

    /** As HttpRequest and PayRequest write their JSON. */
    static final Gson PLAIN = new GsonBuilder().disableHtmlEscaping().create();
    private static final KeyPair KEYS = generateKeys();
    private static final String PAY_IV = Store.random(16);

    private Envelope() {
    }

    /** Base64 X.509 public key of the stand-in, for the AppConfig fields named above. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    /** The pay gateway's AES-CBC IV (AppConfig.phoneNumber for requests, avatarUrl for replies): 16 bytes; AppApplication holds 19-byte placeholders. */
    public static String payIv() {
        return PAY_IV;
    }

    public static Map<String, Object> ok(Object data) {
        return envelope(OK, "success", "data", data);
    }

    public static Map<String, Object> error(int code, String msg) {
        return envelope(code, msg, "data", null);
    }

    /** The inner envelope of a pay gateway reply. */
    public static Map<String, Object> payOk(Object result) {
        return envelope(OK, "success", "result", result);
    }

    private static Map<String, Object> envelope(int code, String msg, String dataKey, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put(dataKey, data);
        }
        return m;
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain text of a value the app sealed with publicKey(); null when it is not one. */
    static String decrypt(String sealed) {
        if (sealed == null || sealed.isEmpty()) {
            return null;
        }
        try {
            byte[] data = CodecUtil.decode(sealed);
            int block = ((RSAKey) KEYS.getPrivate()).getModulus().bitLength() / 8;
            if (data.length == 0 || data.length % block != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, block));
            }
            return new String(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the request is unsigned or correctly signed (within 5 minutes); otherwise what is wrong. */
    static String checkSign(StandInServers.Request r) {
        String sign = r.headers.get("sign");
        if (sign == null) {
            return null;
        }
        String safeKey = decrypt(r.headers.get("safekey"));
        if (safeKey == null) {
            return "safeKey is not sealed with the stand-in's key (Envelope.publicKey())";
        }
        String ts = r.headers.getOrDefault("timestamp", "");
        // a GET carries its parameters in the query; the app signed their JSON
        String body = "GET".equals(r.method) ? PLAIN.toJson(r.params) : new String(r.body, StandardCharsets.UTF_8);
        if (!sign.equals(SignatureUtils.signContent(body + ts + safeKey))) {
            return "sign does not match the request";
        }
        try {
            if (Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) > 300) {
                return "timestamp out of range";
            }
        } catch (NumberFormatException e) {
            return "timestamp missing";
        }
        return null;
    }

    /** One opened pay gateway call. */
    public static final class PayCall {
        public final JsonObject params;
        final JsonObject envelope;
        final String key;

        PayCall(JsonObject params, JsonObject envelope, String key) {
            this.params = params;
            this.envelope = envelope;
            this.key = key;
        }

        /** Whether the envelope was signed with this token (the wallet account token or the login token). */
        public boolean signedWith(String token) {
            return text(envelope, "sign").equals(TokenSignUtil.signParams(token, text(envelope, "tempkey"),
                    text(envelope, "content"), text(envelope, "timestamp"), text(envelope, "traceid")));
        }

        /** The gateway reply (code 200) carrying the inner envelope, sealed with this call's key. */
        public StandInServers.Response reply(Map<String, Object> inner) {
            String content = PLAIN.toJson(inner);
            String gateContent = "";
            Map<String, Object> gate = new LinkedHashMap<>();
            gate.put("code", OK);
            gate.put("gcontent", gateContent);
            gate.put("content", content);
            gate.put("sign", MD5Utils.md5LowerCase(MD5Utils.md5LowerCase(OK + gateContent + content)
                    + AppConfig.nickname));
            String sealed = AesCryptor.getInstance().encryptStringWithIv(PLAIN.toJson(gate), key, AppConfig.avatarUrl);
            return StandInServers.Response.bytes("text/plain; charset=utf-8", sealed.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens a PayRequest envelope (JSON body, or the query of a GET); null when it is not one sealed for us. */
    public static PayCall openPay(StandInServers.Request r) {
        JsonObject envelope = r.json;
        if ("GET".equals(r.method)) {
            envelope = PLAIN.toJsonTree(r.params).getAsJsonObject();
        }
        String tempKey = decrypt(text(envelope, "tempkey"));
        if (tempKey == null) {
            return null;
        }
        String key = MD5Utils.md5LowerCase(tempKey);
        String json = TokenSignUtil.encryptByKeyF(text(envelope, "content"), key);
        try {
            JsonElement params = JsonParser.parseString(json);
            return params.isJsonObject() ? new PayCall(params.getAsJsonObject(), envelope, key) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
