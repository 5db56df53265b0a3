// Stand-in for the pay gateway (PayRequest paths on the main API host): the pay countries, the order of the
// linked payment methods (default first, removal), the default way to pay (also a web page's), the security phone and a forgotten PIN's reset. Every answer is made from the
// Store's accounts, merchants and linked methods. Also the account's activation: the personal details (sent by the app or
// typed on the wallet's personal-details page, https://walletpage.chat-app.example:37090/#/kycapproval?accountToken=, which
// hands the app on to choosing a payment method through its bridge), the first PIN, the welcome tokens an activated
// account collects from the pay home's banner, a Wi-Fi hotspot's bundle paid to its reseller, and the wallet PIN's reset by a code to the security phone (/wallet/retrievePassword/V2).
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

    /** The wallet's web pages (personal details). */
    static final int WALLET_PAGE_PORT = 37090;
    /** Tokens an activated account collects once. */
    static final int WELCOME_TOKENS = 50;
    /** The pay home's banners: {title, image}. */
    private static final String[][] BANNERS = {{"Collect your Fendano tokens", "https://explore.chat-app.example:12110/img/tokens.png"}};
    /** Personal details each user gave (empty when the step was skipped): user id -> firstName, lastName, certificateType, ... */
    private static final Map<String, Map<String, Object>> details = new java.util.concurrent.ConcurrentHashMap<>();
    /** Users who collected their welcome tokens: user id -> tokens. */
    private static final Map<String, Integer> tokens = new java.util.concurrent.ConcurrentHashMap<>();

    private PayAccounts() {
    }

    /** The personal details this user gave (empty when skipped), or null before the step. */
    public static Map<String, Object> personalDetails(String userId) {
        return details.get(userId);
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
        // the security phone is the one the account signed up with until it is changed
        routes.put("/api-query/api-query/account/querySecurityMobile", (p, me) -> {
            Map<String, Object> phone = new LinkedHashMap<>();
            phone.put("securityMobile", securityPhone(me)[1]);
            phone.put("securityMobileCode", securityPhone(me)[0]);
            return Envelope.payOk(phone);
        });
        // a new security phone, with the code sent to it (isActivate 2)
        routes.put("/api-trade/api-trade/accountCustomer/updateSecurityMobile", (p, me) -> {
            String code = text(p, "securityMobileCode").replace("+", "");
            String mobile = text(p, "securityMobile").replaceFirst("^0+", "");
            if (!Store.checkCode("pay:" + me.userId + ":" + code + ":" + mobile, text(p, "verify"), true)) {
                return Envelope.error(1002, "The verification code is wrong");
            }
            securityPhones.put(me.userId, new String[]{code, mobile});
            return Envelope.payOk(null);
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
        // fingerprint payments: the phone's token for them, set by the holder of the payment PIN
        routes.put("/api-trade/api-trade/accountCustomer/setFingerPayPassword", (p, me) -> {
            String pin = Envelope.decrypt(text(p, "payPassword"));
            if (me.payPin == null || pin == null || !me.payPin.equals(Store.hash(pin))) {
                return Envelope.error(1003, "The payment PIN is wrong");
            }
            if (text(p, "fingerPayPassword").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No fingerprint token");
            }
            fingerTokens.put(me.userId, text(p, "fingerPayPassword"));
            return Envelope.payOk(null);
        });
        // a forgotten payment PIN: a code by SMS to the security phone, checked, then the new PIN with the code
        // isActivate 2: to a phone being made the security phone
        routes.put("/api-trade/api-trade/accountCustomer/bindSecurityMobileBySms", (p, me) -> {
            String mobile = text(p, "securityMobile").replaceFirst("^0+", "");
            if ("2".equals(text(p, "isActivate")) && mobile.matches("\\d{4,15}")) {
                Store.issueCode("pay:" + me.userId + ":" + text(p, "securityMobileCode").replace("+", "") + ":" + mobile, "2", mobile);
                return Envelope.payOk(null);
            }
            if (!securityPhone(me, p)) {
                return Envelope.error(1001, "This is not the wallet's security phone");
            }
            Store.issueCode("pay:" + me.userId, text(p, "isActivate"), securityPhone(me)[1]);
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
        // activation: personal details (or the step skipped), then the first PIN; the native form links a card with it
        routes.put("/api-trade/api-trade/accountCustomer/setPersonalDetails", PayAccounts::setPersonalDetails);
        routes.put("/api-trade/api-trade/accountCustomer/activateAccount", (p, me) -> {
            String number = text(p, "cardNumber").replace(" ", "");
            if (!number.matches("\\d{16}") || text(p, "cardOwner").isBlank()) {
                return Envelope.error(1001, "Enter the card's number and its owner");
            }
            String pin = Envelope.decrypt(text(p, "payPassword"));
            if (me.payPin == null && (pin == null || !pin.matches("\\d{4}"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "The payment PIN is 4 digits");
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("paymentMethodName", text(p, "paymentMethond"));
            card.put("cardOwner", text(p, "cardOwner"));
            card.put("cardNumber", "************" + number.substring(12));
            me.payCards.add(card);
            if (me.payPin == null) {
                me.payPin = Store.hash(pin);
            }
            me.walletStatus = 1;
            return Envelope.payOk(null);
        });
        routes.put("/api-trade/api-trade/accountCustomer/activation", (p, me) -> {
            String pin = Envelope.decrypt(text(p, "payPassword"));
            if (me.walletStatus == 1) {
                return Envelope.error(1001, "The wallet is already activated");
            }
            if (pin == null || !pin.matches("\\d{4}")) {
                return Envelope.error(Envelope.BAD_REQUEST, "The payment PIN is 4 digits");
            }
            if (!securityPhone(me, p)) {
                return Envelope.error(1001, "This is not the wallet's security phone");
            }
            if (!text(p, "verify").isEmpty() && !Store.checkCode("pay:" + me.userId, text(p, "verify"), true)) {
                return Envelope.error(1002, "The verification code is wrong");
            }
            me.payPin = Store.hash(pin);
            me.walletStatus = 1;
            return Envelope.payOk(null);
        });
        // the pay home's banners; the welcome tokens an activated account collects once
        routes.put("/api-query/api-query/account/queryBanner", (p, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < BANNERS.length; i++) {
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("id", i + 1);
                banner.put("title", BANNERS[i][0]);
                banner.put("bannerUrl", BANNERS[i][1]);
                banner.put("position", i + 1);
                banner.put("status", 1);
                list.add(banner);
            }
            return Envelope.payOk(list);
        });
        routes.put("/api-query/api-query/account/queryTokensStatus", (p, me) -> {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("tokensAmount", tokens.getOrDefault(me.userId, WELCOME_TOKENS));
            status.put("accountStatus", me.walletStatus == 1 ? 1 : 2);
            status.put("isPresentTokens", tokens.containsKey(me.userId) ? 1 : 0);
            return Envelope.payOk(status);
        });
        routes.put("/api-trade/api-trade/recharge/rechargeTokens", (p, me) -> {
            if (me.walletStatus != 1) {
                return Envelope.error(504, "Please activate your wallet");
            }
            return tokens.putIfAbsent(me.userId, WELCOME_TOKENS) == null
                    ? Envelope.payOk(null) : Envelope.error(1001, "The tokens were already collected");
        });
        // a Wi-Fi hotspot's data bundle paid to its reseller, or a top-up to the reseller (transactionType 2): the caller's balance pays the reseller's account
        routes.put("/api-trade/api-trade/buyBundle/pay", PayAccounts::payReseller);
        routes.put("/api-trade/api-trade/buyBundle/topUpToReseller", PayAccounts::payReseller);
        return routes;
    }

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user) {
        // the wallet's terms, which the activation shows before the personal details (AppConfig.TERMS_URL)
        open.put("/v2/wallet/overdraft/loanAgreement", (r, me) -> html("<h1>Wallet terms</h1><p>Your wallet holds money in the currency of"
                + " your country. Payments need your 4-digit payment PIN. Activating the wallet means you accept these terms.</p>"));
        // whether the account has a mobile number bound (1) or not (0): the pay home asks one without to verify one
        user.put("/user/isBingMoblie", (r, me) -> Envelope.ok(Map.of("isBingMoblie", me.mobile == null || me.mobile.isEmpty() ? 0 : 1)));
        // the wallet PIN reset: securityCodeMobile is the security phone's country code and number, securityVerify the code texted to it
        user.put("/wallet/retrievePassword/V2", (r, me) -> {
            String phone = r.param("securityCodeMobile") == null ? "" : r.param("securityCodeMobile");
            String code = phone.endsWith(me.mobile) ? phone.substring(0, phone.length() - me.mobile.length()) : "";
            if (!code.replace("+", "").equals(me.mobileCode.replace("+", ""))) {
                return Envelope.error(1001, "This is not the wallet's security phone");
            }
            if (!Store.checkCode(code + ":" + me.mobile, r.param("securityVerify"), true)) {
                return Envelope.error(1010, "The verification code is wrong or has expired");
            }
            String pin = Envelope.decrypt(r.param("passwd"));
            if (pin == null || !pin.matches("\\d{4}")) {
                return Envelope.error(Envelope.BAD_REQUEST, "The PIN is 4 digits");
            }
            Wallets.wallet(me.userId).pin = pin;
            return Envelope.ok(null);
        });
    }

    /** Pays the reseller (openId) amount in currency from the caller's balance; 504 before activation, 505 without the balance. */
    private static Map<String, Object> payReseller(JsonObject p, Account me) {
        if (me.walletStatus != 1) {
            return Envelope.error(504, "Please activate your wallet");
        }
        Account reseller = Store.byPayOpenId(text(p, "openId"));
        if (reseller == null || reseller == me) {
            return Envelope.error(1001, "No such reseller");
        }
        if (!text(p, "amount").matches("\\d+(\\.\\d+)?") || new java.math.BigDecimal(text(p, "amount")).signum() <= 0) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        String sealed = text(p, "payPassword");
        if (!sealed.isEmpty() && (me.payPin == null || !me.payPin.equals(Store.hash(String.valueOf(Envelope.decrypt(sealed)))))) {
            return Envelope.error(1003, "The payment PIN is wrong");
        }
        java.math.BigDecimal amount = new java.math.BigDecimal(text(p, "amount"));
        String currency = text(p, "currency");
        if (Store.payBalances(me).getOrDefault(currency, java.math.BigDecimal.ZERO).compareTo(amount) < 0) {
            return Envelope.error(505, "Not enough balance");
        }
        Store.payBalances(me).merge(currency, amount.negate(), java.math.BigDecimal::add);
        Store.payBalances(reseller).merge(currency, amount, java.math.BigDecimal::add);
        return Envelope.payOk(null);
    }

    /** Personal details: status true sends a name and an identity document (a passport with its expiry and country); false skips. */
    private static Map<String, Object> setPersonalDetails(JsonObject p, Account me) {
        Map<String, Object> given = new LinkedHashMap<>();
        if (Boolean.parseBoolean(text(p, "status"))) {
            String type = text(p, "certificateType");
            if (text(p, "firstName").isBlank() || text(p, "lastName").isBlank() || text(p, "certificateNumber").isBlank() || !type.matches("[01]")) {
                return Envelope.error(612, "Enter your name and your identity document");
            }
            if ("1".equals(type) && (!text(p, "expiryDate").matches("\\d{4}-\\d{2}")
                    || text(p, "expiryDate").compareTo(java.time.YearMonth.now().toString()) < 0 || text(p, "issueCountry").isBlank())) {
                return Envelope.error(612, "A passport needs a valid expiry date and its issuing country");
            }
            for (String field : new String[]{"firstName", "lastName", "certificateType", "certificateNumber", "expiryDate", "issueCountry"}) {
                given.put(field, text(p, field).trim());
            }
        }
        details.put(me.userId, given);
        return Envelope.payOk(null);
    }

    /** The wallet's personal-details page (another hash route goes to its path; one no page serves says it is not available) and its form sent; null for other requests. */
    static Object page(StandInServers.Request r) {
        if (r.port != WALLET_PAGE_PORT) {
            return null;
        }
        if (!"/kycapproval".equals(r.path)) {
            // another hash route (#/statement, #/upgrade-kyc) goes on to its plain page (WalletPages), whose path it names
            return html(FORM + "<script>if (location.hash.indexOf('#/kycapproval') !== 0 && location.pathname === '/' && location.hash.indexOf('#/') === 0) {"
                    + " location.replace(location.hash.substring(1)); } else if (location.hash.indexOf('#/kycapproval') !== 0) { document.body.innerHTML = '<p>This page is not available</p>'; }"
                    + "var q = new URLSearchParams(location.hash.substring(location.hash.indexOf('?') + 1));"
                    + "document.getElementById('accountToken').value = q.get('accountToken') || '';</script>");
        }
        Account me = tokenHolder(r.param("accountToken"));
        if (me == null) {
            return html("<h1>Please open this page from the app again</h1>");
        }
        JsonObject p = new JsonObject();
        r.params.forEach(p::addProperty);
        Map<String, Object> answer = setPersonalDetails(p, me);
        if (!Integer.valueOf(Envelope.OK).equals(answer.get("code"))) {
            return html("<p>" + answer.get("msg") + "</p>" + FORM.replace("id=\"accountToken\"", "id=\"accountToken\" value=\"" + r.param("accountToken") + "\""));
        }
        // the app goes on to choosing a payment method (its bridge's goPageURL 3)
        return html("<p>Your details are saved.</p><script>FendanoCall.goPageURL('3');</script>");
    }

    /** The account whose pay token the wallet page's accountToken seals, or null. */
    static Account tokenHolder(String accountToken) {
        Account me = null;
        try {
            // the app's TokenSignUtil.buildH5Token: the pay account token sealed with AES under the H5 salt
            String key = com.belvelio.sasa.common.util.MD5Utils.md5("YOUR_H5_TOKEN_SALT").toLowerCase();
            String token = com.belvelio.sasa.common.util.AesCryptor.getInstance()
                    .decryptStringWithIv(String.valueOf(accountToken), key, "!QAZ@WSX#EDC$RFV");
            for (Account a : Store.accounts.values()) {
                if (a.payToken != null && a.payToken.equals(token)) {
                    me = a;
                }
            }
        } catch (RuntimeException notSealed) {
            me = null;
        }
        return me;
    }

    private static final String FORM = "<h1>Personal details</h1><form method=\"post\" action=\"/kycapproval\">"
            + "<input type=\"hidden\" name=\"accountToken\" id=\"accountToken\"><input type=\"hidden\" name=\"status\" value=\"true\">"
            + "<p><input name=\"firstName\" placeholder=\"First name\"></p><p><input name=\"lastName\" placeholder=\"Last name\"></p>"
            + "<p><select name=\"certificateType\"><option value=\"0\">National ID</option><option value=\"1\">Passport</option></select></p>"
            + "<p><input name=\"certificateNumber\" placeholder=\"Document number\"></p><p><input name=\"expiryDate\" placeholder=\"Passport expiry (yyyy-MM)\"></p>"
            + "<p><input name=\"issueCountry\" placeholder=\"Issuing country\"></p><button type=\"submit\">Submit</button>"
            + "<button type=\"submit\" onclick=\"this.form.status.value='false'\">Skip</button></form>";

    private static StandInServers.Response html(String body) {
        return StandInServers.Response.bytes("text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Fingerprint payment tokens by user id. */
    private static final Map<String, String> fingerTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** The token this user's phone sends for fingerprint payments, or null. */
    public static String fingerToken(String userId) {
        return fingerTokens.get(userId);
    }

    /** Security phones changed from the one the account signed up with: user id -> {country code, mobile}. */
    private static final Map<String, String[]> securityPhones = new java.util.concurrent.ConcurrentHashMap<>();

    /** The pay account's security phone: {country code, mobile}. */
    public static String[] securityPhone(Account me) {
        return securityPhones.getOrDefault(me.userId, new String[]{me.mobileCode, me.mobile});
    }

    /** Whether the request names the account's security phone (securityMobileCode, securityMobile). */
    private static boolean securityPhone(Account me, JsonObject p) {
        return text(p, "securityMobileCode").replace("+", "").equals(securityPhone(me)[0].replace("+", ""))
                && text(p, "securityMobile").replaceFirst("^0+", "").equals(securityPhone(me)[1]);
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
