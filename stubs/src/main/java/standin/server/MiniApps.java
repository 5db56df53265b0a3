// Stand-in for the mini-apps Discover opens (third-party web apps on https://explore.chat-app.example:12110/miniapp/)
// and the main API host's routes their pages reach through the app's web bridge. A mini-app's server keeps the
// orders it placed for a user (paid with the wallet PIN from a linked mobile-money account: through
// /v2/wallet/verifyOrderPassword, or /wallet/mastercardPayment with the account picked) and the subscriptions users
// bought (/goodsorder/getOrderList). Its pages are plain pages whose script calls the bridge (FendanoCall) as the app
// expects: checkout (walletServicePay) and pay (openPay) ask the wallet to pay the user's open order; account asks for
// the user's open-platform identity (/oauth/getUserInfo) and signs the user in with it; wallet asks for the
// user's default way to pay (getCardData); link invites the user to link the payment method it takes; plan opens the user's
// subscription; shop is a merchant's checkout of its web order (Wallets.webOrder), paid through openPay in the wallet's
// transfer screen. The user of a page is the session in its cookies (u, t).
package standin.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.StandInServers.Request;
import standin.server.StandInServers.Response;
import standin.server.Store.Account;

public final class MiniApps {

    private static final int EXPLORE_PORT = 12110;
    private static final String SITE = "https://explore.chat-app.example:12110/miniapp/";
    private static final AtomicLong IDS = new AtomicLong(7000);

    /** Orders mini-apps placed, by orderId: appId, userId, goods, money, mobile, status (0 open, 1 paid), certification. */
    private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    /** Subscriptions bought (the app's GameOrderModel names, with userId). */
    private static final List<Map<String, String>> subscriptions = new ArrayList<>();
    /** Users signed in to a mini-app with their open-platform identity: "appId:openid". */
    private static final List<String> signedIn = new ArrayList<>();

    private MiniApps() {
    }

    /** The address of a mini-app's page (checkout, pay, wallet, link, account, plan). */
    public static String page(String appId, String page) {
        return SITE + appId + "/" + page;
    }

