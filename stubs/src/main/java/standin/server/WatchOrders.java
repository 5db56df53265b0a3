// Stand-in for the app's watch service (AppConfig.buildFlavor, port 18190): premium packages and their orders. A
// premium album's packages (what the operators' console holds), the ways the caller can pay (their wallet balances),
// the rate between two currencies (the Store's), and orders: placing one places a pay order with the pay gateway
// (the cashier then verifies and submits it); an order counts as paid only once the gateway says its pay order was
// paid by the buyer, and then the album is the buyer's until the package's days run out.
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;

public final class WatchOrders {

    /** A package of a premium album: so many days for a price. */
    static final class Package {
        String id;
        String albumId;
        String title;
        String price;
        String currency;
        int days;
    }

    /** An order of a package: who placed it, the pay gateway's payNo, when placed, when paid (0: not yet). */
    static final class Order {
        String userId;
        Package pack;
        String payNo;
        long time = System.currentTimeMillis();
        long paidAt;
    }

    static final Map<String, Package> packages = new LinkedHashMap<>();
    static final List<Order> orders = new ArrayList<>();

    private WatchOrders() {
    }

    /** Offers a package of this premium album (as the operators' console does); returns its id. */
    public static synchronized String addPackage(String albumId, String title, String price, String currency, int days) {
        Package p = new Package();
        p.id = String.valueOf(20_000 + packages.size() + 1);
        p.albumId = albumId;
        p.title = title;
        p.price = price;
        p.currency = currency;
        p.days = days;
        packages.put(p.id, p);
        return p.id;
    }

    /** The album ids of this user's orders, placed or paid. */
    public static synchronized List<String> orderedAlbums(String userId) {
        List<String> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId.equals(userId)) {
                list.add(o.pack.albumId);
            }
        }
        return list;
    }

    /** This user orders this package: its pay order waits at the pay gateway, unpaid; gives the pay order's number. */
    public static synchronized String buy(String userId, String packageId) {
        Order o = new Order();
        o.userId = userId;
        o.pack = packages.get(packageId);
        o.payNo = Store.placePayOrder(merchant(), o.pack.currency, o.pack.price, o.pack.title);
        orders.add(o);
        return o.payNo;
    }

    /** The albums this user holds a paid package of. */
    public static synchronized List<String> paidAlbums(String userId) {
        List<String> list = new ArrayList<>();
        for (Order o : paidOrders(userId)) {
            list.add(o.pack.albumId);
        }
        return list;
    }

    static void register(Map<String, Routes.Handler> watch) {
        watch.put("/watch/v1.0/payPackage/listPayPackage", (r, me) -> {
            Watches.Album a = Watches.albums.get(Watches.p(r, "albumId"));
            if (a == null || !a.premium) {
                return Envelope.error(1001, "This album has no packages");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Package p : packages.values()) {
                if (p.albumId.equals(a.id)) {
                    Map<String, Object> m = Watches.map("id", p.id);
                    m.put("title", p.title);
                    m.put("price", p.price);
                    m.put("currency", p.currency);
                    m.put("day", p.days);
                    list.add(m);
                }
            }
            return Envelope.ok(list);
        });
        // the caller's wallet balances, each a way to pay (payType 1: from the balance, with the payment PIN)
        watch.put("/watch/v1.0/order/queryPayTypes/v2", (r, me) -> {
            List<Map<String, Object>> ways = new ArrayList<>();
            Store.payBalances(me).forEach((currency, balance) -> {
                Map<String, Object> way = Watches.map("cardId", me.userId + currency);
                way.put("currency", currency);
                way.put("balanceWithdrawal", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                way.put("payType", "1");
                way.put("balanceSource", "0");
                ways.add(way);
            });
            return Envelope.ok(ways);
        });
        // amount of the target currency -> what it costs in the source currency
        watch.put("/watch/v1.0/order/queryRate", (r, me) -> {
            BigDecimal rate = Store.payRate(Watches.p(r, "targetCurrency"), Watches.p(r, "sourceCurrency"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(Watches.p(r, "amount"));
            } catch (NumberFormatException e) {
                return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
            }
            if (rate == null) {
                return Envelope.error(1001, "No rate for this currency");
            }
            Map<String, Object> x = Watches.map("sourceAmount", amount.toPlainString());
            x.put("targetAmount", amount.multiply(rate).setScale(2, RoundingMode.UP).toPlainString());
            return Envelope.ok(x);
        });
        // the package is sold through the pay gateway: the reply is the pay order's payNo the cashier verifies
        watch.put("/watch/v1.0/order/placeOrder", (r, me) -> {
            Package p = packages.get(Watches.p(r, "packageId"));
            if (p == null || !p.albumId.equals(Watches.p(r, "albumId"))) {
                return Envelope.error(1001, "No such package");
            }
            Order o = new Order();
            o.userId = me.userId;
            o.pack = p;
            o.payNo = Store.placePayOrder(merchant(), p.currency, p.price, Watches.albums.get(p.albumId).title + " - " + p.title);
            synchronized (WatchOrders.class) {
                orders.add(o);
            }
            return Envelope.ok(o.payNo);
        });
        // the caller's paid orders, latest first
        watch.put("/watch/v1.0/order/listOrder", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : paidOrders(me.userId)) {
                Watches.Album a = Watches.albums.get(o.pack.albumId);
                Map<String, Object> m = Watches.map("albumId", a.id);
                m.put("title", a.title);
                m.put("cover", a.cover);
                // times in seconds since 1970, as the app reads them
                m.put("createTime", String.valueOf(o.paidAt / 1000));
                m.put("expireTime", String.valueOf((o.paidAt + o.pack.days * 86_400_000L) / 1000));
                m.put("price", o.pack.price);
                m.put("currency", o.pack.currency);
                m.put("day", o.pack.days);
                m.put("payCondition", 1);
                m.put("subState", o.paidAt + o.pack.days * 86_400_000L > System.currentTimeMillis() ? 1 : 2);
                list.add(0, m);
            }
            Map<String, Object> page = Watches.slice(list, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size")));
            page.put("count", list.size());
            page.put("hasMoreData", page.get("hasNextPage"));
            return Envelope.ok(page);
        });
    }

    /** This user's orders the gateway says they paid; each paid album is theirs (Watches.paid) from then on. */
    static synchronized List<Order> paidOrders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId.equals(userId) && o.paidAt == 0 && userId.equals(Store.payOrderPaidBy(o.payNo))) {
                o.paidAt = System.currentTimeMillis();
                Watches.paid.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(o.pack.albumId);
            }
            if (o.userId.equals(userId) && o.paidAt != 0) {
                list.add(o);
            }
        }
        return list;
    }

    /** The pay merchant account watch premium sells through (made on first use). */
    private static synchronized String merchant() {
        for (Map.Entry<String, Object[]> m : Store.payMerchants.entrySet()) {
            if ("Watch premium".equals(m.getValue()[2])) {
                return m.getKey();
            }
        }
        Account a = Store.newAccount("3");
        a.nickname = "Watch premium";
        Store.makePayMerchant(a.userId, 1, 2, "Watch premium");
        return a.userId;
    }
}
