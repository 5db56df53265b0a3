// Stand-in for the pay gateway's web login by QR code (/qrCode/parseQrCodeNotice): a web page opens a login
// whose code (A=LORR, V the login sealed with the app's key, S its MD5) the app scans; the app reports the scan,
// then the user's login or cancel, and the login page learns who logged in. Every answer is made from the opened logins.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.MD5Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Store.Account;

public final class WebLogins {

    private static final AtomicLong IDS = new AtomicLong(7000);
    /** login id -> state: "open", "scanned by <userId>", "logged in as <userId>", "cancelled by <userId>" */
    private static final Map<String, String> logins = new LinkedHashMap<>();

    private WebLogins() {
    }

    /** Opens a web login as its page would, and returns the code the page shows (the app's QR link). */
    public static String open() {
        String id = "weblogin-" + IDS.incrementAndGet();
        synchronized (Store.class) {
            logins.put(id, "open");
        }
        String sealed = AesCryptor.getInstance().encryptStringWithIv(id, AppConfig.ENCRYPTION_KEY, AppConfig.phoneNumber);
        try {
            return "http://qr.im.example:8768/im?A=LORR&T=1&V=" + java.net.URLEncoder.encode(sealed, "UTF-8")
                    + "&S=" + MD5Utils.md5(id);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What became of the login of this code, as its page sees it. */
    public static String state(String code) {
        String v = code.substring(code.indexOf("&V=") + 3, code.indexOf("&S="));
        synchronized (Store.class) {
            return logins.get(AesCryptor.getInstance().decryptStringWithIv(URLDecoder.decode(v, StandardCharsets.UTF_8), AppConfig.ENCRYPTION_KEY, AppConfig.phoneNumber));
        }
    }

    static Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes() {
        Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes = new LinkedHashMap<>();
        routes.put("/api-query/api-query/qrCode/parseQrCodeNotice", (p, me) -> {
            String id = AesCryptor.getInstance().decryptStringWithIv(
                    URLDecoder.decode(text(p, "value"), StandardCharsets.UTF_8), AppConfig.ENCRYPTION_KEY, AppConfig.phoneNumber);
            synchronized (Store.class) {
                String state = logins.get(id);
                if (state == null || !MD5Utils.md5(id).equals(text(p, "sign"))) {
                    return Envelope.error(1001, "This code is not valid");
                }
                if (state.startsWith("logged in") || state.startsWith("cancelled")) {
                    return Envelope.error(1002, "This code has expired");
                }
                switch (text(p, "action")) {
                    case "scanQrCode":
                        logins.put(id, "scanned by " + me.userId);
                        break;
                    case "LORR":
                        logins.put(id, "logged in as " + me.userId);
                        break;
                    case "NOLORR":
                        logins.put(id, "cancelled by " + me.userId);
                        break;
                    default:
                        return Envelope.error(1003, "Unknown action");
                }
            }
            return Envelope.payOk(null);
        });
        return routes;
    }

    private static String text(JsonObject p, String name) {
        JsonElement v = p.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
