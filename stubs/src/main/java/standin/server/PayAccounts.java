// Stand-in for the pay gateway (PayRequest paths on the main API host): the pay countries, the order of the
// linked payment methods (default first, removal), the default way to pay (also a web page's), the security phone and a forgotten PIN's reset. Every answer is made from the
// Store's accounts, merchants and linked methods.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Store.Account;

public final class PayAccounts {

    /** Per payee: who is paying them ("payer's user id, order id"), latest last. */
    private static final Map<String, List<String>> paying = new java.util.concurrent.ConcurrentHashMap<>();

    private PayAccounts() {
    }

    /** Who told this user they are paying them, as "payer's user id, order id". */
    public static List<String> payingNotices(String userId) {
        return paying.getOrDefault(userId, List.of());
    }

    static Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes() {
        Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes = new LinkedHashMap<>();
        // where the pay service runs: the caller's own country and every country a merchant or biller is in
        routes.put("/api-query/api-query/country/listCountry", (p, me) -> {
            Set<String> ids = new LinkedHashSet<>();
            synchronized (Store.class) {
                ids.add(me.countryId);
                Store.payMerchants.keySet().forEach(id -> ids.add(Store.accounts.get(id).countryId));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> c = Store.country(id, null);
                if (c != null) {
                    Map<String, Object> country = new LinkedHashMap<>();
                    country.put("country", id);
                    country.put("countryName", c.get("countryName"));
                    country.put("countryLogo", "");
                    country.put("countryMobileAreaCode", c.get("countryCode"));
                    list.add(country);
                }
            }
            return Envelope.payOk(list);
        });
        // the linked methods are listed in order (cardId is the 1-based place): the default one moves first
        routes.put("/api-query/api-query/accountCard/setDefaultCard", (p, me) -> {
            int at = place(me, text(p, "newDefaultCardId"));
            if (at < 0) {
                return Envelope.error(1001, "No such payment method");
            }
            me.payCards.add(0, me.payCards.remove(at));
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCard/moveCards", (p, me) -> {
            int at = place(me, text(p, "cardId"));
            if (at < 0) {
                return Envelope.error(1001, "No such payment method");
            }
            me.payCards.remove(at);
            return Envelope.payOk(null);
        });
        // a payer who opened a transfer to this account (by its receive code): the payee is told who is paying, under which order
        routes.put("/api-trade/api-trade/tradePushNotice/paying", (p, me) -> {
            Account payee = Store.byPayOpenId(text(p, "toOpenId"));
            if (payee == null || !text(p, "fromOpenId").equals(Store.openId(me.userId, "pay"))) {
                return Envelope.error(1001, "No such pay account");
            }
            paying.computeIfAbsent(payee.userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(me.userId + " " + text(p, "orderId"));
            return Envelope.payOk(null);
        });
        // the security phone is the one the account signed up with
        routes.put("/api-query/api-query/account/querySecurityMobile", (p, me) -> {
            Map<String, Object> phone = new LinkedHashMap<>();
            phone.put("securityMobile", me.mobile);
            phone.put("securityMobileCode", me.mobileCode);
            return Envelope.payOk(phone);
        });
        // the ways the caller can pay (each balance with the PIN, each linked method), the chosen default first
        routes.put("/api-query/api-query/accountCard/sdkPaymentDefault", (p, me) -> {
            List<Map<String, Object>> ways = ways(me);
            String chosen = defaults.get(me.userId);
            ways.sort((a, b) -> Boolean.compare(!a.get("cardId").equals(chosen), !b.get("cardId").equals(chosen)));
            return Envelope.payOk(ways);
        });
        // the way a web page (the bridge's getCardData) pays by default: the caller's chosen default, else the first way
        routes.put("/api-query/api-query/accountCard/getWifiPaymentDefault", (p, me) -> {
            List<Map<String, Object>> ways = ways(me);
            String chosen = defaults.get(me.userId);
            return Envelope.payOk(ways.stream().filter(w -> w.get("cardId").equals(chosen)).findFirst()
                    .orElse(ways.isEmpty() ? null : ways.get(0)));
        });
        routes.put("/api-trade/api-trade/accountCustomer/setPaymentDefault", (p, me) -> {
            JsonObject chosen;
            try {
                chosen = com.google.gson.JsonParser.parseString(text(p, "dataJson")).getAsJsonObject();
            } catch (RuntimeException notJson) {
                return Envelope.error(Envelope.BAD_REQUEST, "dataJson is not a payment method");
            }
            String cardId = text(chosen, "cardId");
            if (ways(me).stream().noneMatch(w -> w.get("cardId").equals(cardId))) {
                return Envelope.error(1001, "No such payment method");
            }
            defaults.put(me.userId, cardId);
            return Envelope.payOk(null);
        });
        // a forgotten payment PIN: a code by SMS to the security phone, checked, then the new PIN with the code
        routes.put("/api-trade/api-trade/accountCustomer/bindSecurityMobileBySms", (p, me) -> {
            if (!securityPhone(me, p)) {
                return Envelope.error(1001, "This is not the wallet's security phone");
            }
            Store.issueCode("pay:" + me.userId, text(p, "isActivate"), me.mobile);
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCustomer/verifySmsForSecurityMobile", (p, me) ->
                securityPhone(me, p) && Store.checkCode("pay:" + me.userId, text(p, "verify"), false)
                        ? Envelope.payOk(null) : Envelope.error(1002, "The verification code is wrong"));
        routes.put("/api-trade/api-trade/accountCustomer/forgotPayPassword", (p, me) -> {
            String pin = Envelope.decrypt(text(p, "payPassword"));
            if (pin == null || !pin.matches("\\d{4}")) {
                return Envelope.error(Envelope.BAD_REQUEST, "The payment PIN is 4 digits");
            }
            if (!securityPhone(me, p) || !Store.checkCode("pay:" + me.userId, text(p, "verify"), true)) {
                return Envelope.error(1002, "The verification code is wrong");
            }
            me.payPin = Store.hash(pin);
            return Envelope.payOk(null);
        });
        return routes;
    }

    /** Whether the request names the account's security phone (securityMobileCode, securityMobile), the one it signed up with. */
    private static boolean securityPhone(Account me, JsonObject p) {
        return text(p, "securityMobileCode").replace("+", "").equals(me.mobileCode.replace("+", ""))
                && text(p, "securityMobile").replaceFirst("^0+", "").equals(me.mobile);
    }

    /** The default way to pay each user chose: user id -> cardId. */
    private static final Map<String, String> defaults = new java.util.concurrent.ConcurrentHashMap<>();

    /** The app's DefaultPaymentSettingsBean of each balance (payType 1) and each linked method (payType 2). */
    private static List<Map<String, Object>> ways(Account me) {
        List<Map<String, Object>> ways = new ArrayList<>();
        Store.payBalances(me).forEach((currency, balance) -> {
            Map<String, Object> way = new LinkedHashMap<>();
            way.put("cardId", me.userId + currency);
            way.put("currency", currency);
            way.put("balanceWithdrawal", balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            way.put("payType", "1");
            way.put("balanceSource", "0");
            way.put("walletVersion", "3");
            ways.add(way);
        });
        for (int i = 0; i < me.payCards.size(); i++) {
            Map<String, Object> c = me.payCards.get(i);
            Map<String, Object> way = new LinkedHashMap<>();
            way.put("cardId", String.valueOf(i + 1));
            way.put("paymentMethond", c.get("paymentMethodName"));
            way.put("cardNumber", c.get("cardNumber"));
            way.put("payType", "2");
            way.put("walletVersion", "3");
            ways.add(way);
        }
        return ways;
    }

    private static int place(Account me, String cardId) {
        if (!cardId.matches("\\d+")) {
            return -1;
        }
        int at = Integer.parseInt(cardId) - 1;
        return at < me.payCards.size() ? at : -1;
    }

    private static String text(JsonObject p, String name) {
        JsonElement v = p.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
