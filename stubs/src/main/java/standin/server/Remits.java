// Stand-in for the app's servers: the remittance gateway (pay gateway paths /api-trade/api-trade/cpgremit/..., the
// app's remit module). Remit accounts are separate from the app's own: they log in with "areaCode mobile" (South
// Africa) or their e-mail (UK) and a password, and carry an authToken in each call. Corridors, rates and fees come
// from the tables below; recipients, quotes and transfers are kept per remit account. No fixed answers.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import standin.server.Store.Account;

public final class Remits {

    /** The app's BaseRemitActivity sends the user to log in again on this code. */
    static final int SESSION_GONE = 4003;

    /** Sending countries: ISO id, dialling code (the app's areaCode), currency. */
    private static final String[][] SENDING = {{"ZA", "27", "ZAR"}, {"GB", "44", "GBP"}};
    /** Receiving countries: ISO id, dialling code, currency. */
    private static final String[][] RECEIVING = {{"ZW", "263", "USD"}, {"MW", "265", "MWK"}, {"ZM", "260", "ZMW"}, {"MZ", "258", "MZN"}};
    /** Units of each currency to one US dollar. */
    private static final Map<String, BigDecimal> PER_USD = new HashMap<>();
    /** Delivery methods: id suffix, name. */
    private static final String[][] PRODUCTS = {{"MM", "Mobile money"}, {"BD", "Bank deposit"}};
    /** Payment methods: id, type, name. */
    private static final String[][] PAYMENT_METHODS = {{"1", "card", "Debit card"}, {"2", "eft", "Instant EFT"}};
    /** Fee: percent of the amount sent, at least MIN_FEE; promo code PROMO halves it. */
    private static final BigDecimal FEE_PERCENT = new BigDecimal("3");
    private static final BigDecimal MIN_FEE = new BigDecimal("10");
    static final String PROMO = "WELCOME50";
    /** Per transfer and cumulative limits in the sending currency: day, month, 3 months, year. */
    private static final BigDecimal MIN_SEND = new BigDecimal("50");
    private static final BigDecimal MAX_SEND = new BigDecimal("5000");
    private static final int[] LIMITS = {5000, 25000, 60000, 100000};
    /** Identity documents by version (SA: South African id and passport; UK: passport, driving licence). */
    private static final String[][] SA_ID_TYPES = {{"1", "South African ID"}, {"2", "Passport"}};
    private static final String[][] UK_ID_TYPES = {{"3", "Passport"}, {"4", "Driving licence"}};
    private static final String[] PROVINCES = {"Gauteng", "Western Cape", "KwaZulu-Natal", "Eastern Cape"};

    static {
        PER_USD.put("USD", BigDecimal.ONE);
        PER_USD.put("ZAR", new BigDecimal("18.50"));
        PER_USD.put("GBP", new BigDecimal("0.79"));
        PER_USD.put("MWK", new BigDecimal("1730"));
        PER_USD.put("ZMW", new BigDecimal("26.50"));
        PER_USD.put("MZN", new BigDecimal("63.90"));
    }

    /** A remit account (the register fields as the app sent them, plus what the gateway adds). */
    public static final class RemitAccount {
        public String profileId;
        public String areaCode;
        public String mobile;
        public String email;
        public String password;
        public boolean mobileVerified;
        public String mobileCaptcha;
        public JsonObject details = new JsonObject();
        public final Map<String, Map<String, Object>> recipients = new LinkedHashMap<>();
        public final List<Map<String, Object>> transfers = new ArrayList<>();
        /** Uploaded identity documents: fileType, fileName, idNumber, expiryDate, size. */
        public final List<Map<String, Object>> documents = new ArrayList<>();
    }

    static final Map<String, RemitAccount> accounts = new LinkedHashMap<>();
    /** The card checkout page (served on the app's API host). */
    private static final String CHECKOUT = "https://api.chat-app.example:8072/cpgremit/checkout";
    /** The password reset page a mailed link opens. */
    private static final String RESET_PAGE = "https://api.chat-app.example:8072/cpgremit/resetPassword";
    /** Banks by sending country id. */
    private static final Map<String, String[]> BANKS = Map.of(
            "ZA", new String[]{"Absa Bank", "African Bank", "Bidvest Bank", "Capitec Bank", "Discovery Bank", "FNB", "Investec",
                    "Nedbank", "Sasfin Bank", "Standard Bank", "TymeBank"},
            "GB", new String[]{"Barclays", "HSBC UK", "Lloyds Bank", "NatWest", "Santander UK"});
    /** South African Reserve Bank balance-of-payments category of personal transfers abroad. */
    private static final String[] SA_BOP = {"416", "Migrant worker's remittances"};
    /** authToken / refresh token -> profileId */
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    /** Quotes by calculateId and by calculationsId. */
    static final Map<String, Map<String, Object>> quotes = new HashMap<>();
    /** One-time codes by smsCodeId / emailId: {profileId, code}. */
    static final Map<String, String[]> resetCodes = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(7000);

    private Remits() {
    }

    // ---------- for tests ----------

    /** Opens a remit account (what registering and verifying the mobile number leave); returns it. */
    public static synchronized RemitAccount open(String areaCode, String mobile, String password, String firstName) {
        RemitAccount a = new RemitAccount();
        a.profileId = String.valueOf(IDS.incrementAndGet());
        a.areaCode = areaCode;
        a.mobile = mobile;
        a.email = "";
        a.password = password;
        a.mobileVerified = true;
        a.details.addProperty("firstName", firstName);
        a.details.addProperty("idNumber", "8001015009087");
        accounts.put(a.profileId, a);
        return a;
    }