    /** An order the mini-app placed for this user, to be paid from the linked account with this number; its id. */
    public static synchronized String order(String userId, String appId, String goods, String money, String mobile) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderId", "MA" + IDS.incrementAndGet());
        o.put("appId", appId);
        o.put("userId", userId);
        o.put("goods", goods);
        o.put("money", money);
        o.put("mobile", mobile);
        o.put("openPaymentId", "2");
        o.put("status", "0");
        orders.put(o.get("orderId"), o);
        return o.get("orderId");
    }

    /** An order's state: status "1" once paid, with the wallet's certification. */
    public static synchronized Map<String, String> order(String orderId) {
        return new LinkedHashMap<>(orders.get(orderId));
    }

    /** A subscription the user bought in the mini-app (what paying for it leaves); its order id. */
    public static synchronized String subscribe(String userId, String appId, String goodsName, String totalFee) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("id", "SO" + IDS.incrementAndGet());
        s.put("userId", userId);
        s.put("appId", appId);
        s.put("goodsId", "G-" + goodsName.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        s.put("goodsPriceId", "P" + IDS.incrementAndGet());
        s.put("goodsName", goodsName);
        s.put("feeType", "USD");
        s.put("totalFee", totalFee);
        s.put("startTime", String.valueOf(System.currentTimeMillis() / 1000));
        s.put("expireTime", String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600));
        subscriptions.add(s);
        Store.subscribe(userId, appId);
        return s.get("id");
    }

    /** The identities users signed in to mini-apps with ("appId:openid"). */
    public static synchronized List<String> signedIn() {
        return new ArrayList<>(signedIn);
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/v2/wallet/verifyOrderPassword", (r, me) -> payOrder(r, me, null));
        // openPay's card payment: the order's fields with the card picked (bingId, cardNumber) and the PIN
        user.put("/wallet/mastercardPayment", (r, me) -> {
            for (Wallets.Linked l : Wallets.wallet(me.userId).cards) {
                if (l.bingId.equals(Wallets.p(r, "bingId")) && l.mobile.equals(Wallets.p(r, "cardNumber"))) {
                    return payOrder(r, me, l);
                }
            }
            return Envelope.error(Envelope.BAD_REQUEST, "This card is not linked to your wallet");
        });
        user.put("/oauth/getUserInfo", (r, me) -> {
            if (Discovery.miniApp(Wallets.p(r, "appId")) == null) {
                return Envelope.error(1030, "This mini-app is not registered");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("openid", Store.openId(me.userId, Wallets.p(r, "appId")));
            info.put("access_token", Store.grantToken(new Store.Grant(me.userId, Wallets.p(r, "appId"), "user_info")));
            info.put("expireIn", "7200");
            return Envelope.ok(info);
        });
        user.put("/goodsorder/getOrderList", (r, me) -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> s : subscriptions) {
                if (s.get("userId").equals(me.userId) && s.get("appId").equals(Wallets.p(r, "appid"))) {
                    list.add(s);
                }
            }
            return Envelope.ok(list);
        });
    }

    /** Pays the user's order with the wallet PIN (type 2, sealed) from this linked account (null: the one of the order's number). */
    private static Object payOrder(Request r, Account me, Wallets.Linked card) {
        Map<String, String> o = orders.get(Wallets.p(r, "orderId"));
        if (o == null || !o.get("userId").equals(me.userId)) {
            return Envelope.error(1001, "No such order");
        }
        if (!"0".equals(o.get("status"))) {
            return Envelope.error(1020, "This order is paid already");
        }
        Wallets.Wallet w = Wallets.wallet(me.userId);
        if (!"2".equals(Wallets.p(r, "type"))) {
            return Envelope.error(Envelope.BAD_REQUEST, "Fingerprint payment is not set up");
        }
        if (w.pin == null || !w.pin.equals(Envelope.decrypt(Wallets.p(r, "passwd")))) {
            return Envelope.error(22001, "Incorrect PIN");
        }
        Wallets.Linked from = card != null || w.cards.isEmpty() ? card : w.cards.get(0);
        for (Wallets.Linked l : card != null ? List.<Wallets.Linked>of() : w.cards) {
            from = l.mobile.equals(o.get("mobile")) ? l : from;
        }
        if (from == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "Link a mobile-money account first");
        }
        BigDecimal money = new BigDecimal(o.get("money"));
        if (Wallets.balance(from.countryCode, from.mobile).compareTo(money) < 0) {
            return Envelope.error(1022, "Insufficient balance");
        }
        Wallets.deposit(from.countryCode, from.mobile, money.negate().toPlainString());
        o.put("status", "1");
        o.put("certification", "C" + IDS.incrementAndGet());
        return Envelope.ok(Map.of("certification", o.get("certification")));
    }

    /** A mini-app's page; null where the request is for none. */
    static Object page(Request r) {
        if (r.port != EXPLORE_PORT || !r.path.startsWith("/miniapp/")) {
            return null;
        }
        String[] parts = r.path.substring("/miniapp/".length()).split("/");
        Account me = user(r);
        if (parts.length != 2 || me == null) {
            return html("<h1>Please open this page from the app</h1>", "");
        }
        String appId = parts[0];
        switch (parts[1]) {
            case "checkout":
                for (Map<String, String> o : orders.values()) {
                    if (o.get("appId").equals(appId) && o.get("userId").equals(me.userId) && "0".equals(o.get("status"))) {
                        String pay = StandInServers.GSON.toJson(Map.of("orderId", o.get("orderId"), "money", o.get("money"), "mobile", o.get("mobile")));
                        return html("<h1>" + o.get("goods") + "</h1><p>" + o.get("money") + "</p>",
                                "function returnWalletServicePay(r) { window.paid = JSON.parse(r); }\n"
                                        + "FendanoCall.walletServicePay(" + StandInServers.GSON.toJson(pay) + ");");
                    }
                }
                return html("<h1>Nothing to pay</h1>", "");
            case "pay":
                for (Map<String, String> o : orders.values()) {
                    if (o.get("appId").equals(appId) && o.get("userId").equals(me.userId) && "0".equals(o.get("status"))) {
                        String pay = StandInServers.GSON.toJson(Map.of("orderId", o.get("orderId"), "totalFee", o.get("money"),
                                "feeType", "USD", "merchName", o.get("goods"), "openPaymentId", o.get("openPaymentId")));
                        return html("<h1>" + o.get("goods") + "</h1><p>" + o.get("money") + "</p>",
                                "function returnPayRsp(orderId) { location.href = 'paid?orderId=' + orderId; }\n"
                                        + "FendanoCall.openPay(" + StandInServers.GSON.toJson(pay) + ");");
                    }
                }
                return html("<h1>Nothing to pay</h1>", "");
            case "shop": {
                // a merchant's web checkout of its order (Wallets.webOrder), paid in the wallet's own screen (openPay, method 1)
                String orderId = r.params.getOrDefault("orderId", "");
                String[] o = Wallets.webOrders.get(orderId);
                if (o == null || !o[1].equals(appId)) {
                    return html("<h1>No such order</h1>", "");
                }
                if (o[3] != null) {
                    return html("<h1>Paid, thank you</h1>", "");
                }
                String pay = StandInServers.GSON.toJson(Map.of("orderId", orderId, "merchId", o[0], "appId", appId,
                        "totalFee", o[2], "feeType", "USD", "openPaymentId", "1"));
                return html("<h1>" + Wallets.merchants.get(o[0])[1] + "</h1><p>" + o[2] + "</p>",
                        "function returnPayRsp(orderId) { location.href = 'paid?orderId=' + orderId; }\n"
                                + "FendanoCall.openPay(" + StandInServers.GSON.toJson(pay) + ");");
            }
            case "paid":
                Map<String, String> paid = orders.get(r.params.getOrDefault("orderId", ""));
                String[] webPaid = Wallets.webOrders.get(r.params.getOrDefault("orderId", ""));
                return html(paid != null && "1".equals(paid.get("status")) || webPaid != null && webPaid[3] != null
                        ? "<h1>Paid, thank you</h1>" : "<h1>Not paid</h1>", "");
            case "wallet":
                return html("<h1>Pay with</h1>", "function setCardData(r) {\n"
                        + "  var way = JSON.parse(r).result;\n  location.href = 'card?cardId=' + (way ? encodeURIComponent(way.cardId) : '');\n}\n"
                        + "FendanoCall.getCardData();");
            case "card":
                return html("<h1>Paying with " + r.params.getOrDefault("cardId", "") + "</h1>", "");
            case "link":
                // the mini-app takes one payment method (EcoCash USD) and invites the user to link it
                return html("<h1>Link EcoCash USD to pay here</h1>", "FendanoCall.walletLinkCardTip('{\"openPaymentId\":\"2\"}');");
            case "account":
                return html("<h1>Signing in</h1>", "function returnUserInfo(userId, openid, token, expireIn) {\n"
                        + "  location.href = 'signin?openid=' + encodeURIComponent(openid) + '&access_token=' + encodeURIComponent(token);\n}\n"
                        + "FendanoCall.getUserInfo('" + appId + "');");
            case "signin": {
                Store.Grant g = Store.accessTokens.get(r.params.getOrDefault("access_token", ""));
                String openid = r.params.getOrDefault("openid", "");
                if (g == null || !g.appId.equals(appId) || !Store.openId(g.userId, appId).equals(openid)) {
                    return html("<h1>Sign-in failed</h1>", "");
                }
                signedIn.add(appId + ":" + openid);
                return html("<h1>Welcome, " + Store.account(g.userId).nickname + "</h1>", "");
            }
            case "plan":
                String goodsId = "";
                for (Map<String, String> s : subscriptions) {
                    goodsId = s.get("appId").equals(appId) ? s.get("goodsId") : goodsId;
                }
                return html("<h1>Your plan</h1>", "FendanoCall.openSubscription('" + appId + "', '" + goodsId + "', '"
                        + Store.openId(me.userId, appId) + "', '', '" + System.currentTimeMillis() + "');");
            default:
                return html("<h1>Not found</h1>", "");
        }
    }

    /** The signed-in user of the page's cookies (u and its session t); null for none. */
    private static Account user(Request r) {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        Store.Session session = Store.sessions.get(cookies.getOrDefault("t", ""));
        return session == null || !session.userId.equals(cookies.get("u")) ? null : Store.account(session.userId);
    }

    private static Response html(String body, String script) {
        return Response.bytes("text/html; charset=utf-8", ("<html><body>" + body
                + (script.isEmpty() ? "" : "<script>\n" + script + "\n</script>") + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
