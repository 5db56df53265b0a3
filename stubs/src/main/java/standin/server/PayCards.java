// Stand-in for the pay gateway's card linking: bindCard opens an order for the method the user chose and answers the
// card gateway's hosted page for it; that page (a plain form) links the card it is given to the order's account and
// sends the browser on to the redirect address the app asked for, with the order, the card's token and its scheme.
// Also the exchange (blockchain) accounts a pay account binds: looked up by phone or email, confirmed with the exchange
// account holder's last name and the code the exchange texts to the account's phone.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Store.Account;

public final class PayCards {

    /** The hosted card page (served on the app's API host). */
    private static final String PAGE = "https://api.chat-app.example:8072/cardgateway/addCard";
    /** Open card orders by order number: {userId, paymentMethodName, redirectUrl}. */
    private static final Map<String, String[]> orders = new ConcurrentHashMap<>();

    /** Exchange accounts: {mobileCode, mobile, email, firstName, lastName, bound pay user id or null}. */
    private static final java.util.List<String[]> exchangeAccounts = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The last code the exchange texted, by phone number. */
    private static final Map<String, String> exchangeCodes = new ConcurrentHashMap<>();

    private PayCards() {
    }

    /** An account held at the exchange. */
    public static void exchangeAccount(String mobileCode, String mobile, String email, String firstName, String lastName) {
        exchangeAccounts.add(new String[]{mobileCode, mobile, email, firstName, lastName, null});
    }

    /** The last code the exchange texted to this phone number, or null. */
    public static String lastExchangeCode(String mobile) {
        return exchangeCodes.get(mobile);
    }

    /** The pay user the exchange account of this phone number is bound to, or null. */
    public static String exchangeBoundTo(String mobile) {
        String[] a = exchangeAccount(new JsonObject(), mobile);
        return a == null ? null : a[5];
    }

    /** The exchange account the call names: by email, else by phone (and its country code when sent). */
    private static String[] exchangeAccount(JsonObject p, String mobile) {
        String email = text(p, "email");
        String code = text(p, "mobileCode").replace("+", "");
        for (String[] a : exchangeAccounts) {
            if (!email.isEmpty() ? email.equalsIgnoreCase(a[2]) : a[1].equals(mobile) && (code.isEmpty() || code.equals(a[0]))) {
                return a;
            }
        }
        return null;
    }

    /** Opens a card order for the user on the hosted page (the wallet's /wallet/addCard/hostedPage too); the page's address. */
    static String openOrder(String userId, String methodName, String redirectUrl) {
        String order = Store.random(16);
        orders.put(order, new String[]{userId, methodName, redirectUrl});
        return PAGE + "?orderNumber=" + order;
    }

    static Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes() {
        Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes = new LinkedHashMap<>();
        routes.put("/api-trade/api-trade/accountCard/bindCard", (p, me) -> {
            return Envelope.payOk(openOrder(me.userId, text(p, "paymentMethodName"), text(p, "redirectUrl")));
        });
        // a mobile-money number is linked with the code sent to it
        routes.put("/api-operate/api-operate/sms/bindEcoCash", (p, me) -> {
            String mobile = text(p, "mobile").replaceFirst("^0+", "");
            if (!mobile.matches("\\d{4,15}") || text(p, "countryMobileCode").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "Enter a valid mobile number and country code");
            }
            Store.issueCode("pay:" + text(p, "countryMobileCode").replace("+", "") + ":" + mobile, "4", mobile);
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCard/bindEcoCash", (p, me) -> {
            String mobile = text(p, "mobile").replaceFirst("^0+", "");
            if (!Store.checkCode("pay:" + text(p, "countryMobileCode").replace("+", "") + ":" + mobile, text(p, "verificationCode"), true)) {
                return Envelope.error(1010, "The verification code is wrong or has expired");
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("paymentMethodName", text(p, "paymentMethodName"));
            card.put("cardNumber", "+" + text(p, "countryMobileCode").replace("+", "") + " " + mobile);
            me.payCards.add(card);
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCustomer/getKycInfo", (p, me) -> {
            String[] a = exchangeAccount(p, text(p, "mobile"));
            if (a == null) {
                return Envelope.error(518, "No exchange account uses this phone number or email");
            }
            Map<String, Object> kyc = new LinkedHashMap<>();
            kyc.put("mobile", a[1]);
            kyc.put("mobileCode", a[0]);
            kyc.put("firstName", a[3]);
            return Envelope.payOk(kyc);
        });
        routes.put("/api-trade/api-trade/accountCustomer/getBlockChainSmsCode", (p, me) -> {
            String[] a = exchangeAccount(p, text(p, "mobile"));
            if (a == null) {
                return Envelope.error(518, "No exchange account uses this phone number or email");
            }
            exchangeCodes.put(a[1], String.format(java.util.Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1_000_000)));
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCustomer/verifyInfo", (p, me) -> {
            String[] a = exchangeAccount(p, text(p, "mobile"));
            if (a == null || !a[4].equalsIgnoreCase(text(p, "lastName").trim()) || !text(p, "smsCode").equals(exchangeCodes.get(a[1]))) {
                return Envelope.error(1010, "The last name or the code is wrong");
            }
            exchangeCodes.remove(a[1]);
            a[5] = me.userId;
            return Envelope.payOk(null);
        });
        return routes;
    }

    static void register(Map<String, Routes.Handler> open) {
        open.put("/cardgateway/addCard", (r, me) -> {
            String[] order = orders.get(String.valueOf(r.param("orderNumber")));
            if (order == null) {
                return StandInServers.Response.notFound();
            }
            String number = r.param("cardNumber") == null ? "" : r.param("cardNumber").replace(" ", "");
            String html;
            if (!number.matches("\\d{16}") || r.param("cardOwner") == null || r.param("cardOwner").isBlank()) {
                html = "<form method=\"post\"><h1>Link a card: " + order[1] + "</h1><input name=\"orderNumber\" type=\"hidden\" value=\""
                        + r.param("orderNumber") + "\"><input name=\"cardNumber\"><input name=\"cardOwner\"><button>Link</button></form>";
            } else {
                orders.remove(r.param("orderNumber"));
                String token = Store.random(24);
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("paymentMethodName", order[1]);
                card.put("cardOwner", r.param("cardOwner"));
                card.put("cardNumber", "************" + number.substring(12));
                card.put("cardToken", token);
                Store.account(order[0]).payCards.add(card);
                String back = order[2] + "?orderNumber=" + r.param("orderNumber") + "&token=" + token + "&cardScheme=" + order[1].toUpperCase();
                html = "<html><body><p>" + order[1] + " ending " + number.substring(12) + " linked</p><script>location.href='" + back
                        + "';</script></body></html>";
            }
            return StandInServers.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String text(JsonObject p, String name) {
        JsonElement v = p.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