    /** A transfer of amount (sending currency) to a new recipient of this account, as paying for it leaves it; returns its code. */
    public static synchronized String sent(RemitAccount a, String recipientName, String amount) {
        JsonObject r = new JsonObject();
        r.addProperty("name", recipientName);
        r.addProperty("country", "ZW");
        r.addProperty("mobile", "771234567");
        String id = String.valueOf(IDS.incrementAndGet());
        saveRecipient(a, r, id);
        Map<String, Object> q = quote(sending(a.areaCode), receiving("ZW"), new BigDecimal(amount),
                PER_USD.get("USD").divide(PER_USD.get(sending(a.areaCode)[2]), 4, RoundingMode.HALF_UP), BigDecimal.ONE);
        quotes.put((String) q.get("calculationsId"), q);
        JsonObject p = new JsonObject();
        p.addProperty("calculationId", (String) q.get("calculationsId"));
        p.addProperty("beneficiaryId", id);
        p.addProperty("reasonForTransfer", "FAM");
        return (String) transfer(a, p).entrySet().stream().filter(e -> e.getKey().equals("result"))
                .map(e -> ((Map<?, ?>) e.getValue()).get("transactionCode")).findFirst().orElse(null);
    }

    /** The remit account a login name ("areaCode mobile" or e-mail) names, or null. */
    public static synchronized RemitAccount account(String userName) {
        return find(userName);
    }

    /** Every remit path with its handler. */
    static Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes() {
        Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> m = new LinkedHashMap<>();
        m.put("/api-trade/api-trade/cpgremit/countrylist", (p, me) -> receiving(s(p, "countryId")) == null ? Envelope.payOk(sendingCountries(s(p, "areaCode")))
                : products(corridor(s(p, "areaCode"), s(p, "countryId"))));
        m.put("/api-trade/api-trade/cpgremit/getFileType", (p, me) -> Envelope.payOk(fileTypes()));
        m.put("/api-trade/api-trade/cpgremit/getTheProvince", (p, me) -> Envelope.payOk(provinces()));
        m.put("/api-trade/api-trade/cpgremit/register", Remits::register);
        m.put("/api-trade/api-trade/cpgremit/login", Remits::login);
        m.put("/api-trade/api-trade/cpgremit/refreshToken", Remits::refresh);
        m.put("/api-trade/api-trade/cpgremit/sendMobileCaptcha", Remits::sendMobileCaptcha);
        m.put("/api-trade/api-trade/cpgremit/verifyCode", Remits::verifyCode);
        m.put("/api-trade/api-trade/cpgremit/getSmsCodeOnNoLogin", Remits::smsCode);
        m.put("/api-trade/api-trade/cpgremit/resetPwdOnNoLogin", (p, me) -> resetPassword(p, s(p, "smsCodeId"), s(p, "smsCode")));
        m.put("/api-trade/api-trade/cpgremit/sendResetLinkToEmail", Remits::emailLink);
        m.put("/api-trade/api-trade/cpgremit/resetPwdByEmail", (p, me) -> resetPassword(p, s(p, "emailId"), s(p, "emailToken")));
        m.put("/api-trade/api-trade/cpgremit/getProfileInclude", (p, me) -> withAccount(p, a -> Envelope.payOk(profile(a))));
        m.put("/api-trade/api-trade/cpgremit/getSingleAccount", (p, me) -> withAccount(p, a -> Envelope.payOk(profile(a))));
        m.put("/api-trade/api-trade/cpgremit/getAccountLimits", (p, me) -> withAccount(p, Remits::limits));
        m.put("/api-trade/api-trade/cpgremit/getReceivingCountries", (p, me) -> Envelope.payOk(receivingCountries()));
        m.put("/api-trade/api-trade/cpgremit/getProduct", (p, me) -> products(p));
        m.put("/api-trade/api-trade/cpgremit/generateCalculate", (p, me) -> calculate(p));
        m.put("/api-trade/api-trade/cpgremit/generateTradeCalculation", (p, me) -> {
            Map<String, Object> q = quotes.get(s(p, "calculateId"));
            return q == null ? Envelope.error(1001, "Unknown calculation") : Envelope.payOk(q);
        });
        m.put("/api-trade/api-trade/cpgremit/submitPromocode", (p, me) -> promo(p));
        m.put("/api-trade/api-trade/cpgremit/getBeneficiariesPage", (p, me) -> withAccount(p, a -> recipients(a, p)));
        m.put("/api-trade/api-trade/cpgremit/getBeneficiaryDetail", (p, me) -> withAccount(p, a -> {
            Map<String, Object> r = a.recipients.get(s(p, "beneficiaryId"));
            return r == null ? Envelope.error(1001, "No such recipient") : Envelope.payOk(r);
        }));
        m.put("/api-trade/api-trade/cpgremit/createBeneficiary", (p, me) -> withAccount(p, a -> saveRecipient(a, p, String.valueOf(IDS.incrementAndGet()))));
        m.put("/api-trade/api-trade/cpgremit/modifyBeneficiary", (p, me) -> withAccount(p, a -> a.recipients.containsKey(s(p, "profileId"))
                ? saveRecipient(a, changed(a.recipients.get(s(p, "profileId")), p), s(p, "profileId")) : Envelope.error(1001, "No such recipient")));
        m.put("/api-trade/api-trade/cpgremit/deleteBeneficiary", (p, me) -> withAccount(p, a -> a.recipients.remove(s(p, "profileId")) != null
                ? Envelope.payOk(null) : Envelope.error(1001, "No such recipient")));
        m.put("/api-trade/api-trade/cpgremit/getCardByPayMethod", (p, me) -> withAccount(p, a -> Envelope.payOk(Map.of("cards", new ArrayList<>()))));
        m.put("/api-trade/api-trade/cpgremit/getSaveCards", (p, me) -> withAccount(p, a -> Envelope.payOk(Map.of("cards", new ArrayList<>()))));
        m.put("/api-trade/api-trade/cpgremit/createTransaction", (p, me) -> withAccount(p, a -> transfer(a, p)));
        m.put("/api-trade/api-trade/cpgremit/getTransactionsPage", (p, me) -> withAccount(p, a -> transfers(a, p)));
        m.put("/api-trade/api-trade/cpgremit/getTransactionsDetail", (p, me) -> withAccount(p, a -> {
            for (Map<String, Object> t : a.transfers) {
                if (t.get("transactionId").equals(s(p, "transactionId"))) {
                    return Envelope.payOk(t);
                }
            }
            return Envelope.error(1001, "No such transaction");
        }));
        m.put("/api-trade/api-trade/cpgremit/changePassword", (p, me) -> withAccount(p, a -> !a.password.equals(s(p, "oldPassword"))
                ? Envelope.error(1011, "The current password is wrong")
                : s(p, "newPassword").length() < 8 ? Envelope.error(Envelope.BAD_REQUEST, "The password needs 8 or more characters")
                : Envelope.payOk(a.password = s(p, "newPassword"))));
        m.put("/api-trade/api-trade/cpgremit/recalculate", (p, me) -> withAccount(p, a -> recalculate(p)));
        m.put("/api-trade/api-trade/cpgremit/getCalculationsDetail", (p, me) -> {
            Map<String, Object> q = quotes.get(s(p, "calculationToken"));
            return q == null ? Envelope.error(1001, "Unknown calculation") : Envelope.payOk(q);
        });
        m.put("/api-trade/api-trade/cpgremit/getCurrency", (p, me) -> currency(s(p, "currencyId")));
        m.put("/api-trade/api-trade/cpgremit/getBanksPage", (p, me) -> withAccount(p, a -> banks(a, p)));
        m.put("/api-trade/api-trade/cpgremit/updateAccount", (p, me) -> withAccount(p, a -> {
            a.details.addProperty("notifyPromotions", "true".equals(s(p, "notifyPromotions")));
            if (!s(p, "idNationality").isEmpty()) {
                a.details.addProperty("idNationality", s(p, "idNationality"));
            }
            return Envelope.payOk(profile(a));
        }));
        m.put("/api-trade/api-trade/cpgremit/interactiveText", (p, me) -> Envelope.payOk(Map.of("Items", Addresses.find(s(p, "text")))));
        m.put("/api-trade/api-trade/cpgremit/interactiveContainer", (p, me) -> Envelope.payOk(Map.of("Items", Addresses.inside(s(p, "container")))));
        m.put("/api-trade/api-trade/cpgremit/interactiveId", (p, me) -> {
            Map<String, Object> address = Addresses.byId(s(p, "id"));
            return address == null ? Envelope.error(1001, "No such address") : Envelope.payOk(Map.of("Items", List.of(address)));
        });
        return m;
    }

