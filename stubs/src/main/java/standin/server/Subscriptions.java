// Stand-in for the app's servers: subscriptions to open-platform apps (games) paid from the wallet (/goods*), kept per
// user. An app offers price plans (each a period of days at a price); paying a plan starts a subscription or extends the
// running one by the plan's period; cancelling ends it. State is guarded by Store's lock, as the routes are.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Subscriptions {

    private static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong IDS = new AtomicLong(7000);

    /** A price plan of an app's goods (the app's GameOrderInfo.PricePart names). */
    static final class Plan {
        String id;
        String appId;
        String goodsId;
        String goodsName;
        String name;
        BigDecimal price;
        int days;
    }

    /** A user's subscription (the app's GameOrderModel / UserOrderRelation names); times in ms. */
    public static final class Order {
        public String id;
        public String appId;
        public Plan plan;
        public BigDecimal paid;
        public long startTime;
        public long endTime;
        public boolean cancelled;
    }

    static final Map<String, Plan> plans = new LinkedHashMap<>();
    static final Map<String, List<Order>> orders = new LinkedHashMap<>();

    private Subscriptions() {
    }

    /** An app's price plan for its goods (one goods an app, named goodsName): a period of days at a price; returns the plan id. */
    public static String offer(String appId, String goodsName, String planName, String price, int days) {
        synchronized (Store.class) {
            Plan p = new Plan();
            p.id = String.valueOf(IDS.incrementAndGet());
            p.appId = appId;
            p.goodsName = goodsName;
            p.goodsId = plans.values().stream().filter(o -> o.appId.equals(appId)).map(o -> o.goodsId).findFirst()
                    .orElse(String.valueOf(IDS.incrementAndGet()));
            p.name = planName;
            p.price = new BigDecimal(price);
            p.days = days;
            plans.put(p.id, p);
            return p.id;
        }
    }

    /** A subscription to the plan starting now (what paying for it earlier leaves). */
    public static Order subscribe(String userId, String planId) {
        synchronized (Store.class) {
            return extend(userId, plans.get(planId));
        }
    }

    /** The user's subscriptions, cancelled ones included. */
    public static List<Order> orders(String userId) {
        synchronized (Store.class) {
            return new ArrayList<>(orders.getOrDefault(userId, List.of()));
        }
    }

    static void register(Map<String, Routes.Handler> user) {
        // the user's subscriptions that were not cancelled (the app asks with its own appid, 10000: all apps)
        user.put("/goodsorder/getList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : orders.getOrDefault(me.userId, List.of())) {
                if (!o.cancelled && ("10000".equals(Wallets.p(r, "appid")) || o.appId.equals(Wallets.p(r, "appid")))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", o.id);
                    m.put("appId", o.appId);
                    m.put("goodsId", o.plan.goodsId);
                    m.put("goodsName", o.plan.goodsName);
                    m.put("goodsPriceId", o.plan.id);
                    m.put("pricingStrategyName", o.plan.name);
                    m.put("startTime", String.valueOf(o.startTime));
                    m.put("endTime", o.endTime);
                    m.put("totalFee", o.paid.toPlainString());
                    m.put("feeType", "USD");
                    list.add(m);
                }
            }
            return Envelope.ok(list);
        });
        // the user's subscription to the app (by order id, else the app's latest) and the app's plans
        user.put("/goodsorder/info", (r, me) -> {
            Order o = null;
            for (Order each : orders.getOrDefault(me.userId, List.of())) {
                if (!each.cancelled && (each.id.equals(Wallets.p(r, "id")) || Wallets.p(r, "id").isEmpty() && each.appId.equals(Wallets.p(r, "appId")))) {
                    o = each;
                }
            }
            if (o == null) {
                return Envelope.error(1001, "No subscription to this app");
            }
            long now = System.currentTimeMillis();
            Map<String, Object> relation = new LinkedHashMap<>();
            relation.put("orderId", o.id);
            relation.put("appid", o.appId);
            relation.put("goodsId", o.plan.goodsId);
            relation.put("goodsName", o.plan.goodsName);
            relation.put("amount", o.paid.toPlainString());
            relation.put("status", o.endTime < now ? 5 : 1);
            relation.put("nowTime", now);
            relation.put("endTime", o.endTime);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("goodsPriceList", planList(o.appId));
            info.put("userOrderRelation", relation);
            return Envelope.ok(info);
        });
        user.put("/goodsPriceStrategy/goodsPricetrategyList", (r, me) -> Envelope.ok(planList(Wallets.p(r, "appId"))));
        // pays the plan from a linked account with the wallet PIN (payType 2); starts or extends the app's subscription
        user.put("/goods/order", (r, me) -> {
            Plan plan = plans.get(Wallets.p(r, "goodsPriceId"));
            if (plan == null || !plan.appId.equals(Wallets.p(r, "appid"))) {
                return Envelope.error(1001, "This app has no such plan");
            }
            Wallets.Linked from = Wallets.card(me, Wallets.p(r, "openPaymentId"), Wallets.p(r, "mobile"));
            if (from == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This account is not linked to your wallet");
            }
            if (!"2".equals(Wallets.p(r, "payType"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "Fingerprint and PIN-free payment are not set up");
            }
            String pin = Wallets.wallet(me.userId).pin;
            if (pin == null || !pin.equals(Envelope.decrypt(Wallets.p(r, "passwd")))) {
                return Envelope.error(22001, "Incorrect PIN");
            }
            if (Wallets.balance(from.countryCode, from.mobile).compareTo(plan.price) < 0) {
                return Envelope.error(1022, "Insufficient balance");
            }
            Wallets.deposit(from.countryCode, from.mobile, plan.price.negate().toPlainString());
            Wallets.record(me.userId, null, plan.goodsName, null, plan.price, 0, 3);
            extend(me.userId, plan);
            return Envelope.ok(null);
        });
        user.put("/goods/cancelOrder", (r, me) -> {
            for (Order o : orders.getOrDefault(me.userId, List.of())) {
                if (o.id.equals(Wallets.p(r, "orderId")) && o.appId.equals(Wallets.p(r, "appid")) && !o.cancelled) {
                    o.cancelled = true;
                    Store.subscriptions.remove(me.userId + ":" + o.appId);
                    return Envelope.ok(null);
                }
            }
            return Envelope.error(1001, "No such subscription");
        });
    }

    /** The running subscription to the plan's app gets the plan's days more; else a new one starts now. */
    private static Order extend(String userId, Plan plan) {
        long now = System.currentTimeMillis();
        Order o = null;
        for (Order each : orders.getOrDefault(userId, List.of())) {
            if (!each.cancelled && each.appId.equals(plan.appId)) {
                o = each;
            }
        }
        if (o == null || o.endTime < now) {
            o = new Order();
            o.id = String.valueOf(IDS.incrementAndGet());
            o.appId = plan.appId;
            o.startTime = now;
            o.endTime = now;
            orders.computeIfAbsent(userId, k -> new ArrayList<>()).add(o);
        }
        o.plan = plan;
        o.paid = plan.price;
        o.endTime += plan.days * DAY;
        Store.subscriptions.add(userId + ":" + plan.appId);
        return o;
    }

    private static List<Map<String, Object>> planList(String appId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Plan p : plans.values()) {
            if (p.appId.equals(appId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", p.id);
                m.put("goodsName", p.goodsName);
                m.put("price", p.price.setScale(2).toPlainString());
                m.put("pricingStrategyName", p.name);
                m.put("nowTime", System.currentTimeMillis());
                m.put("effectiveTime", p.days * DAY);
                list.add(m);
            }
        }
        return list;
    }
}
