// Stand-in for the app's servers: the wallet routes (main API host) and what they keep. A wallet links
// mobile-money accounts (the network's own accounts, whose balances live in mobileMoney); its PIN is set
// with the first link. Billers are per country. Also the settings' transaction history web page. State is guarded by Store's lock, as the routes are. No fixed answers: every reply is made from this state.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Wallets {

    /** One user's wallet: the PIN and the linked accounts. */
    public static final class Wallet {
        public String pin;
        /** The security phone (codes for PIN and phone changes go there) once changed: country code, mobile; else the account's own. */
        public String securityMobileCode;
        public String securityMobile;
        /** The token the phone sends for fingerprint payments (type 1), once set with the PIN. */
        public String fingerprint;
        public final List<Linked> cards = new ArrayList<>();
    }

    /** A linked mobile-money account (the app's WalletBindCard names). */
    public static final class Linked {
        public String openPaymentId;
        public String bingId;
        public String mobile;
        public String bindCardId;
        public String countryCode;
        /** seconds of the last balance enquiry */
        public String updateTime;
        /** how often the account's own PIN was reset from the wallet (initPin) */
        public int pinResets;
    }

    /** Payment methods the wallet can link (the app's WalletCardInfo names): id, type, name, currency, country, pinFreePay
     * (1: the holder approves each payment with the operator's own PIN on the phone, so the app sends no wallet PIN). */
    private static final String[][] CARD_TYPES = {
            {"1", "1", "EcoCash", "ZWL", "263", "ZW", "0"},
            {"2", "2", "EcoCash", "USD", "263", "ZW", "1"},
            {"3", "3", "Lumicash", "BIF", "257", "BI", "0"},
            {"5", "5", "Mastercard", "USD", "263", "ZW", "1"}};
    /** Billers per country: service id, name, type (the app's: 1 airtime, 2 bill, 3 merchant, 7 school, 8 church, -2 saved billers). */
    static final String[][] BILLERS = {
            {"ZW", "101", "Airtime", "1"}, {"ZW", "102", "ZESA Electricity", "2"}, {"ZW", "104", "Pay biller", "-2"},
            {"ZW", "103", "School Fees", "7"}, {"ZW", "105", "Church Offering", "8"},
            {"ZW", "106", "Pay merchant", "-1"},
            {"BI", "201", "Airtime", "1"}, {"BI", "202", "REGIDESO", "2"}};

    /** Airtime offers per country code: id, amount (tab 1 of the airtime screen). */
    private static final String[][] AIRTIME = {{"263", "A1", "1.00"}, {"263", "A2", "2.00"}, {"263", "A5", "5.00"}, {"257", "B1", "1000"}};
    static final Map<String, Wallet> wallets = new HashMap<>();
    /** Airtime on phones by countryCode:mobile. */
    static final Map<String, BigDecimal> airtime = new HashMap<>();
    /** Airtime bundles bought for phones by countryCode:mobile (the bundles' texts). */
    static final Map<String, List<String>> bundles = new HashMap<>();
    /** Airtime a phone took on credit and owes the operator, by countryCode:mobile. */
    static final Map<String, BigDecimal> airtimeOwed = new HashMap<>();
    /** The most airtime a phone may owe. */
    static final BigDecimal AIRTIME_CREDIT = new BigDecimal("5");
    /** Airtime on credit per country code: pricePlanCode, productType, amount, text. */
    private static final String[][] AIRTIME_CREDIT_PLANS = {{"263", "CV1", "VOICE", "0.50", "Talk 0.50"}, {"263", "CV2", "VOICE", "1.00", "Talk 1.00"},
            {"263", "CV5", "VOICE", "5.00", "Talk 5.00"}, {"263", "CD1", "DATA", "1.00", "Data 100MB"}};
    /** Airtime bundles per country code: category, pricePlanCode, amount (ZWL), amountUsd, text. */
    private static final String[][] BUNDLES = {{"263", "Data", "BD1", "2500", "1.00", "Data 1GB"}, {"263", "Data", "BD5", "12000", "5.00", "Data 5GB"},
            {"263", "Voice", "BV1", "2500", "1.00", "Voice 60 min"}};
    /** Balances of the mobile-money network's accounts by countryCode:mobile. */
    static final Map<String, BigDecimal> mobileMoney = new HashMap<>();
    /** Billers' customers: serviceId:account -> the name the biller holds. */
    static final Map<String, String> billerCustomers = new HashMap<>();
    /** Payments each biller received: serviceId -> "account amount" lines. */
    static final Map<String, List<String>> billPayments = new HashMap<>();
    /** Schools (agentCategoryType 20) and churches (19): category:agentCode -> the name they are registered under. */
    static final Map<String, String> agents = new HashMap<>();
    /** Payments each school or church received: category:agentCode -> "memberCode amount" lines (a church's with its payment type). */
    static final Map<String, List<String>> agentPayments = new HashMap<>();
    /** Merchants that take wallet payments: merchant code -> country id, name. */
    static final Map<String, String[]> merchants = new HashMap<>();
    /** Payments each merchant received: merchant code -> amounts. */
    static final Map<String, List<String>> merchantPayments = new HashMap<>();
    /** Orders merchants' web pages ask the wallet to pay (H5 pay): orderId -> merchant code, appId, total, paying user id or null. */
    static final Map<String, String[]> webOrders = new HashMap<>();
    /** The most an overdraft lends to a linked account for one payment. */
    static final BigDecimal OVERDRAFT = new BigDecimal("50");
    private static final AtomicLong IDS = new AtomicLong(500);
    /** Receive codes for an amount: code -> user id, amount, mobile and openPaymentId of the account paid into. */
    static final Map<String, String[]> moneyCodes = new HashMap<>();
    /** Invitations to link a payment method, per invitee: "inviter's user id, payment method id". */
    private static final Map<String, List<String>> invitations = new java.util.concurrent.ConcurrentHashMap<>();

    /** The invitations this user was sent to link a payment method. */
    public static List<String> invitations(String userId) {
        return invitations.getOrDefault(userId, List.of());
    }
    /** Next of kin per user id (the app's NextofKinBean names). */
    static final Map<String, Map<String, Object>> nextOfKin = new HashMap<>();
    private static final String[] NEXT_OF_KIN_FIELDS = {"firstName", "middleName", "lastName", "relationShip", "contactNumber",
            "nationality", "nationalityName", "nationalIDNumber", "dateOfBirth"};

    /** The next of kin this user set last (empty until set). */
    public static Map<String, Object> nextOfKin(String userId) {
        synchronized (Store.class) {
            return nextOfKin.getOrDefault(userId, Map.of());
        }
    }
    /** Transaction history by user id, latest last (the app's TransactionModel.HistoryModel names). */
    static final Map<String, List<Map<String, Object>>> history = new HashMap<>();

    private Wallets() {
    }

    /** The wallet of this user (an empty one until something is linked). */
    public static Wallet wallet(String userId) {
        synchronized (Store.class) {
            return wallets.computeIfAbsent(userId, k -> new Wallet());
        }
    }

    /** The wallet's security phone: {country code, mobile} (the account's own until changed). */
    static String[] securityPhone(Account me) {
        Wallet w = wallet(me.userId);
        return w.securityMobile != null ? new String[]{w.securityMobileCode, w.securityMobile} : new String[]{me.mobileCode, me.mobile};
    }

    /** Puts money on a mobile-money account (what a deposit at an agent does). */
    public static void deposit(String countryCode, String mobile, String amount) {
        synchronized (Store.class) {
            mobileMoney.merge(countryCode + ":" + mobile, new BigDecimal(amount), BigDecimal::add);
        }
    }

    /** The balance of a mobile-money account. */
    public static BigDecimal balance(String countryCode, String mobile) {
        synchronized (Store.class) {
            return mobileMoney.getOrDefault(countryCode + ":" + mobile, BigDecimal.ZERO).setScale(2);
        }
    }

    /** The airtime on a phone of this country. */
    public static BigDecimal airtime(String countryCode, String mobile) {
        synchronized (Store.class) {
            return airtime.getOrDefault(countryCode + ":" + mobile, BigDecimal.ZERO).setScale(2);
        }
    }

    /** The bundles bought for a phone of this country. */
    public static List<String> bundles(String countryCode, String mobile) {
        synchronized (Store.class) {
            return new ArrayList<>(bundles.getOrDefault(countryCode + ":" + mobile, List.of()));
        }
    }

    /** The airtime a phone of this country owes for airtime taken on credit. */
    public static BigDecimal airtimeOwed(String countryCode, String mobile) {
        synchronized (Store.class) {
            return airtimeOwed.getOrDefault(countryCode + ":" + mobile, BigDecimal.ZERO).setScale(2);
        }
    }

    /** A customer account of a biller (e.g. an electricity meter) and the name it is held in. */
    public static void billerCustomer(String serviceId, String account, String name) {
        synchronized (Store.class) {
            billerCustomers.put(serviceId + ":" + account, name);
        }
    }

    /** What the biller received: one "account amount" line a payment. */
    public static List<String> billPayments(String serviceId) {
        synchronized (Store.class) {
            return new ArrayList<>(billPayments.getOrDefault(serviceId, List.of()));
        }
    }

    /** A school (category 20) or church (19) that takes wallet payments under this code. */
    public static void agent(int category, String agentCode, String name) {
        synchronized (Store.class) {
            agents.put(category + ":" + agentCode, name);
        }
    }

    /** What the school or church received: one "memberCode amount" line a payment. */
    public static List<String> agentPayments(int category, String agentCode) {
        synchronized (Store.class) {
            return new ArrayList<>(agentPayments.getOrDefault(category + ":" + agentCode, List.of()));
        }
    }

    /** A merchant of this country that takes wallet payments under this code. */
    public static void merchant(String countryId, String code, String name) {
        synchronized (Store.class) {
            merchants.put(code, new String[]{countryId, name});
        }
    }

    /** The amounts the merchant received. */
    public static List<String> merchantPayments(String code) {
        synchronized (Store.class) {
            return new ArrayList<>(merchantPayments.getOrDefault(code, List.of()));
        }
    }

    /** What a merchant's server does for its web page's checkout: an order of this total to be paid from a wallet; returns its id. */
    public static String webOrder(String merchantCode, String appId, String totalFee) {
        synchronized (Store.class) {
            String id = "WO" + IDS.incrementAndGet();
            webOrders.put(id, new String[]{merchantCode, appId, new BigDecimal(totalFee).toPlainString(), null});
            return id;
        }
    }

    /** The user id that paid this web order, or null. */
    public static String webOrderPaidBy(String orderId) {
        synchronized (Store.class) {
            return webOrders.get(orderId)[3];
        }
    }

    /** A receive code for this amount into the user's linked account, as /wallet/refreshMoneyCode issues one. */
    public static synchronized String receiveCode(String userId, String openPaymentId, String mobile, String money) {
        String code = "MC" + IDS.incrementAndGet();
        moneyCodes.put(code, new String[]{userId, money, mobile, openPaymentId});
        return code;
    }

    /** A wallet that has linked this mobile-money account with this PIN (what the link flow leaves). */
    public static void link(String userId, String openPaymentId, String countryCode, String mobile, String pin) {
        synchronized (Store.class) {
            Wallet w = wallet(userId);
            w.pin = pin;
            addCard(w, openPaymentId, countryCode, mobile);
            Store.account(userId).walletStatus = 1;
        }
    }

    /** Money sent earlier from one linked wallet to another's account of the same method (what a chat transfer leaves). */
    public static void transfer(String payerId, String payeeId, String openPaymentId, String amount) {
        synchronized (Store.class) {
            Linked from = card(Store.account(payerId), openPaymentId, null);
            Linked to = card(Store.account(payeeId), openPaymentId, null);
            deposit(from.countryCode, from.mobile, new BigDecimal(amount).negate().toPlainString());
            deposit(to.countryCode, to.mobile, amount);
            recordTransfer(Store.account(payerId), Store.account(payeeId), new BigDecimal(amount));
        }
    }

    private static void recordTransfer(Account payer, Account payee, BigDecimal amount) {
        record(payer.userId, payee.userId, payee.nickname, payee.image, amount, 0, 1);
        record(payee.userId, payer.userId, payer.nickname, payer.image, amount, 1, 2);
    }

    /** A history line: status 0 money out, 1 money in; type 1 transfer, 2 received, 3 biller. */
    static String record(String userId, String otherId, String name, String image, BigDecimal amount, int status, int type) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("orderId", String.valueOf(IDS.incrementAndGet()));
        e.put("userId", otherId);
        e.put("name", name);
        e.put("image", image);
        e.put("money", amount.setScale(2).toPlainString());
        e.put("time", System.currentTimeMillis() / 1000);
        e.put("status", status);
        e.put("type", type);
        history.computeIfAbsent(userId, k -> new ArrayList<>()).add(e);
        return (String) e.get("orderId");
    }

    /** The history lines of a user (orderId, name, money, status ...). */
    public static List<Map<String, Object>> history(String userId) {
        synchronized (Store.class) {
            return new ArrayList<>(history.getOrDefault(userId, List.of()));
        }
    }

    private static Linked addCard(Wallet w, String openPaymentId, String countryCode, String mobile) {
        String bingId = null;
        for (Linked l : w.cards) {
            if (l.mobile.equals(mobile) && l.countryCode.equals(countryCode)) {
                bingId = l.bingId;
            }
        }
        Linked l = new Linked();
        l.openPaymentId = openPaymentId;
        l.bingId = bingId != null ? bingId : String.valueOf(IDS.incrementAndGet());
        l.mobile = mobile;
        l.countryCode = countryCode;
        l.bindCardId = String.valueOf(IDS.incrementAndGet());
        l.updateTime = String.valueOf(System.currentTimeMillis() / 1000);
        w.cards.add(l);
        return l;
    }

    /** The merchant QR service (AppConfig.locale): a scanned merchant code's (M) name and account, paid by its country's first wallet method. */
    static Object merchantQr(Request r, Account me) {
        String[] m = merchants.get(p(r, "M"));
        for (String[] t : CARD_TYPES) {
            if (m != null && t[5].equals(m[0])) {
                return Envelope.ok(Map.of("merchantCode", p(r, "M"), "payNumber", p(r, "M"), "merchantName", m[1], "openPaymentId", t[0]));
            }
        }
        return Envelope.error(1001, "No merchant uses this code");
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/wallet/bankCards/V3", (r, me) -> Envelope.ok(cardTypes()));
        user.put("/v2/wallet/service", Wallets::services);
        user.put("/wallet/obtainBing", (r, me) -> Envelope.ok(linked(me)));
        user.put("/notice/sendingSms", Wallets::sendLinkCode);
        user.put("/wallet/bing", Wallets::link);
        // a Mastercard is linked on the card gateway's hosted page (PayCards), which hands back the card's token
        user.put("/wallet/addCard/hostedPage", (r, me) -> Envelope.ok(Map.of("redirectUrl", PayCards.openOrder(me.userId, "Mastercard", p(r, "redirectUrl")))));
        user.put("/wallet/bingMastercard", Wallets::linkMastercard);
        user.put("/wallet/ecocashFindMobile", Wallets::findMobile);
        user.put("/wallet/ecocashPaySubmit", Wallets::payToMobile);
        user.put("/wallet/accountNoInfo", (r, me) -> {
            String name = billerCustomers.get(p(r, "serviceId") + ":" + p(r, "accountNo"));
            return name == null ? Envelope.error(1001, "No such account at this biller") : Envelope.ok(Map.of("information", name));
        });
        user.put("/v2/wallet/payment", Wallets::payBill);
        // a bill payee by its biller code (a bill biller's code is the first word of its name), in the country the wallet serves
        user.put("/wallet/billerInfo", (r, me) -> {
            for (String[] b : BILLERS) {
                if (b[0].equals(p(r, "countryId")) && "2".equals(b[3]) && b[2].split(" ")[0].equalsIgnoreCase(p(r, "billerCode"))) {
                    return Envelope.ok(Map.of("name", b[2], "serviceId", b[1]));
                }
            }
            return Envelope.ok(Map.of("name", "Biller not found"));
        });
        // a school's or church's name by its code; the uniqueCode handed out names the agent the payment goes to
        user.put("/wallet/agentInfo", (r, me) -> {
            String key = p(r, "agentCategoryType") + ":" + p(r, "agentCode");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("code", agents.containsKey(key) ? "200" : "404");
            info.put("message", agents.containsKey(key) ? "" : "No school or church uses this code");
            info.put("name", agents.get(key));
            info.put("uniqueCode", agents.containsKey(key) ? key : null);
            return Envelope.ok(info);
        });
        // a merchant's name by its code, in the country the wallet serves
        user.put("/wallet/merchantInfo", (r, me) -> {
            String[] m = merchants.get(p(r, "merchantAccount"));
            return m == null || !m[0].equals(p(r, "countryId")) ? Envelope.error(1001, "No merchant uses this code")
                    : Envelope.ok(Map.of("merchantName", m[1]));
        });
        user.put("/v2/wallet/merchantPayment", (r, me) -> {
            String[] m = merchants.get(p(r, "merchantAccount"));
            if (m == null) {
                return Envelope.error(1001, "No merchant uses this code");
            }
            Object refused = debit(r, me);
            if (refused != null) {
                return refused;
            }
            String money = new BigDecimal(p(r, "money")).toPlainString();
            merchantPayments.computeIfAbsent(p(r, "merchantAccount"), k -> new ArrayList<>()).add(money);
            record(me.userId, null, m[1], null, new BigDecimal(money), 0, 3);
            return Envelope.ok(null);
        });
        // a merchant web page's order: the merchant's accounts, one per wallet method of its country
        user.put("/third/pay/getMerchantAccountList", (r, me) -> {
            String[] order = webOrders.get(p(r, "orderId"));
            String[] m = merchants.get(p(r, "merchantId"));
            if (order == null || m == null || !order[0].equals(p(r, "merchantId")) || !order[1].equals(p(r, "appId"))) {
                return Envelope.error(1001, "No such order");
            }
            List<Map<String, Object>> accounts = new ArrayList<>();
            for (String[] t : CARD_TYPES) {
                if (t[5].equals(m[0])) {
                    accounts.add(Map.of("openPaymentId", t[0], "merchantAccount", p(r, "merchantId")));
                }
            }
            return Envelope.ok(accounts);
        });
        // the order's total, paid once from a linked account with the PIN
        user.put("/third/pay/payOrder", (r, me) -> {
            String[] order = webOrders.get(p(r, "orderId"));
            if (order == null || !order[0].equals(p(r, "merchantId")) || !order[1].equals(p(r, "appId")) || order[3] != null) {
                return Envelope.error(1001, order != null && order[3] != null ? "This order is paid" : "No such order");
            }
            try {
                if (new BigDecimal(p(r, "money")).compareTo(new BigDecimal(order[2])) != 0) {
                    return Envelope.error(Envelope.BAD_REQUEST, "The amount is not the order's total");
                }
            } catch (NumberFormatException e) {
                return Envelope.error(Envelope.BAD_REQUEST, "Enter an amount");
            }
            Object refused = debit(r, me);
            if (refused != null) {
                return refused;
            }
            order[3] = me.userId;
            merchantPayments.computeIfAbsent(order[0], k -> new ArrayList<>()).add(order[2]);
            record(me.userId, null, merchants.get(order[0])[1], null, new BigDecimal(order[2]), 0, 3);
            return Envelope.ok(null);
        });
        user.put("/wallet/paySchoolSubmit", (r, me) -> payAgent(r, me, 20));
        user.put("/wallet/payChurchSubmit", (r, me) -> payAgent(r, me, 19));
        user.put("/wallet/friendBinds", (r, me) -> {
            Account friend = Store.account(p(r, "friendId"));
            if (friend == null) {
                return Envelope.error(1001, "No such user");
            }
            List<Map<String, Object>> cards = linked(friend);
            cards.forEach(c -> c.remove("money"));
            return Envelope.ok(cards);
        });
        user.put("/wallet/singleChatTransfer", Wallets::chatTransfer);
        // a chat partner without this payment method is invited to link it (kept per invitee: "inviter's user id, payment method id")
        user.put("/wallet/pushInvitation", (r, me) -> {
            if (Store.account(p(r, "friendId")) == null || cardType("id", p(r, "openPaymentId")) == null) {
                return Envelope.error(1001, "No such user or payment method");
            }
            invitations.computeIfAbsent(p(r, "friendId"), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(me.userId + " " + p(r, "openPaymentId"));
            return Envelope.ok(null);
        });
        // a scanned receive code: whom it pays, into which linked account, and how much; the transfer then pays that account
        user.put("/wallet/qrCodePay", (r, me) -> {
            String[] code = moneyCodes.get(p(r, "qrcode"));
            Account payee = code == null ? null : Store.account(code[0]);
            if (payee == null) {
                return Envelope.error(1001, "This code cannot be paid");
            }
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("userId", payee.userId);
            pay.put("nickName", payee.nickname);
            pay.put("image", payee.image);
            pay.put("mobile", code[2]);
            pay.put("money", code[1]);
            pay.put("sequenceId", p(r, "qrcode"));
            pay.put("openPaymentId", code[3]);
            return Envelope.ok(pay);
        });
        user.put("/wallet/paySubmit", Wallets::chatTransfer);
        // a balance enquiry at the linked account's operator (with the wallet PIN): the balance shown is now as of this moment
        user.put("/wallet/checkBalances", (r, me) -> {
            Linked card = card(me, p(r, "openPaymentId"), p(r, "mobile"));
            if (card == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This account is not linked to your wallet");
            }
            Object refused = checkPin(r, me);
            if (refused != null) {
                return refused;
            }
            card.updateTime = String.valueOf(System.currentTimeMillis() / 1000);
            return Envelope.ok(null);
        });
        // a linked account is unlinked, for the holder of the wallet PIN
        user.put("/wallet/unBing", (r, me) -> {
            Wallet w = wallet(me.userId);
            Linked card = w.cards.stream().filter(c -> c.bingId.equals(p(r, "bingId")) && c.mobile.equals(p(r, "mobile"))).findFirst().orElse(null);
            if (card == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This account is not linked to your wallet");
            }
            if (w.pin == null || !w.pin.equals(Envelope.decrypt(p(r, "passwd")))) {
                return Envelope.error(1, "Incorrect PIN");
            }
            w.cards.remove(card);
            return Envelope.ok(null);
        });
        // the wallet holder's next of kin, as last set (no fields until one is set)
        user.put("/wallet/nextOfKinInfo", (r, me) -> {
            synchronized (Store.class) {
                return Envelope.ok(new LinkedHashMap<>(nextOfKin.getOrDefault(me.userId, Map.of())));
            }
        });
        user.put("/wallet/settingNextOfKin", (r, me) -> {
            Map<String, Object> kin = new LinkedHashMap<>();
            for (String f : NEXT_OF_KIN_FIELDS) {
                kin.put(f, p(r, f));
            }
            synchronized (Store.class) {
                nextOfKin.put(me.userId, kin);
            }
            return Envelope.ok(null);
        });
        // the linked account's own PIN is reset at its operator, for the holder of the wallet PIN
        user.put("/wallet/initPin", (r, me) -> {
            Linked card = card(me, p(r, "openPaymentId"), p(r, "mobile"));
            if (card == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This account is not linked to your wallet");
            }
            String pin = Envelope.decrypt(p(r, "payPassword"));
            if (pin == null || !pin.equals(wallet(me.userId).pin)) {
                return Envelope.error(22001, "Incorrect PIN");
            }
            card.pinResets++;
            return Envelope.ok(null);
        });
        // the airtime a phone may take on credit: the country's plans up to what its credit has left
        user.put("/wallet/queryAirtime", (r, me) -> {
            String phone = p(r, "mobileCode").replace("+", "") + ":" + p(r, "mobile").replaceFirst("^0", "");
            BigDecimal left = AIRTIME_CREDIT.subtract(airtimeOwed.getOrDefault(phone, BigDecimal.ZERO));
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] a : AIRTIME_CREDIT_PLANS) {
                if (phone.startsWith(a[0] + ":") && new BigDecimal(a[3]).compareTo(left) <= 0) {
                    list.add(Map.of("pricePlanCode", a[1], "productType", a[2], "amount", a[3], "displayText", a[4]));
                }
            }
            return Envelope.ok(list);
        });
        // airtime on credit for the phone (voice to its airtime, data as a bundle); the phone owes it until repaid
        user.put("/wallet/creditAirtime", (r, me) -> {
            String phone = p(r, "mobileCode").replace("+", "") + ":" + p(r, "mobile").replaceFirst("^0", "");
            for (String[] a : AIRTIME_CREDIT_PLANS) {
                if (phone.startsWith(a[0] + ":") && a[1].equals(p(r, "pricePlanCode")) && a[3].equals(p(r, "amount"))) {
                    BigDecimal amount = new BigDecimal(a[3]);
                    if (airtimeOwed.getOrDefault(phone, BigDecimal.ZERO).add(amount).compareTo(AIRTIME_CREDIT) > 0) {
                        return Envelope.error(1022, "Repay the airtime you owe first");
                    }
                    airtimeOwed.merge(phone, amount, BigDecimal::add);
                    if ("VOICE".equals(a[2])) {
                        airtime.merge(phone, amount, BigDecimal::add);
                    } else {
                        bundles.computeIfAbsent(phone, k -> new ArrayList<>()).add(a[4]);
                    }
                    return Envelope.ok(null);
                }
            }
            return Envelope.error(1001, "No such airtime plan for this phone");
        });
        // the country's bundles by category (the app's WalletAirtimeBundlesCheckBean)
        user.put("/wallet/airtimeBundlesCheck", (r, me) -> {
            Map<String, List<Map<String, Object>>> byCategory = new LinkedHashMap<>();
            for (String[] b : BUNDLES) {
                if (b[0].equals(p(r, "countryCode").replace("+", ""))) {
                    byCategory.computeIfAbsent(b[1], k -> new ArrayList<>())
                            .add(Map.of("pricePlanCode", b[2], "amount", b[3], "amountUsd", b[4], "text", b[5]));
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            byCategory.forEach((category, options) -> list.add(Map.of("category", category, "option", options)));
            return Envelope.ok(list);
        });
        // a bundle for the recipient's phone, paid from a linked account the holder approves on the phone (pin-free methods),
        // in the account's currency
        user.put("/wallet/airtimeBundlesSubmit", (r, me) -> {
            Linked from = card(me, p(r, "openPaymentId"), p(r, "selfMobileNumber"));
            String[] type = cardType("id", p(r, "openPaymentId"));
            if (from == null || !"1".equals(type[6])) {
                return Envelope.error(Envelope.BAD_REQUEST, "Pay bundles from a linked account approved on the phone");
            }
            String recipient = p(r, "recipientMobileNumber").replaceFirst("^0", "");
            for (String[] b : BUNDLES) {
                if (b[0].equals(from.countryCode) && b[2].equals(p(r, "pricePlanCode"))) {
                    BigDecimal price = new BigDecimal("USD".equals(type[3]) ? b[4] : b[3]);
                    if (balance(from.countryCode, from.mobile).compareTo(price) < 0) {
                        return Envelope.error(1022, "Insufficient balance");
                    }
                    deposit(from.countryCode, from.mobile, price.negate().toPlainString());
                    bundles.computeIfAbsent(from.countryCode + ":" + recipient, k -> new ArrayList<>()).add(b[5]);
                    record(me.userId, null, b[5] + " " + recipient, null, price, 0, 3);
                    return Envelope.ok(null);
                }
            }
            return Envelope.error(1001, "No such bundle");
        });
        user.put("/wallet/rechargeList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] a : AIRTIME) {
                if ("1".equals(p(r, "tabId")) && a[0].equals(p(r, "countryCode").replace("+", ""))) {
                    list.add(Map.of("rechargeId", a[1], "name", a[2], "amount", a[2]));
                }
            }
            return Envelope.ok(list);
        });
        // airtime bought from a linked account for a phone of that account's country
        user.put("/wallet/rechargeSubmit", (r, me) -> {
            Linked from = card(me, p(r, "openPaymentId"), p(r, "mobile"));
            String phone = p(r, "rechargeAccount").replaceFirst("^0", "");
            if (!phone.matches("\\d{4,15}")) {
                return Envelope.error(1001, "Enter a phone number");
            }
            Object refused = debit(r, me);
            if (refused != null) {
                return refused;
            }
            airtime.merge(from.countryCode + ":" + phone, new BigDecimal(p(r, "money")), BigDecimal::add);
            record(me.userId, null, "Airtime " + phone, null, new BigDecimal(p(r, "money")), 0, 3);
            return Envelope.ok(null);
        });
        // a receive code for an amount, paid into one of the caller's linked accounts
        user.put("/wallet/refreshMoneyCode", (r, me) -> {
            String money = p(r, "money");
            boolean mine = wallet(me.userId).cards.stream().anyMatch(c -> c.mobile.equals(p(r, "mobile")) && c.openPaymentId.equals(p(r, "openPaymentId")));
            if (!mine || !money.matches("\\d+(\\.\\d+)?") || new BigDecimal(money).signum() <= 0) {
                return Envelope.error(1001, mine ? "Enter an amount" : "No such linked account");
            }
            String code = "MC" + IDS.incrementAndGet();
            moneyCodes.put(code, new String[]{me.userId, money, p(r, "mobile"), p(r, "openPaymentId")});
            return Envelope.ok(Map.of("qrCode", code));
        });
        user.put("/wallet/transactionHistory", Wallets::monthHistory);
        user.put("/wallet/deleteTransactionHistory", (r, me) ->
                history.getOrDefault(me.userId, new ArrayList<>()).removeIf(e -> e.get("orderId").equals(p(r, "orderId")))
                        ? Envelope.ok(null) : Envelope.error(1001, "No such transaction"));
        user.put("/wallet/verifyPassword", (r, me) -> {
            String pin = wallet(me.userId).pin;
            return pin != null && pin.equals(Envelope.decrypt(p(r, "passwd"))) ? Envelope.ok(null) : Envelope.error(1, "Incorrect PIN");
        });
        user.put("/wallet/changePassword", (r, me) -> {
            Wallet w = wallet(me.userId);
            String newPin = Envelope.decrypt(p(r, "newPasswd"));
            if (w.pin == null || !w.pin.equals(Envelope.decrypt(p(r, "oldPasswd")))) {
                return Envelope.error(1, "Incorrect PIN");
            }
            if (newPin == null || !newPin.matches("\\d{4}")) {
                return Envelope.error(Envelope.BAD_REQUEST, "PIN is not 4 digits sealed with the stand-in's key");
            }
            w.pin = newPin;
            return Envelope.ok(null);
        });
        // a new security phone, with the codes sent to the current one (none for a wallet without one) and to the new one
        user.put("/wallet/changeMobile", (r, me) -> {
            String[] current = securityPhone(me);
            boolean oldChecked = current[1] == null ? p(r, "oldMobile").isEmpty()
                    : p(r, "oldCountryCode").replace("+", "").equals(current[0].replace("+", "")) && p(r, "oldMobile").replaceFirst("^0", "").equals(current[1])
                    && Store.checkCode(p(r, "oldCountryCode") + ":" + p(r, "oldMobile"), p(r, "oldVerifyCode"), true);
            if (!oldChecked || !Store.checkCode(p(r, "newCountryCode") + ":" + p(r, "newMobile"), p(r, "newVerifyCode"), true)) {
                return Envelope.error(1010, "The verification code is wrong or has expired");
            }
            Wallet w = wallet(me.userId);
            w.securityMobileCode = p(r, "newCountryCode").replace("+", "");
            w.securityMobile = p(r, "newMobile").replaceFirst("^0", "");
            return Envelope.ok(null);
        });
        // fingerprint payments: the phone's token for them, set by the holder of the wallet PIN
        user.put("/wallet/settingFingerprint", (r, me) -> {
            Wallet w = wallet(me.userId);
            if (w.pin == null || !w.pin.equals(Envelope.decrypt(p(r, "passwd")))) {
                return Envelope.error(22001, "Incorrect PIN");
            }
            if (p(r, "fingerprint").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No fingerprint token");
            }
            w.fingerprint = p(r, "fingerprint");
            return Envelope.ok(null);
        });
        user.put("/wallet/clearAllPaymentMethod", (r, me) -> {
            Wallet w = wallet(me.userId);
            w.cards.clear();
            w.pin = null;
            // the pay wallet's linked cards and PIN too (its settings' Forgot offers this without a security phone)
            me.payCards.clear();
            me.payPin = null;
            me.walletStatus = 0;
            return Envelope.ok(null);
        });
    }

    /** Sends money from a linked account to the chat partner's account of the same method (toId, toMobile). */
    private static Object chatTransfer(Request r, Account me) {
        Account friend = Store.account(p(r, "toId"));
        Linked to = friend == null ? null : card(friend, p(r, "openPaymentId"), p(r, "toMobile"));
        if (to == null) {
            return Envelope.error(1001, "The receiver has not linked this payment method");
        }
        Object refused = debit(r, me);
        if (refused != null) {
            return refused;
        }
        BigDecimal amount = new BigDecimal(p(r, "money"));
        deposit(to.countryCode, to.mobile, amount.toPlainString());
        recordTransfer(me, friend, amount);
        String[] type = cardType("id", p(r, "openPaymentId"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("payOrderId", history.get(me.userId).get(history.get(me.userId).size() - 1).get("orderId"));
        result.put("payState", 1);
        result.put("payMethod", type[2]);
        result.put("currencyName", type[3]);
        result.put("currencyType", Integer.parseInt(type[0]));
        result.put("currencyColor", "#15af9f");
        result.put("money", amount.setScale(2).toPlainString());
        return Envelope.ok(result);
    }

    /** The user's transactions of the month starting at lastUpdateTime (seconds), of one type (0 all), 0-based pages of pageNumber. */
    /**
     * The wallet settings' transaction history page (AppConfig.groupIconUrl, a web page on the API host): the lines of the user of
     * its cookies (u, t, which the app sets), by month, latest first; null for other requests.
     */
    static Object historyPage(Request r) {
        if (r.port != 8072 || !"/wallet/transactionhistory".equals(r.path)) {
            return null;
        }
        Map<String, String> cookies = new HashMap<>();
        for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
            if (part.indexOf('=') > 0) {
                cookies.put(part.substring(0, part.indexOf('=')).trim(), part.substring(part.indexOf('=') + 1).trim());
            }
        }
        Store.Session session = Store.sessions.get(cookies.getOrDefault("t", ""));
        StringBuilder page = new StringBuilder("<html><body><h1>Transaction history</h1>");
        if (session == null || !session.userId.equals(cookies.get("u"))) {
            page.append("<p>Please open this page from the app again</p>");
        } else {
            java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH);
            String shown = "";
            List<Map<String, Object>> lines = new ArrayList<>(history.getOrDefault(session.userId, List.of()));
            java.util.Collections.reverse(lines);
            for (Map<String, Object> e : lines) {
                String m = month.format(new java.util.Date((Long) e.get("time") * 1000));
                page.append(m.equals(shown) ? "" : "<h2>" + m + "</h2>").append("<p>").append(e.get("name"))
                        .append((Integer) e.get("status") == 0 ? " - " : " + ").append(e.get("money")).append("</p>");
                shown = m;
            }
            page.append(lines.isEmpty() ? "<p>No transactions yet</p>" : "");
        }
        return StandInServers.Response.bytes("text/html; charset=utf-8",
                page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Object monthHistory(Request r, Account me) {
        long start = Long.parseLong(p(r, "lastUpdateTime"));
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(start * 1000);
        end.add(java.util.Calendar.MONTH, 1);
        int type = p(r, "type").isEmpty() ? 0 : Integer.parseInt(p(r, "type"));
        BigDecimal out = BigDecimal.ZERO.setScale(2);
        BigDecimal in = BigDecimal.ZERO.setScale(2);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> e : history.getOrDefault(me.userId, List.of())) {
            long time = (Long) e.get("time");
            if (time < start || time >= end.getTimeInMillis() / 1000 || (type != 0 && (Integer) e.get("type") != type)) {
                continue;
            }
            BigDecimal money = new BigDecimal((String) e.get("money"));
            if ((Integer) e.get("status") == 0) {
                out = out.add(money);
            } else {
                in = in.add(money);
            }
            lines.add(0, e);
        }
        int size = Integer.parseInt(p(r, "pageNumber"));
        int from = Math.min(lines.size(), Integer.parseInt(p(r, "page")) * size);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("outfolow", out.toPlainString());
        model.put("income", in.toPlainString());
        model.put("historys", new ArrayList<>(lines.subList(from, Math.min(lines.size(), from + size))));
        return Envelope.ok(model);
    }

    private static List<Map<String, Object>> cardTypes() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] t : CARD_TYPES) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("openPaymentId", t[0]);
            c.put("bankCardType", Integer.parseInt(t[1]));
            c.put("bankCardName", t[2]);
            c.put("nickName", t[2] + " " + t[3]);
            c.put("currencyName", t[3]);
            c.put("currencyType", Integer.parseInt(t[0]));
            c.put("currencyColor", "#15af9f");
            c.put("countryCode", Integer.parseInt(t[4]));
            c.put("countryShortName", t[5]);
            c.put("bankCardStatus", 1);
            c.put("display", 1);
            c.put("isActivate", 1);
            c.put("defaultCurrency", "ZWL".equals(t[3]) ? 1 : 0);
            c.put("pinFreePay", Integer.parseInt(t[6]));
            c.put("bankCardSort", t[0]);
            list.add(c);
        }
        return list;
    }

    static String[] cardType(String field, String value) {
        for (String[] t : CARD_TYPES) {
            if (t["id".equals(field) ? 0 : 1].equals(value)) {
                return t;
            }
        }
        return null;
    }

    /** The countries (ISO ids) whose mobile money a wallet can link, in order. */
    static List<String> linkCountries() {
        List<String> list = new ArrayList<>();
        for (String[] t : CARD_TYPES) {
            if (!list.contains(t[5])) {
                list.add(t[5]);
            }
        }
        return list;
    }

    /** The countries (ISO ids) that have billers, in order. */
    static List<String> billerCountries() {
        List<String> list = new ArrayList<>();
        for (String[] b : BILLERS) {
            if (!list.contains(b[0])) {
                list.add(b[0]);
            }
        }
        return list;
    }

    /** The billers of the asked country, else of the user's own. */
    private static Object services(Request r, Account me) {
        String countryId = p(r, "countryId").isEmpty() ? me.countryId : p(r, "countryId");
        Map<String, Object> country = Store.country(countryId, null);
        if (country == null) {
            country = Store.country("ZW", null);
        }
        List<Map<String, Object>> services = new ArrayList<>();
        for (String[] b : BILLERS) {
            if (b[0].equals(country.get("countryId"))) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("serviceId", b[1]);
                s.put("name", b[2]);
                s.put("type", Integer.parseInt(b[3]));
                s.put("check", 0);
                s.put("countryCode", country.get("countryCode"));
                services.add(s);
            }
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("countryId", country.get("countryId"));
        model.put("country", country.get("countryName"));
        model.put("countryCode", country.get("countryCode"));
        model.put("services", services);
        return Envelope.ok(model);
    }

    private static List<Map<String, Object>> linked(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Linked l : wallet(me.userId).cards) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("openPaymentId", l.openPaymentId);
            c.put("bingId", l.bingId);
            c.put("mobile", l.mobile);
            c.put("bindCardId", l.bindCardId);
            c.put("money", balance(l.countryCode, l.mobile).toPlainString());
            c.put("updateTime", l.updateTime);
            list.add(c);
        }
        return list;
    }

    /** A code by SMS to the mobile-money number being linked (type 4). */
    private static Object sendLinkCode(Request r, Account me) {
        String cc = p(r, "countryCode");
        String mobile = p(r, "mobile");
        if (cc.isEmpty() || !mobile.matches("\\d{4,15}")) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter a valid mobile number and country code");
        }
        Store.issueCode(cc + ":" + mobile, p(r, "type"), mobile);
        return Envelope.ok(null);
    }

    /** Links the mobile-money number (its code checked); the first link sets the wallet PIN, later ones need it. */
    private static Object link(Request r, Account me) {
        String cc = p(r, "countryCode");
        String mobile = p(r, "mobile");
        String[] type = cardType("type", p(r, "bankCardType"));
        if (type == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "Unknown payment method " + p(r, "bankCardType"));
        }
        if (!Store.checkCode(cc + ":" + mobile, p(r, "verify"), true)) {
            return Envelope.error(1010, "The verification code is wrong or has expired");
        }
        String pin = Envelope.decrypt(p(r, "passwd"));
        if (pin == null || !pin.matches("\\d{4}")) {
            return Envelope.error(Envelope.BAD_REQUEST, "PIN is not 4 digits sealed with the stand-in's key");
        }
        Wallet w = wallet(me.userId);
        if (w.pin != null && !w.pin.equals(pin)) {
            return Envelope.error(22001, "Incorrect PIN");
        }
        for (Linked l : w.cards) {
            if (l.mobile.equals(mobile) && l.countryCode.equals(cc) && l.openPaymentId.equals(type[0])) {
                return Envelope.error(1020, "This account is already linked");
            }
        }
        w.pin = pin;
        addCard(w, type[0], cc, mobile);
        me.walletStatus = 1;
        return Envelope.ok(null);
    }

    /** Links the card the gateway took under this token to the wallet, with the wallet PIN (set now on a first link). */
    private static Object linkMastercard(Request r, Account me) {
        Map<String, Object> card = null;
        for (Map<String, Object> c : me.payCards) {
            card = p(r, "cardToken").equals(c.get("cardToken")) ? c : card;
        }
        String pin = Envelope.decrypt(p(r, "passwd"));
        Wallet w = wallet(me.userId);
        if (card == null || pin == null || !pin.matches("\\d{4}")) {
            return Envelope.error(Envelope.BAD_REQUEST, card == null ? "No card was linked on the gateway's page" : "PIN is not 4 digits");
        }
        if (w.pin != null && !w.pin.equals(pin)) {
            return Envelope.error(22001, "Incorrect PIN");
        }
        w.pin = pin;
        String[] type = cardType("id", "5");
        addCard(w, type[0], type[4], (String) card.get("cardNumber"));
        me.walletStatus = 1;
        return Envelope.ok(null);
    }

    /** The registered name of the mobile-money number, in the country of the payer's linked account. */
    private static Object findMobile(Request r, Account me) {
        Linked from = card(me, p(r, "openPaymentId"), null);
        Account holder = Store.byMobile(from != null ? from.countryCode : me.mobileCode, p(r, "mobile").replaceFirst("^0", ""));
        return holder == null ? Envelope.error(1001, "No mobile-money account uses this number")
                : Envelope.ok(Map.of("name", holder.nickname));
    }

    /** Sends money from the payer's linked account to a mobile-money number of the same country. */
    private static Object payToMobile(Request r, Account me) {
        Linked from = card(me, p(r, "openPaymentId"), p(r, "mobile"));
        Object refused = debit(r, me);
        if (refused != null) {
            return refused;
        }
        deposit(from.countryCode, p(r, "toMobile").replaceFirst("^0", ""), new BigDecimal(p(r, "money")).toPlainString());
        Account holder = Store.byMobile(from.countryCode, p(r, "toMobile").replaceFirst("^0", ""));
        if (holder != null) {
            recordTransfer(me, holder, new BigDecimal(p(r, "money")));
        } else {
            record(me.userId, null, p(r, "toMobile"), null, new BigDecimal(p(r, "money")), 0, 1);
        }
        return Envelope.ok(null);
    }

    /** Pays a biller's customer account from a linked account. */
    private static Object payBill(Request r, Account me) {
        if (!billerCustomers.containsKey(p(r, "serviceId") + ":" + p(r, "account"))) {
            return Envelope.error(1001, "No such account at this biller");
        }
        Object refused = debit(r, me);
        if (refused != null) {
            return refused;
        }
        billPayments.computeIfAbsent(p(r, "serviceId"), k -> new ArrayList<>()).add(p(r, "account") + " " + new BigDecimal(p(r, "money")).toPlainString());
        for (String[] b : BILLERS) {
            if (b[1].equals(p(r, "serviceId"))) {
                record(me.userId, null, b[2], null, new BigDecimal(p(r, "money")), 0, 3);
            }
        }
        return Envelope.ok(null);
    }

    /** Pays a school (category 20) or church (19) for a member (student or congregant) from a linked account; the PIN comes as typed. */
    private static Object payAgent(Request r, Account me, int category) {
        String key = category + ":" + p(r, "agentCode");
        if (!agents.containsKey(key) || !key.equals(p(r, "uniqueCode"))) {
            return Envelope.error(1001, "No school or church uses this code");
        }
        if (p(r, "memberCode").length() < 2) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter the reference number");
        }
        String pin = wallet(me.userId).pin;
        Object refused = debit(r, me, pin != null && pin.equals(p(r, "password")) ? null : Envelope.error(22001, "Incorrect PIN"));
        if (refused != null) {
            return refused;
        }
        String money = new BigDecimal(p(r, "money")).toPlainString();
        agentPayments.computeIfAbsent(key, k -> new ArrayList<>())
                .add(p(r, "memberCode") + " " + money + (category == 19 ? " " + p(r, "churchPaymentType") : ""));
        record(me.userId, null, agents.get(key), null, new BigDecimal(money), 0, 3);
        return Envelope.ok(null);
    }

    /** Null when the PIN is right and the amount was taken from the linked account (openPaymentId, mobile); else the refusal. */
    private static Object debit(Request r, Account me) {
        return debit(r, me, checkPin(r, me));
    }

    /** As debit, with the PIN check's refusal (null: the PIN was right). */
    private static Object debit(Request r, Account me, Object pinRefused) {
        Linked from = card(me, p(r, "openPaymentId"), p(r, "mobile"));
        if (from == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "This account is not linked to your wallet");
        }
        Object refused = pinRefused;
        if (refused != null) {
            return refused;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p(r, "money"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter an amount");
        }
        if (amount.signum() <= 0) {
            return Envelope.error(1022, "Insufficient balance");
        }
        // what the balance lacks an overdraft lends, up to OVERDRAFT, where the payment can take one (it sends "loan"):
        // first offered (22002, loanMoney), then lent when the user accepted its terms (loan 1 and that loanMoney)
        BigDecimal lacking = amount.subtract(balance(from.countryCode, from.mobile));
        if (lacking.signum() > 0 && (!r.params.containsKey("loan") || lacking.compareTo(OVERDRAFT) > 0)) {
            return Envelope.error(1022, "Insufficient balance");
        }
        if (lacking.signum() > 0 && !("1".equals(p(r, "loan")) && lacking.compareTo(new BigDecimal("0" + p(r, "loanMoney"))) <= 0)) {
            Map<String, Object> offer = Envelope.error(22002, "Your balance is not enough: take an overdraft?");
            offer.put("data", Map.of("loanMoney", lacking.setScale(2).toPlainString()));
            return offer;
        }
        deposit(from.countryCode, from.mobile, amount.negate().toPlainString());
        from.updateTime = String.valueOf(System.currentTimeMillis() / 1000);
        return null;
    }

    /** Null when the request carries the wallet PIN (type 2, sealed) or pays from a method the holder approves on the phone (type 0); else the refusal (22001: wrong PIN). */
    private static Object checkPin(Request r, Account me) {
        String[] method = cardType("id", p(r, "openPaymentId"));
        if ("0".equals(p(r, "type")) && method != null && "1".equals(method[6])) {
            return null;
        }
        String finger = wallet(me.userId).fingerprint;
        if ("1".equals(p(r, "type")) && finger != null && finger.equals(p(r, "passwd"))) {
            return null;
        }
        if (!"2".equals(p(r, "type"))) {
            return Envelope.error(Envelope.BAD_REQUEST, "Fingerprint payment is not set up");
        }
        String pin = Envelope.decrypt(p(r, "passwd"));
        String pinOfWallet = wallet(me.userId).pin;
        return pinOfWallet != null && pinOfWallet.equals(pin) ? null : Envelope.error(22001, "Incorrect PIN");
    }

    /** The user's linked account of this payment method (and mobile, when given). */
    static Linked card(Account me, String openPaymentId, String mobile) {
        for (Linked l : wallet(me.userId).cards) {
            if (l.openPaymentId.equals(openPaymentId) && (mobile == null || l.mobile.equals(mobile))) {
                return l;
            }
        }
        return null;
    }

    static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }
}