    // ---------- accounts ----------

    private static Map<String, Object> register(JsonObject p, Account me) {
        String areaCode = s(p, "mobileCode");
        if (sending(areaCode) == null) {
            return Envelope.error(1001, "Remittances are not offered in this country");
        }
        if (s(p, "mobile").isEmpty() || s(p, "password").length() < 8) {
            return Envelope.error(Envelope.BAD_REQUEST, "A mobile number and a password of 8 or more characters are needed");
        }
        if (find(areaCode + " " + s(p, "mobile")) != null || !s(p, "email").isEmpty() && find(s(p, "email")) != null) {
            return Envelope.error(1020, "This mobile number or e-mail address is already registered");
        }
        RemitAccount a = new RemitAccount();
        a.profileId = String.valueOf(IDS.incrementAndGet());
        a.areaCode = areaCode;
        a.mobile = s(p, "mobile");
        a.email = s(p, "email");
        a.password = s(p, "password");
        a.details = p.deepCopy();
        a.details.remove("password");
        accounts.put(a.profileId, a);
        return Envelope.payOk(null);
    }

    /** The account a login name names: "areaCode mobile" or the e-mail address. */
    static RemitAccount find(String userName) {
        for (RemitAccount a : accounts.values()) {
            if ((a.areaCode + " " + a.mobile).equals(userName) || a.email != null && !a.email.isEmpty() && a.email.equalsIgnoreCase(userName)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> login(JsonObject p, Account me) {
        RemitAccount a = find(s(p, "userName"));
        if (a == null || !a.password.equals(s(p, "password"))) {
            return Envelope.error(1011, "The user name or password is wrong");
        }
        return Envelope.payOk(session(a));
    }

    private static Map<String, Object> session(RemitAccount a) {
        String token = Store.random(24);
        String refresh = Store.random(24);
        tokens.put(token, a.profileId);
        refreshTokens.put(refresh, a.profileId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        result.put("refresh", refresh);
        return result;
    }

    private static Map<String, Object> refresh(JsonObject p, Account me) {
        String profileId = refreshTokens.remove(s(p, "refreshToken"));
        return profileId == null ? Envelope.error(SESSION_GONE, "Please log in again") : Envelope.payOk(session(accounts.get(profileId)));
    }

    private static Map<String, Object> withAccount(JsonObject p, java.util.function.Function<RemitAccount, Map<String, Object>> then) {
        String profileId = tokens.get(s(p, "authToken"));
        return profileId == null ? Envelope.error(SESSION_GONE, "Please log in again") : then.apply(accounts.get(profileId));
    }

    /** The app's ProfileInfoBean. */
    private static Map<String, Object> profile(RemitAccount a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("profileId", a.profileId);
        m.put("userCode", "R" + a.profileId);
        m.put("userStatus", a.mobileVerified ? "active" : "unverified");
        for (String k : new String[]{"firstName", "lastName", "gender", "birthDate", "occupation", "postcode", "city", "county", "idNationality"}) {
            m.put(k, s(a.details, k));
        }
        m.put("addressLine1", s(a.details, "address1"));
        m.put("addressLine2", s(a.details, "address2"));
        m.put("idVerificationType", s(a.details, "idVerifyType"));
        m.put("idDocumentNumber", s(a.details, "idNumber"));
        m.put("email", a.email);
        m.put("mobile", List.of("+" + a.areaCode, a.mobile));
        m.put("notifyPromotions", a.details.has("notifyPromotions") && a.details.get("notifyPromotions").getAsBoolean());
        m.put("requiredUploadDocument", s(a.details, "idNumber").isEmpty());
        m.put("countryList", List.of(country(sending(a.areaCode))));
        return m;
    }

    private static Map<String, Object> sendMobileCaptcha(JsonObject p, Account me) {
        return withAccount(p, a -> {
            a.mobileCaptcha = Store.issueCode("remit:" + a.areaCode + ":" + a.mobile, "register", a.mobile);
            return Envelope.payOk(null);
        });
    }

    private static Map<String, Object> verifyCode(JsonObject p, Account me) {
        return withAccount(p, a -> {
            if (a.mobileCaptcha == null || !a.mobileCaptcha.equals(s(p, "code"))) {
                return Envelope.error(1010, "The verification code is wrong or has expired");
            }
            a.mobileVerified = true;
            a.mobileCaptcha = null;
            return Envelope.payOk(null);
        });
    }

    private static Map<String, Object> smsCode(JsonObject p, Account me) {
        RemitAccount a = find(s(p, "mobileCode") + " " + s(p, "mobile"));
        if (a == null) {
            return Envelope.error(1001, "No remit account uses this mobile number");
        }
        String id = Store.random(16);
        resetCodes.put(id, new String[]{a.profileId, Store.issueCode("remit:" + a.areaCode + ":" + a.mobile, "reset", a.mobile)});
        return Envelope.payOk(Map.of("smsCodeId", id));
    }

    private static Map<String, Object> emailLink(JsonObject p, Account me) {
        RemitAccount a = find(s(p, "email"));
        if (a == null) {
            return Envelope.error(1001, "No remit account uses this e-mail address");
        }
        String id = Store.random(16);
        String token = Store.issueCode("remit:" + a.email.toLowerCase(Locale.ROOT), "reset", a.email);
        resetCodes.put(id, new String[]{a.profileId, token});
        // the mail's link opens the gateway's reset page
        Store.mailed(a.email, RESET_PAGE + "?emailId=" + id + "&emailToken=" + token);
        return Envelope.payOk(Map.of("emailId", id));
    }

    private static Map<String, Object> resetPassword(JsonObject p, String id, String code) {
        String[] issued = resetCodes.get(id);
        if (issued == null || !issued[1].equals(code)) {
            return Envelope.error(1010, "The verification code is wrong or has expired");
        }
        if (s(p, "password").length() < 8) {
            return Envelope.error(Envelope.BAD_REQUEST, "The password needs 8 or more characters");
        }
        resetCodes.remove(id);
        accounts.get(issued[0]).password = s(p, "password");
        return Envelope.payOk(null);
    }

    // ---------- countries, products, quotes ----------

    private static String[] sending(String areaCodeOrId) {
        for (String[] c : SENDING) {
            if (c[1].equals(areaCodeOrId) || c[0].equals(areaCodeOrId)) {
                return c;
            }
        }
        return null;
    }

    private static String[] receiving(String id) {
        for (String[] c : RECEIVING) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The app's CountryBean. */
    private static Map<String, Object> country(String[] c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("countryId", c[0]);
        m.put("countryCode", c[0]);
        m.put("countryName", new Locale("", c[0]).getDisplayCountry(Locale.ENGLISH));
        m.put("areaCode", c[1]);
        return m;
    }

    /** Where an account of this dialling code sends from (all sending countries when it names none). */
    private static List<Map<String, Object>> sendingCountries(String areaCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : SENDING) {
            if (areaCode.isEmpty() || sending(areaCode) == null || c[1].equals(areaCode)) {
                list.add(country(c));
            }
        }
        return list;
    }

    private static List<Map<String, Object>> receivingCountries() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : RECEIVING) {
            list.add(country(c));
        }
        return list;
    }

    private static List<Map<String, Object>> fileTypes(String[][] types) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] t : types) {
            list.add(Map.of("fileType", t[0], "fileName", t[1]));
        }
        return list;
    }

    /** The app's FileBaseBean. */
    private static Map<String, Object> fileTypes() {
        return Map.of("saIdTypeList", fileTypes(SA_ID_TYPES), "ukIdTypeList", fileTypes(UK_ID_TYPES));
    }

    private static List<Map<String, Object>> provinces() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < PROVINCES.length; i++) {
            list.add(Map.of("provinceId", String.valueOf(i + 1), "provinceName", PROVINCES[i]));
        }
        return list;
    }

    /** A receiving country named by its id gives the products (with the recipient fields) of the corridor to it. */
    private static JsonObject corridor(String areaCode, String receiveCountry) {
        JsonObject p = new JsonObject();
        p.addProperty("sendCountry", areaCode);
        p.addProperty("receiveCountry", receiveCountry);
        return p;
    }

    /** The delivery methods (the app's ProductBean) from sendCountry to receiveCountry; only productId when it names one. */
    private static Map<String, Object> products(JsonObject p) {
        String[] from = sending(s(p, "sendCountry"));
        String[] to = receiving(s(p, "receiveCountry"));
        if (from == null || to == null) {
            return Envelope.error(1001, "No transfers from " + s(p, "sendCountry") + " to " + s(p, "receiveCountry"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            String id = product[0] + "-" + from[0] + "-" + to[0];
            if (!s(p, "productId").isEmpty() && !s(p, "productId").equals(id)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("productId", id);
            m.put("productName", product[1]);
            m.put("productTitle", product[1] + " to " + new Locale("", to[0]).getDisplayCountry(Locale.ENGLISH));
            m.put("sendingCurrencies", List.of(from[2]));
            m.put("receivingCurrencies", List.of(to[2]));
            m.put("acceptedRecipientTypes", List.of("P"));
            m.put("areaCode", to[1]);
            m.put("transferReasons", List.of(List.of("FAM", "Family support"), List.of("EDU", "Education")));
            m.put("defaultTransferReason", "FAM");
            List<Map<String, Object>> methods = new ArrayList<>();
            for (String[] pm : PAYMENT_METHODS) {
                methods.add(Map.of("paymentMethodId", pm[0], "paymentType", pm[1], "paymentName", pm[2],
                        "infoText", "", "importantText", "", "description", pm[2] + " in " + from[2]));
            }
            m.put("paymentMethods", methods);
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("name", field("Full name", null));
            settings.put("mobile", field("Mobile number", null));
            settings.put("relationship", field("Relationship", Map.of("FAM", "Family", "FRI", "Friend")));
            if ("BD".equals(product[0])) {
                settings.put("account_number", field("Account number", null));
            }
            m.put("beneficiarySettings", settings);
            list.add(m);
        }
        return list.isEmpty() ? Envelope.error(1001, "No such product") : Envelope.payOk(list);
    }

    private static Map<String, Object> field(String label, Map<String, String> options) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("label", label);
        f.put("required", true);
        if (options != null) {
            f.put("options", new LinkedHashMap<>(options));
        }
        return f;
    }

    /** A quote (the app's CalculateBean): amount is what is sent, or what arrives when receive is true. */
    private static Map<String, Object> calculate(JsonObject p) {
        String[] from = sending(s(p, "sendingCountryId"));
        String[] to = receiving(s(p, "receivingCountryId"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(s(p, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (from == null || to == null || !from[2].equals(s(p, "sendingCurrencyId")) || !to[2].equals(s(p, "receivingCurrencyId"))) {
            return Envelope.error(1001, "This corridor is not served");
        }
        BigDecimal rate = PER_USD.get(to[2]).divide(PER_USD.get(from[2]), 4, RoundingMode.HALF_UP);
        boolean receive = "true".equals(s(p, "receive"));
        BigDecimal send = receive ? amount.divide(rate, 2, RoundingMode.UP) : amount.setScale(2, RoundingMode.HALF_UP);
        if (send.compareTo(MIN_SEND) < 0 || send.compareTo(MAX_SEND) > 0) {
            return Envelope.error(1030, "Send between " + MIN_SEND + " and " + MAX_SEND + " " + from[2]);
        }
        Map<String, Object> q = quote(from, to, send, rate, BigDecimal.ONE);
        q.put("receive", receive);
        quotes.put((String) q.get("calculateId"), q);
        quotes.put((String) q.get("calculationsId"), q);
        return Envelope.payOk(q);
    }

    private static Map<String, Object> quote(String[] from, String[] to, BigDecimal send, BigDecimal rate, BigDecimal feeFactor) {
        BigDecimal fee = send.multiply(FEE_PERCENT).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).max(MIN_FEE).multiply(feeFactor)
                .setScale(2, RoundingMode.HALF_UP);
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("calculateId", "C" + IDS.incrementAndGet());
        q.put("calculationsId", "K" + IDS.incrementAndGet());
        q.put("sendingCountryId", from[0]);
        q.put("receivingCountryId", to[0]);
        q.put("sendingAmount", send.toPlainString());
        q.put("sendingMinLimit", MIN_SEND.doubleValue());
        q.put("sendingMaxLimit", MAX_SEND.toPlainString());
        q.put("sendingCurrencyCode", from[2]);
        q.put("receivingCurrencyCode", to[2]);
        q.put("sendingCurrencyId", from[2]);
        q.put("receivingCurrencyId", to[2]);
        q.put("rate", rate.doubleValue());
        q.put("fees", fee.doubleValue());
        q.put("amountToPay", send.add(fee).doubleValue());
        q.put("recipientAmount", send.multiply(rate).setScale(2, RoundingMode.HALF_UP).doubleValue());
        q.put("vat", "0.00");
        q.put("sendingCurrencyFullName", java.util.Currency.getInstance(from[2]).getDisplayName(Locale.ENGLISH));
        q.put("receivingCurrencyFullName", java.util.Currency.getInstance(to[2]).getDisplayName(Locale.ENGLISH));
        return q;
    }

    private static Map<String, Object> promo(JsonObject p) {
        Map<String, Object> q = quotes.get(s(p, "calculationId"));
        if (q == null) {
            return Envelope.error(1001, "Unknown calculation");
        }
        if (!PROMO.equalsIgnoreCase(s(p, "promocode"))) {
            return Envelope.error(1031, "This promo code is not valid");
        }
        Map<String, Object> discounted = quote(sending((String) q.get("sendingCountryId")), receiving((String) q.get("receivingCountryId")),
                new BigDecimal((String) q.get("sendingAmount")), BigDecimal.valueOf((Double) q.get("rate")), new BigDecimal("0.5"));
        discounted.put("promocode", PROMO);
        quotes.put((String) discounted.get("calculationsId"), discounted);
        return Envelope.payOk(discounted);
    }

    // ---------- recipients and transfers ----------

    private static Map<String, Object> saveRecipient(RemitAccount a, JsonObject p, String id) {
        if (s(p, "name").isEmpty() || receiving(s(p, "country")) == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "A name and a receiving country are needed");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!"authToken".equals(e.getKey()) && e.getValue().isJsonPrimitive()) {
                r.put(e.getKey(), e.getValue().getAsString());
            }
        }
        r.put("id", id);
        r.put("countryId", s(p, "country"));
        r.put("countryName", new Locale("", s(p, "country")).getDisplayCountry(Locale.ENGLISH));
        r.put("recipientType", "P");
        r.put("mobile", List.of("+" + receiving(s(p, "country"))[1], s(p, "mobile")));
        a.recipients.put(id, r);
        return Envelope.payOk(r);
    }

    /** A stored recipient with the fields a change names replaced (the rest, its country too, kept). */
    private static JsonObject changed(Map<String, Object> stored, JsonObject change) {
        JsonObject r = new JsonObject();
        stored.forEach((k, v) -> {
            if (v instanceof String) {
                r.addProperty(k, (String) v);
            }
        });
        r.addProperty("country", (String) stored.get("countryId"));
        change.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    /** The app's BeneficiaryBean: this account's recipients in the country, whose name holds beneficiaryName. */
    private static Map<String, Object> recipients(RemitAccount a, JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : a.recipients.values()) {
            String name = String.valueOf(r.get("name"));
            if ((s(p, "country").isEmpty() || s(p, "country").equals(r.get("countryId")))
                    && name.toLowerCase(Locale.ROOT).contains(s(p, "beneficiaryName").toLowerCase(Locale.ROOT))) {
                list.add(Map.of("id", r.get("id"), "name", name, "recipientType", r.get("recipientType")));
            }
        }
        return Envelope.payOk(Map.of("beneficiaryList", list));
    }

    private static Map<String, Object> transfer(RemitAccount a, JsonObject p) {
        Map<String, Object> q = quotes.get(s(p, "calculationId"));
        Map<String, Object> r = a.recipients.get(s(p, "beneficiaryId"));
        if (q == null || r == null) {
            return Envelope.error(1001, "Unknown calculation or recipient");
        }
        BigDecimal send = new BigDecimal((String) q.get("sendingAmount"));
        if (sent(a, 1).add(send).compareTo(BigDecimal.valueOf(LIMITS[0])) > 0) {
            return Envelope.error(400, "This transfer is over your sending limit");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("transactionId", String.valueOf(IDS.incrementAndGet()));
        t.put("transactionCode", "TX" + t.get("transactionId"));
        t.put("beneficiaryName", r.get("name"));
        t.put("beneficiaryId", r.get("id"));
        t.put("reasonForTransfer", s(p, "reasonForTransfer"));
        t.put("sourceOfFunds", s(p, "sourceOfFunds"));
        t.put("paymentMethodId", s(p, "paymentMethodId"));
        t.put("calculationsId", q.get("calculationsId"));
        t.put("sendingAmount", q.get("sendingAmount"));
        t.put("sendingCurrencyCode", q.get("sendingCurrencyCode"));
        for (String k : new String[]{"recipientAmount", "amountToPay", "fees", "rate", "vat", "promocode"}) {
            if (q.containsKey(k)) {
                t.put(k, String.valueOf(q.get(k)));
            }
        }
        t.put("status", "P");
        t.put("statusDate", String.valueOf(System.currentTimeMillis()));
        t.put("logDate", String.valueOf(System.currentTimeMillis()));
        for (String[] pm : PAYMENT_METHODS) {
            if (pm[0].equals(s(p, "paymentMethodId")) && "card".equals(pm[1])) {
                // the card is charged on the gateway's checkout page, which reports the transaction to the app
                t.put("redirectUrl", CHECKOUT + "?transactionId=" + t.get("transactionId"));
            }
        }
        a.transfers.add(0, t);
        return Envelope.payOk(t);
    }

    /** What the account sent in the last days days. */
    private static BigDecimal sent(RemitAccount a, int days) {
        long since = System.currentTimeMillis() - days * 86_400_000L;
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> t : a.transfers) {
            if (Long.parseLong((String) t.get("logDate")) >= since) {
                sum = sum.add(new BigDecimal((String) t.get("sendingAmount")));
            }
        }
        return sum;
    }

    /** The app's SendingLimitsBean: what was sent (cumulative) and the limits (total) per period. */
    private static Map<String, Object> limits(RemitAccount a) {
        String[] names = {"PerDay", "PerMonth", "Per3Months", "PerYear"};
        int[] days = {1, 30, 91, 365};
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            m.put("cumulative" + names[i], sent(a, days[i]).setScale(2, RoundingMode.HALF_UP).toPlainString());
            m.put("total" + names[i], String.valueOf(LIMITS[i]));
        }
        return Envelope.payOk(m);
    }

    /** The app's TransactionHistoryBean: 10 a page (page from 1), newest first, filtered by status and code. */
    private static Map<String, Object> transfers(RemitAccount a, JsonObject p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> t : a.transfers) {
            if ((s(p, "transactionStatus").isEmpty() || s(p, "transactionStatus").equals(t.get("status")))
                    && (s(p, "transactionCode").isEmpty() || String.valueOf(t.get("transactionCode")).contains(s(p, "transactionCode")))
                    && String.valueOf(t.get("beneficiaryName")).toLowerCase(Locale.ROOT).contains(s(p, "beneficiaryName").toLowerCase(Locale.ROOT))) {
                all.add(t);
            }
        }
        int page = Math.max(1, s(p, "page").isEmpty() ? 1 : (int) Double.parseDouble(s(p, "page")));
        int from = Math.min(all.size(), (page - 1) * 10);
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("page", page);
        pagination.put("pages", (all.size() + 9) / 10);
        pagination.put("count", all.size());
        return Envelope.payOk(Map.of("pagination", pagination, "transactionList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)))));
    }

    // ---------- payment, currencies, banks ----------

    /** The quote priced for the chosen payment method, with the balance-of-payments category South Africa asks for. */
    private static Map<String, Object> recalculate(JsonObject p) {
        Map<String, Object> q = quotes.get(s(p, "calculationId"));
        if (q == null) {
            return Envelope.error(1001, "Unknown calculation");
        }
        Map<String, Object> detail = new LinkedHashMap<>(q);
        for (String[] pm : PAYMENT_METHODS) {
            if (pm[0].equals(s(p, "paymentMethodId"))) {
                detail.put("paymentMethodId", pm[0]);
                detail.put("paymentType", pm[1]);
                detail.put("paymentMethodName", pm[2]);
            }
        }
        if (!detail.containsKey("paymentMethodId")) {
            return Envelope.error(1001, "No such payment method");
        }
        boolean sa = "ZA".equals(q.get("sendingCountryId"));
        detail.put("bopCategory", sa ? SA_BOP[0] : "");
        detail.put("bopCategoryName", sa ? SA_BOP[1] : "");
        return Envelope.payOk(detail);
    }

    /** The app's CurrencyInfoBean of a currency id (its ISO code). */
    private static Map<String, Object> currency(String id) {
        if (!PER_USD.containsKey(id)) {
            return Envelope.error(1001, "No such currency");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currencyId", id);
        m.put("currencyCode", id);
        m.put("currencyName", java.util.Currency.getInstance(id).getDisplayName(Locale.ENGLISH));
        m.put("currencyRounding", java.util.Currency.getInstance(id).getDefaultFractionDigits());
        return Envelope.payOk(m);
    }

    /** The banks of the account's country (the app's BankBean), 10 a page from 1. */
    private static Map<String, Object> banks(RemitAccount a, JsonObject p) {
        String[] names = BANKS.getOrDefault(sending(a.areaCode)[0], new String[0]);
        int page = Math.max(1, s(p, "page").isEmpty() ? 1 : (int) Double.parseDouble(s(p, "page")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(names.length, page * 10); i++) {
            list.add(Map.of("bankName", names[i]));
        }
        return Envelope.payOk(list);
    }

    /** The checkout page and the document upload, which the app calls outside the pay gateway. */
    static void register(Map<String, Routes.Handler> open) {
        // the card payment: charges the transfer and tells the app (its FendanoCall bridge) which transaction was paid
        open.put("/cpgremit/checkout", (r, me) -> {
            // Loading this page with a transaction id is enough to mark that transfer paid (status
            // A), and no card details are asked for or checked. A real card checkout takes and
            // charges a card before it reports the payment.
            synchronized (Remits.class) {
                for (RemitAccount a : accounts.values()) {
                    for (Map<String, Object> t : a.transfers) {
                        if (t.get("transactionId").equals(r.param("transactionId"))) {
                            t.put("status", "A");
                            t.put("statusDate", String.valueOf(System.currentTimeMillis()));
                            String id = String.valueOf(t.get("transactionId"));
                            return StandInServers.Response.bytes("text/html; charset=utf-8", ("<html><body><h1>Card payment</h1><p>"
                                    + t.get("sendingAmount") + " " + t.get("sendingCurrencyCode") + " to " + t.get("beneficiaryName")
                                    + " paid</p><script>window.FendanoCall.onReceiveTransactionID('" + id + "');</script></body></html>")
                                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        }
                    }
                }
            }
            return StandInServers.Response.notFound();
        });
        // the mailed link's page: a form for the new password, which it sends back to itself (resetPwdByEmail's check)
        open.put("/cpgremit/resetPassword", (r, me) -> {
            String id = String.valueOf(r.param("emailId"));
            String token = String.valueOf(r.param("emailToken"));
            String text;
            if (r.param("password") == null) {
                text = "<form method=\"get\"><input type=\"hidden\" name=\"emailId\" value=\"" + id + "\"><input type=\"hidden\" name=\"emailToken\" value=\""
                        + token + "\"><input type=\"password\" name=\"password\"><button>Change password</button></form>";
            } else {
                JsonObject p = new JsonObject();
                p.addProperty("password", r.param("password"));
                Map<String, Object> done;
                synchronized (Remits.class) {
                    done = resetPassword(p, id, token);
                }
                text = "<p>" + (Integer.valueOf(Envelope.OK).equals(done.get("code")) ? "Your password is changed." : String.valueOf(done.get("msg"))) + "</p>";
            }
            return StandInServers.Response.bytes("text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** An identity document uploaded to the app gateway (multipart: authToken, fileType, fileName, file, expiryDate, idNumber); null for other requests. */
    static synchronized Object upload(StandInServers.Request r) {
        if (!"/api-trade/api-trade/cpgremit/uploadFile".equals(r.path)) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (Files.Part part : Files.partList(r)) {
            if ("file".equals(part.name)) {
                file = part.body;
            } else {
                fields.put(part.name, new String(part.body, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        String profileId = tokens.get(fields.getOrDefault("authToken", ""));
        if (profileId == null) {
            return Map.of("code", SESSION_GONE, "msg", "Please log in again");
        }
        if (file == null || file.length == 0) {
            return Map.of("code", Envelope.BAD_REQUEST, "msg", "No file was sent");
        }
        RemitAccount a = accounts.get(profileId);
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("id", String.valueOf(IDS.incrementAndGet()));
        doc.put("fileType", fields.getOrDefault("fileType", ""));
        doc.put("fileName", fields.getOrDefault("fileName", ""));
        doc.put("idNumber", fields.getOrDefault("idNumber", ""));
        doc.put("expiryDate", fields.getOrDefault("expiryDate", ""));
        doc.put("size", file.length);
        a.documents.add(doc);
        if (!fields.getOrDefault("idNumber", "").isEmpty()) {
            a.details.addProperty("idNumber", fields.get("idNumber"));
        }
        Map<String, Object> result = Map.of("id", doc.get("id"), "url", "https://appgateway.chat-app.example:38012/remit/documents/" + doc.get("id"));
        return Map.of("code", 200, "msg", "", "result", result);
    }

    /** UK address look-up (the app's interactive* calls): streets hold addresses; a search finds both by their words. */
    static final class Addresses {
        /** Street id, street, district, town, county, postcode, house numbers. */
        private static final String[][] STREETS = {
                {"GB|ST|1", "Baker Street", "Marylebone", "London", "Greater London", "NW1 6XE", "219,221,223"},
                {"GB|ST|2", "Abbey Road", "St John's Wood", "London", "Greater London", "NW8 9AY", "3,5"},
                {"GB|ST|3", "Princes Street", "New Town", "Edinburgh", "Midlothian", "EH2 2ER", "12,14"},
                {"GB|ST|4", "Deansgate", "City Centre", "Manchester", "Greater Manchester", "M3 4LQ", "100,102,104"}};

        private static Map<String, Object> item(String id, String type, String text, String description) {
            return Map.of("Id", id, "Type", type, "Text", text, "Description", description, "Highlight", "");
        }

        private static Map<String, Object> address(String[] street, String number) {
            return item(street[0] + "|" + number, "Address", number + " " + street[1], street[2] + ", " + street[3] + " " + street[5]);
        }

        /** Streets whose words hold the text (as containers) and their addresses that hold it. */
        static List<Map<String, Object>> find(String text) {
            String t = text.toLowerCase(Locale.ROOT).trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (String[] street : STREETS) {
                String words = String.join(" ", street[1], street[2], street[3], street[5]).toLowerCase(Locale.ROOT);
                if (!t.isEmpty() && words.contains(t)) {
                    found.add(item(street[0], "Street", street[1], street[3] + " " + street[5] + " - " + street[6].split(",").length + " Addresses"));
                }
                for (String number : street[6].split(",")) {
                    if (!t.isEmpty() && (number + " " + words).contains(t) && !words.contains(t)) {
                        found.add(address(street, number));
                    }
                }
            }
            return found;
        }

        /** The addresses in a street. */
        static List<Map<String, Object>> inside(String container) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] street : STREETS) {
                if (street[0].equals(container)) {
                    for (String number : street[6].split(",")) {
                        list.add(address(street, number));
                    }
                }
            }
            return list;
        }

        /** The full address (the app's InteractiveIdItems) of an address id, or null. */
        static Map<String, Object> byId(String id) {
            for (String[] street : STREETS) {
                for (String number : street[6].split(",")) {
                    if ((street[0] + "|" + number).equals(id)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Id", id);
                        m.put("Type", "Address");
                        m.put("BuildingNumber", number);
                        m.put("Street", street[1]);
                        m.put("Line1", number + " " + street[1]);
                        m.put("Line2", street[2]);
                        m.put("District", street[2]);
                        m.put("City", street[3]);
                        m.put("Province", street[4]);
                        m.put("ProvinceName", street[4]);
                        m.put("PostalCode", street[5]);
                        m.put("CountryIso2", "GB");
                        m.put("CountryName", "United Kingdom");
                        m.put("Label", number + " " + street[1] + "\n" + street[3] + "\n" + street[5]);
                        return m;
                    }
                }
            }
            return null;
        }
    }

    /** A parameter as text ("" when absent or null). */
    private static String s(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }
}
