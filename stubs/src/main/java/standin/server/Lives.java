// Stand-in for the app's servers: the live service's (/live-agora/) going live (camera, OBS or web stream, scheduled),
// stars (balance, buying through the cashier, sending, cashing out), appreciation accounts, ratings, TV channels,
// and the moments and watch routes that finish a live (thanks, replay saved as a watch video or deleted). What was
// started, paid, sent and applied for is kept here; answers are made from it and the Store.
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Lives {

    /** live id -> how it streams (0 camera, 1 OBS, 2 web), its module type, scheduled start (epoch s, 0 none), description */
    private static final Map<String, Map<String, Object>> info = new LinkedHashMap<>();
    /** live id -> its scheduled start (epoch s) for a live announced, not yet on air */
    private static final Map<String, Long> scheduled = new LinkedHashMap<>();
    /** "liveId/userId/questionId" -> the rate given */
    private static final Map<String, Integer> rates = new LinkedHashMap<>();
    /** live id -> the thanks its anchor posted to viewers */
    private static final Map<String, String> thanks = new LinkedHashMap<>();
    /** user id -> the live themes they saved, newest first */
    private static final Map<String, List<String>> themes = new LinkedHashMap<>();
    /** live id -> who the anchor tagged (1) or invited to follow (2): "userId/notifyType" */
    private static final Map<String, List<String>> tagged = new LinkedHashMap<>();
    /** "userId/userType" -> appreciation account: status (0 active, 1 none, 2 under review, 3 rejected) and its fields */
    private static final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    /** user id -> star transactions, newest first: id, type (1 bought, 2 sent, 3 received, 4 cashed out), stars (signed), time, title, payNo */
    private static final Map<String, List<Map<String, Object>>> transactions = new LinkedHashMap<>();
    /** star orders placed with the cashier: payNo -> buyer's user id, stars */
    private static final Map<String, Object[]> starOrders = new LinkedHashMap<>();
    /** the star packages sold (stars) and the price of one star in US dollars */
    private static final long[] PACKAGES = {100, 500, 1000};
    private static final BigDecimal STAR_PRICE = new BigDecimal("0.01");
    /** cash out: the fewest stars and the share of a star's price paid out */
    private static final long MIN_LIQUIDATE = 100;
    private static final BigDecimal PAYOUT = new BigDecimal("0.7");
    /** transaction type names (the app's LiveStarTypeReq) */
    private static final String[] TYPES = {"All", "Bought", "Sent", "Received", "Cashed out"};

    private Lives() {
    }

    /** How this live streams (0 camera, 1 OBS, 2 web). */
    public static synchronized int streamType(String liveId) {
        return (Integer) info.getOrDefault(liveId, Map.of("streamType", 0)).get("streamType");
    }

    /** Starts a live of this user streamed from OBS (1) or the web (2), as going live from streaming software leaves it; returns its id. */
    public static synchronized String startStream(String anchorId, int streamType) {
        String liveId = Store.startLive(anchorId);
        Map<String, Object> d = map("streamType", streamType);
        d.put("moduleType", 0);
        d.put("content", "");
        info.put(liveId, d);
        return liveId;
    }

    /** How this live was started (streamType, moduleType: 0 moments, 1 watch; content: its description), or null. */
    static synchronized Map<String, Object> described(String liveId) {
        Map<String, Object> d = info.get(liveId);
        return d == null ? null : new LinkedHashMap<>(d);
    }

    /** The scheduled start (epoch s) of a live announced and not yet on air, or null. */
    public static synchronized Long scheduledAt(String liveId) {
        return scheduled.get(liveId);
    }

    /** The watch video a finished live was saved as (title, uploader's id, time), or null. */
    public static String[] savedVideo(String liveId) {
        synchronized (Store.class) {
            return Store.videos.get(liveId);
        }
    }

    /** A finished live of this user kept as a watch video with this description (what ending it and saving the replay leaves); returns its id. */
    public static String savedLive(String anchorId, String description) {
        String liveId = Store.startLive(anchorId);
        synchronized (Store.class) {
            Store.lives.get(liveId)[2] = "0";
            Store.videos.put(liveId, new String[]{description, anchorId, String.valueOf(System.currentTimeMillis())});
        }
        return liveId;
    }

    /** The thanks this live's anchor posted, or null. */
    public static synchronized String thanks(String liveId) {
        return thanks.get(liveId);
    }

    /** Gives this user an active personal appreciation account, as an application from the live settings leaves it. */
    public static synchronized void appreciationAccount(String userId) {
        Account me = Store.accounts.get(userId);
        Map<String, Object> a = map("userId", userId);
        a.put("userType", 0);
        a.put("head", me.image);
        a.put("username", me.nickname);
        Map<String, Object> acc = map("status", 0);
        acc.put("account", a);
        accounts.put(userId + "/0", acc);
    }

    /** The appreciation account this user applied for (userType 0): its fields (license, licenseImg ...), or null. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> appreciationApplication(String userId) {
        Map<String, Object> acc = accounts.get(userId + "/0");
        return acc == null ? null : new LinkedHashMap<>((Map<String, Object>) acc.get("account"));
    }

    /** Records stars this user received from a viewer, as sending them in a live leaves it. */
    public static synchronized void received(String userId, long quantity, String from) {
        record(userId, 3, quantity, quantity + " stars from " + from);
    }

    /** The rates given in this live (by anyone, to any question). */
    public static synchronized List<Integer> rates(String liveId) {
        List<Integer> list = new ArrayList<>();
        rates.forEach((k, v) -> {
            if (k.startsWith(liveId + "/")) {
                list.add(v);
            }
        });
        return list;
    }

    /** This user's star balance: bought and received less sent and cashed out. */
    public static synchronized long stars(String userId) {
        settleOrders(userId);
        long sum = 0;
        for (Map<String, Object> t : transactions.getOrDefault(userId, List.of())) {
            sum += (Long) t.get("stars");
        }
        return sum;
    }

    static void register(Map<Integer, Map<String, Routes.Handler>> services, Map<String, Routes.Handler> user) {
        Map<String, Routes.Handler> live = services.computeIfAbsent(443, k -> new LinkedHashMap<>());
        Routes.Handler enter = live.get("/live-agora/agora/live/enter");
        live.put("/live-agora/agora/live/enter", (r, me) -> enter(r, me, enter));
        live.put("/live-agora/video/obs/living", Lives::obsLiving);
        live.put("/live-agora/video/obs/liveStatus", (r, me) -> {
            String[] l = Store.lives.get(p(r, "liveId"));
            // the app's codes: 0 on air, 1 ended (the store keeps 1 for on air, 0 for ended)
            return l == null ? Envelope.error(1001, "This live does not exist") : Envelope.ok(map("liveStatus", "1".equals(l[2]) ? 0 : "0".equals(l[2]) ? 1 : Integer.parseInt(l[2])));
        });
        live.put("/live-agora/channel/page", Lives::channels);

        // ratings: the one question asked after a live, whether the caller answered it in this live, the answer
        live.put("/live-agora/rate/question/default", (r, me) -> {
            Map<String, Object> q = map("id", 1L);
            q.put("content", "How was this live?");
            return Envelope.ok(q);
        });
        live.put("/live-agora/rate/record/isRated", (r, me) -> Envelope.ok(rated(r, me) ? 1 : 0));
        live.put("/live-agora/rate/record/save", (r, me) -> {
            if (!Store.lives.containsKey(p(r, "liveId")) || number(p(r, "rate")) < 1) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such live, or no rate");
            }
            synchronized (Lives.class) {
                rates.put(p(r, "liveId") + "/" + me.userId + "/" + p(r, "questionId"), number(p(r, "rate")));
            }
            return Envelope.ok(null);
        });

        // appreciation (personal, userType 0: active at once) and donation (public accounts: reviewed) accounts
        live.put("/live-agora/star/account/isActivated", (r, me) -> Envelope.ok(account(me, number(p(r, "userType")))));
        live.put("/live-agora/star/account/save", (r, me) -> {
            stars(me.userId);
            return Envelope.ok(null);
        });
        live.put("/live-agora/appreciate/record/activate", (r, me) -> apply(r, me, 0, 0));
        live.put("/live-agora/donate/record/apply", (r, me) -> apply(r, me, number(p(r, "userType")), 2));
        // 1: the wallet is active, so stars can be cashed out into it
        live.put("/live-agora/wallet/judge/status", (r, me) -> Envelope.ok(me.walletStatus == 1 ? 1 : 0));

        // stars
        live.put("/live-agora/star/package/list/purchase", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long stars : PACKAGES) {
                Map<String, Object> pk = map("id", String.valueOf(stars));
                pk.put("starAmountStr", String.valueOf(stars));
                pk.put("priceStr", "USD " + price(stars).toPlainString());
                list.add(pk);
            }
            Map<String, Object> page = map("list", list);
            page.put("account", map("amount", stars(me.userId)));
            return Envelope.ok(page);
        });
        live.put("/live-agora/star/package/detail", (r, me) -> {
            long stars = number(p(r, "packageId"));
            if (!isPackage(stars)) {
                return Envelope.error(1001, "No such package");
            }
            Map<String, Object> d = map("packageId", p(r, "packageId"));
            d.put("payAmount", price(stars).toPlainString());
            d.put("payAmountStr", "USD " + price(stars).toPlainString());
            d.put("payCurrency", 1);
            d.put("payCurrencyStr", "USD");
            d.put("payMethod", "Wallet");
            d.put("orderInfo", stars + " stars");
            List<Map<String, Object>> currencies = new ArrayList<>();
            for (String c : Store.PAY_RATES.keySet()) {
                Map<String, Object> cur = map("id", c);
                cur.put("name", c);
                cur.put("isDefault", c.equals("USD") ? 1 : 0);
                currencies.add(cur);
            }
            d.put("currencyList", currencies);
            return Envelope.ok(d);
        });
        live.put("/live-agora/star/order/placeOrder", (r, me) -> {
            long stars = number(p(r, "packageId"));
            if (!isPackage(stars)) {
                return Envelope.error(1001, "No such package");
            }
            // the stars service takes the payment as a pay merchant; the stars come when the cashier has paid the order
            String payNo = Store.placePayOrder(merchant(), "USD", price(stars).toPlainString(), stars + " stars");
            synchronized (Lives.class) {
                starOrders.put(payNo, new Object[]{me.userId, stars});
            }
            return Envelope.ok(map("preNo", payNo));
        });
        live.put("/live-agora/wallet/exchange/rate", (r, me) -> {
            BigDecimal rate = Store.payRate(p(r, "sourceCurrency"), p(r, "targetCurrency"));
            if (rate == null || p(r, "amount").isEmpty()) {
                return Envelope.error(1001, "No rate for this currency");
            }
            BigDecimal target = new BigDecimal(p(r, "amount")).multiply(rate).setScale(2, RoundingMode.UP);
            Map<String, Object> x = map("currentRate", rate.toPlainString());
            x.put("sourceAmount", p(r, "amount"));
            x.put("targetAmount", target.toPlainString());
            x.put("targetAmountStr", p(r, "targetCurrency") + " " + target.toPlainString());
            return Envelope.ok(x);
        });
        live.put("/live-agora/star/setting/list/purchase", (r, me) -> {
            // stars are paid from the wallet: 504 asks the user to activate it first
            if (me.walletStatus != 1) {
                return Envelope.error(504, "Please activate your wallet");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (long stars : new long[]{1, 10, 50, 100}) {
                list.add(map("amount", stars));
            }
            Map<String, Object> s = map("code", 0);
            s.put("account", map("amount", stars(me.userId)));
            s.put("list", list);
            return Envelope.ok(s);
        });
        live.put("/live-agora/star/account/send", Lives::sendStars);
        live.put("/live-agora/transaction/record/transactionType/list", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < TYPES.length; i++) {
                Map<String, Object> t = map("id", i);
                t.put("name", TYPES[i]);
                list.add(t);
            }
            return Envelope.ok(list);
        });
        live.put("/live-agora/transaction/record/page", (r, me) -> {
            stars(me.userId);
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (Lives.class) {
                for (Map<String, Object> t : transactions.getOrDefault(me.userId, List.of())) {
                    if (number(p(r, "type")) == 0 || t.get("type").equals(number(p(r, "type")))) {
                        Map<String, Object> row = map("id", t.get("id"));
                        row.put("title", t.get("title"));
                        row.put("statusStr", "Successful");
                        row.put("paymentTime", t.get("time"));
                        long s = (Long) t.get("stars");
                        row.put("digitalAmountStr", (s > 0 ? "+" : "") + s);
                        all.add(row);
                    }
                }
            }
            int size = Math.max(1, number(p(r, "size")));
            int from = Math.min(all.size(), Math.max(0, number(p(r, "page")) - 1) * size);
            int to = Math.min(all.size(), from + size);
            Map<String, Object> page = map("list", new ArrayList<>(all.subList(from, to)));
            page.put("hasNextPage", to < all.size());
            return Envelope.ok(page);
        });
        live.put("/live-agora/liquidate/setting/get/setting", (r, me) -> {
            Map<String, Object> s = map("starAccount", map("amount", stars(me.userId)));
            s.put("setting", map("minimumCount", MIN_LIQUIDATE));
            return Envelope.ok(s);
        });
        // the rules are the reply's message
        live.put("/live-agora/liquidate/setting/rules", (r, me) -> {
            Map<String, Object> ok = Envelope.ok(null);
            ok.put("msg", "At least " + MIN_LIQUIDATE + " stars can be cashed out; 100 stars pay " + payout(100).toPlainString() + " USD into your wallet.");
            return ok;
        });
        // whether the caller may cash out now: an active appreciation account and the fewest stars
        live.put("/live-agora/star/order/liquidate", (r, me) -> {
            if (!Integer.valueOf(0).equals(account(me, number(p(r, "userType"))).get("status"))) {
                return Envelope.error(1001, "Activate your appreciation account first");
            }
            return stars(me.userId) < MIN_LIQUIDATE ? Envelope.error(1001, "You need at least " + MIN_LIQUIDATE + " stars") : Envelope.ok(null);
        });
        live.put("/live-agora/star/order/liquidateConfirm", (r, me) -> {
            long quantity = number(p(r, "quantity"));
            if (quantity < MIN_LIQUIDATE || quantity > stars(me.userId)) {
                return Envelope.error(1001, "Not enough stars");
            }
            Map<String, Object> o = map("quantity", quantity);
            o.put("quantityStr", String.valueOf(quantity));
            o.put("paymentAmount", payout(quantity).toPlainString());
            o.put("paymentAmountStr", "USD " + payout(quantity).toPlainString());
            List<Map<String, Object>> currencies = new ArrayList<>();
            for (String c : Store.payBalances(me).keySet()) {
                Map<String, Object> cur = map("id", c);
                cur.put("name", c);
                cur.put("isDefault", c.equals("USD") ? 1 : 0);
                currencies.add(cur);
            }
            o.put("currencyList", currencies);
            return Envelope.ok(o);
        });
        live.put("/live-agora/star/order/exchange", Lives::cashOut);

        Map<String, Routes.Handler> watch = services.computeIfAbsent(18190, k -> new LinkedHashMap<>());
        watch.put("/watch/v1.0/video/thankLive", (r, me) -> thank(r, me));
        // saving the finished live as a watch video: the replay becomes the anchor's video, titled with the live's description;
        // then that video's editor (title, desc, permission) and its page's notice switch (isNotify, named by video id: the live's id)
        watch.put("/watch/v1.0/video/update", (r, me) -> {
            String id = p(r, "liveId").isEmpty() ? p(r, "videoId") : p(r, "liveId");
            String[] l = Store.lives.get(id);
            if (l == null || !l[0].equals(me.userId)) {
                return Envelope.error(1001, "This live is not yours");
            }
            synchronized (Store.class) {
                String[] v = Store.videos.get(id);
                if (v == null && p(r, "liveId").isEmpty()) {
                    return Envelope.error(1001, "This video does not exist");
                }
                if (v == null) {
                    Store.videos.put(id, v = new String[]{String.valueOf(info.getOrDefault(id, Map.of()).getOrDefault("content", "")),
                            me.userId, String.valueOf(System.currentTimeMillis())});
                }
                if (r.params.containsKey("title")) {
                    v[0] = p(r, "title");
                }
            }
            synchronized (Watches.class) {
                Watches.Filed f = Watches.filedOf(id);
                f.desc = r.params.containsKey("desc") ? p(r, "desc") : f.desc;
                f.permission = r.params.containsKey("permission") ? number(p(r, "permission")) : f.permission;
                f.isNotify = r.params.containsKey("isNotify") ? number(p(r, "isNotify")) : f.isNotify;
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/video/del", (r, me) -> {
            if (!p(r, "videoId").isEmpty()) {
                // a work deleted from My works (MyWorkActivity): only its uploader may
                synchronized (Store.class) {
                    String[] v = Store.videos.get(p(r, "videoId"));
                    if (v == null || !v[1].equals(me.userId)) {
                        return Envelope.error(1001, "This video is not yours");
                    }
                    Store.videos.remove(p(r, "videoId"));
                }
                return Envelope.ok(null);
            }
            String[] l = Store.lives.get(p(r, "liveId"));
            if (l == null || !l[0].equals(me.userId)) {
                return Envelope.error(1001, "This live is not yours");
            }
            synchronized (Store.class) {
                Store.videos.remove(p(r, "liveId"));
            }
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/postThankMessage", (r, me) -> thank(r, me));

        // themes a live is given: the caller's saved ones matching what is typed
        live.put("/live-agora/agora/live/saveTheme", (r, me) -> {
            if (p(r, "theme").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "The theme is empty");
            }
            synchronized (Lives.class) {
                List<String> mine = themes.computeIfAbsent(me.userId, k -> new ArrayList<>());
                mine.remove(p(r, "theme"));
                mine.add(0, p(r, "theme"));
            }
            return Envelope.ok(null);
        });
        live.put("/live-agora/agora/live/themeList", (r, me) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (Lives.class) {
                for (String t : themes.getOrDefault(me.userId, List.of())) {
                    if (t.toLowerCase().contains(p(r, "theme").toLowerCase())) {
                        all.add(map("theme", t));
                    }
                }
            }
            return Envelope.ok(page(all, number(p(r, "page")), number(p(r, "size"))));
        });

        // tagging people in a live, or inviting them to follow it (type 0): the people the caller follows; other types stay the moments follow lists
        Routes.Handler followLists = user.get("/moment/v1.0/listsFollow");
        user.put("/moment/v1.0/listsFollow", (r, me) -> !"0".equals(p(r, "type")) && followLists != null ? followLists.handle(r, me)
                : Envelope.ok(page(followed(me, p(r, "searchText")), number(p(r, "page")), number(p(r, "pageSize")))));
        user.put("/moment/v1.0/user/getTagList", (r, me) -> Envelope.ok(page(followed(me, p(r, "nick")), number(p(r, "page")), number(p(r, "size")))));
        watch.put("/watch/v1.0/user/pageTagUser", (r, me) -> Envelope.ok(page(followed(me, p(r, "nick")), number(p(r, "page")), number(p(r, "size")))));
        user.put("/moment/v1.0/livePostMessage", (r, me) -> tag(r, me, p(r, "targetUserId"), p(r, "notifyType")));
        watch.put("/watch/v1.0/video/tagLive", (r, me) -> tag(r, me, p(r, "tagUserId"), "1"));
        // editing a live moment's description and audience
        user.put("/moment/v1.0/editLiveArticle", (r, me) -> {
            for (Store.Moment m : Store.momentsOf(me.userId)) {
                if (m.articleId.equals(p(r, "articleId"))) {
                    m.articleContent = p(r, "articleContent");
                    m.viewable = Math.max(1, number(p(r, "viewable")));
                    return Envelope.ok(null);
                }
            }
            return Envelope.error(Envelope.BAD_REQUEST, "This moment is not yours");
        });
        // whether the caller may publish (go live, upload): nobody is muted here, so any signed-in user may
        Routes.Handler muteCheck = (r, me) -> {
            Map<String, Object> ok = Envelope.ok(null);
            ok.put("success", Store.accounts.containsKey(me.userId));
            return ok;
        };
        watch.put("/watch/v1.0/user/muteUserCheck", muteCheck);
    }

    // ---------- going live ----------

    /** A scheduled live (scheduleTime) is recorded as announced, not on air; otherwise the live starts (Media) and its stream type is kept. */
    private static Object enter(Request r, Account me, Routes.Handler start) {
        long at = parseLong(p(r, "scheduleTime"));
        if (at > 0 && p(r, "liveId").isEmpty()) {
            if (at <= System.currentTimeMillis() / 1000) {
                return Envelope.error(Envelope.BAD_REQUEST, "The start time has passed");
            }
            String liveId = Store.startLive(me.userId);
            synchronized (Store.class) {
                Store.lives.get(liveId)[2] = "2";
            }
            synchronized (Lives.class) {
                scheduled.put(liveId, at);
                info.put(liveId, describe(r));
            }
            Map<String, Object> bean = map("liveId", liveId);
            bean.put("userId", me.userId);
            return Envelope.ok(bean);
        }
        boolean starting = p(r, "liveId").isEmpty();
        Object answer = start.handle(r, me);
        if (starting && answer instanceof Map && ((Map<?, ?>) answer).get("data") instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bean = (Map<String, Object>) ((Map<?, ?>) answer).get("data");
            synchronized (Lives.class) {
                info.put((String) bean.get("liveId"), describe(r));
            }
        }
        if (answer instanceof Map && ((Map<?, ?>) answer).get("data") instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bean = (Map<String, Object>) ((Map<?, ?>) answer).get("data");
            bean.put("streamType", streamType((String) bean.get("liveId")));
            bean.put("isStarAccount", Integer.valueOf(0).equals(account(Store.accounts.get(String.valueOf(bean.get("userId"))), 0).get("status")) ? 1 : 0);
        }
        return answer;
    }

    private static Map<String, Object> describe(Request r) {
        Map<String, Object> d = map("streamType", number(p(r, "streamType")));
        d.put("moduleType", number(p(r, "moduleType")));
        d.put("content", p(r, "content"));
        return d;
    }

    /** Whether the caller has an OBS or web stream on air (streamType asks which kind a new one would be). */
    private static Object obsLiving(Request r, Account me) {
        synchronized (Lives.class) {
            for (String liveId : Store.livesOf(me.userId)) {
                if ("1".equals(Store.live(liveId)[2]) && streamType(liveId) != 0) {
                    Map<String, Object> s = map("exist", true);
                    s.put("liveId", liveId);
                    s.put("streamType", streamType(liveId));
                    s.put("moduleType", info.get(liveId).get("moduleType"));
                    return Envelope.ok(s);
                }
            }
        }
        Map<String, Object> s = map("exist", false);
        s.put("streamType", number(p(r, "streamType")));
        return Envelope.ok(s);
    }

    /** TV channels: the lives in the state asked for (1 on air), newest first, a page (from 0) of size. */
    private static Object channels(Request r, Account me) {
        List<Map<String, Object>> all = new ArrayList<>();
        String state = p(r, "status").isEmpty() ? "1" : p(r, "status");
        synchronized (Store.class) {
            Store.lives.forEach((id, l) -> {
                if (l[2].equals(state)) {
                    Account anchor = Store.accounts.get(l[0]);
                    Map<String, Object> c = map("id", id);
                    c.put("liveId", id);
                    c.put("name", anchor.nickname);
                    c.put("title", info.getOrDefault(id, Map.of()).getOrDefault("content", ""));
                    c.put("cover", anchor.image);
                    c.put("userId", anchor.userId);
                    all.add(0, c);
                }
            });
        }
        int size = Math.max(1, number(p(r, "size")));
        int from = Math.min(all.size(), Math.max(0, number(p(r, "page"))) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> page = map("list", new ArrayList<>(all.subList(from, to)));
        page.put("hasNextPage", to < all.size());
        return Envelope.ok(page);
    }

    /** Who the caller follows whose nickname holds the text (the app's LiveTagListBean names). */
    private static List<Map<String, Object>> followed(Account me, String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : Media.following(me.userId)) {
            Account a = Store.accounts.get(id);
            if (a != null && a.nickname != null && a.nickname.toLowerCase().contains(text.toLowerCase())) {
                Map<String, Object> u = map("userId", a.userId);
                u.put("userType", 0);
                u.put("followName", a.nickname);
                u.put("followPic", a.image);
                list.add(u);
            }
        }
        return list;
    }

    /** The anchor tags someone in their live (or invites them to follow it). */
    private static Object tag(Request r, Account me, String userId, String type) {
        String[] l = Store.lives.get(p(r, "liveId"));
        if (l == null || !l[0].equals(me.userId) || !Store.accounts.containsKey(userId)) {
            return Envelope.error(1001, "This live is not yours, or no such user");
        }
        synchronized (Lives.class) {
            tagged.computeIfAbsent(p(r, "liveId"), k -> new ArrayList<>()).add(userId + "/" + type);
        }
        return Envelope.ok(null);
    }

    /** A page (from 0) of the list: list and hasNextPage. */
    private static Map<String, Object> page(List<Map<String, Object>> all, int page, int size) {
        size = Math.max(1, size);
        int from = Math.min(all.size(), Math.max(0, page) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> p = map("list", new ArrayList<>(all.subList(from, to)));
        p.put("hasNextPage", to < all.size());
        return p;
    }

    // ---------- finishing ----------

    private static synchronized boolean rated(Request r, Account me) {
        return rates.containsKey(p(r, "liveId") + "/" + me.userId + "/" + p(r, "questionId"));
    }

    /** The anchor's thanks to the live's viewers. */
    private static Object thank(Request r, Account me) {
        String[] l = Store.lives.get(p(r, "liveId"));
        if (l == null || !l[0].equals(me.userId) || p(r, "thank").isEmpty()) {
            return Envelope.error(1001, "This live is not yours, or the thanks are empty");
        }
        synchronized (Lives.class) {
            thanks.put(p(r, "liveId"), p(r, "thank"));
        }
        return Envelope.ok(null);
    }

    // ---------- appreciation accounts ----------

    private static synchronized Map<String, Object> account(Account a, int userType) {
        Map<String, Object> acc = accounts.get(a.userId + "/" + userType);
        if (acc == null) {
            acc = map("status", 1);
            acc.put("account", null);
        }
        return acc;
    }

    /** An application with a licence: a personal one is active at once (status 0), a public account's goes to review (2). */
    private static Object apply(Request r, Account me, int userType, int status) {
        if (p(r, "license").isEmpty() || p(r, "licenseImg").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "The licence and its picture are needed");
        }
        Map<String, Object> a = map("userId", me.userId);
        a.put("userType", userType);
        a.put("head", me.image);
        a.put("username", p(r, "username").isEmpty() ? me.nickname : p(r, "username"));
        a.put("organizationName", p(r, "organizationName"));
        a.put("license", p(r, "license"));
        a.put("licenseImg", p(r, "licenseImg"));
        a.put("vatNo", p(r, "vatNo"));
        Map<String, Object> acc = map("status", status);
        acc.put("account", a);
        synchronized (Lives.class) {
            accounts.put(me.userId + "/" + userType, acc);
        }
        return Envelope.ok(acc);
    }

    // ---------- stars ----------

    private static boolean isPackage(long stars) {
        for (long p : PACKAGES) {
            if (p == stars) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal price(long stars) {
        return STAR_PRICE.multiply(BigDecimal.valueOf(stars)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal payout(long stars) {
        return price(stars).multiply(PAYOUT).setScale(2, RoundingMode.DOWN);
    }

    /** The pay merchant account the stars service sells through (made on first use). */
    private static synchronized String merchant() {
        for (Map.Entry<String, Object[]> m : Store.payMerchants.entrySet()) {
            if ("Live stars".equals(m.getValue()[2])) {
                return m.getKey();
            }
        }
        Account a = Store.newAccount("3");
        a.nickname = "Live stars";
        Store.makePayMerchant(a.userId, 1, 2, "Live stars");
        return a.userId;
    }

    /** Credits the stars of this user's orders the cashier has paid since last asked. */
    private static synchronized void settleOrders(String userId) {
        starOrders.entrySet().removeIf(e -> {
            Object[] o = e.getValue();
            if (o[0].equals(userId) && userId.equals(Store.payOrderPaidBy(e.getKey()))) {
                record(userId, 1, (Long) o[1], o[1] + " stars bought");
                return true;
            }
            return false;
        });
    }

    private static synchronized void record(String userId, int type, long stars, String title) {
        Map<String, Object> t = map("id", Store.random(12));
        t.put("type", type);
        t.put("stars", stars);
        t.put("time", System.currentTimeMillis());
        t.put("title", title);
        transactions.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, t);
    }

    /** Sends stars from the caller's balance to the anchor (assistId). */
    private static Object sendStars(Request r, Account me) {
        Account to = Store.accounts.get(p(r, "assistId"));
        long quantity = parseLong(p(r, "digitalAmount"));
        synchronized (Lives.class) {
            if (to == null || to == me || quantity <= 0) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user, or no stars");
            }
            if (stars(me.userId) < quantity) {
                return Envelope.error(1002, "Not enough stars");
            }
            record(me.userId, 2, -quantity, quantity + " stars sent to " + to.nickname);
            record(to.userId, 3, quantity, quantity + " stars from " + (number(p(r, "anonymous")) == 1 ? "someone" : me.nickname));
        }
        return Envelope.ok(map("amount", stars(me.userId)));
    }

    /** Cashes stars out into the caller's wallet in the chosen currency, at the payout price and the Store's rate. */
    private static Object cashOut(Request r, Account me) {
        long quantity = parseLong(p(r, "quantity"));
        BigDecimal rate = Store.payRate("USD", p(r, "currency"));
        synchronized (Lives.class) {
            if (quantity < MIN_LIQUIDATE || quantity > stars(me.userId) || rate == null || !Store.payBalances(me).containsKey(p(r, "currency"))) {
                return Envelope.error(1001, "Not enough stars, or no such wallet currency");
            }
            BigDecimal amount = payout(quantity).multiply(rate).setScale(2, RoundingMode.DOWN);
            record(me.userId, 4, -quantity, quantity + " stars cashed out");
            Store.payBalances(me).merge(p(r, "currency"), amount, BigDecimal::add);
            return Envelope.ok(map("amount", amount.toPlainString()));
        }
    }

    // ---------- helpers ----------

    private static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
