// Stand-in for the red-envelope (e-gift card) service: the card designs a gift is sent on, gifts paid from the
// sender's pay balance to a friend (who is told over IM, msgType 19, with the envelope), opened by the friend into
// their balance, and each gift's state (payState 2 paid and waiting, 1 opened, 3 expired). Computed from what was sent.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import standin.server.Store.Account;

/**
 * Keeps every gift in memory, keyed by a random 20-character openId, so nothing survives a
 * restart. Sending checks the recipient, PIN and per-transaction limit, then debits the sender's
 * balance while holding the Store class lock, records the gift with a 24-hour expiry and delivers
 * the envelope over IM. Opening credits the recipient once, holding the gift's own lock, and
 * refuses expired or already-opened gifts. Expiry is never written back: state reports 3 whenever
 * a waiting gift is read after its expiry time.
 */
public final class RedPacks {

    /** The service's card designs: id -> name (the app shows a design by its id). */
    private static final String[] DESIGNS = {"Red", "Gold", "Green"};
    private static final long LIFETIME_MS = 24 * 3600_000L;

    private static final class Pack {
        String openId;
        String from;
        String to;
        String currency;
        BigDecimal amount;
        String greeting;
        String giftImg;
        String clientMsgId;
        long sent;
        long expires;
        int payState;
    }

    private static final Map<String, Pack> packs = new ConcurrentHashMap<>();

    private RedPacks() {
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/common/redpack/giftcard", (r, me) -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            for (int id = 1; id <= DESIGNS.length; id++) {
                cards.add(design(id));
            }
            return Envelope.ok(cards);
        });
        user.put("/common/redpack/getGiftcard", (r, me) -> {
            String given = r.params.containsKey("id") ? r.params.get("id") : r.json.has("id") ? r.json.get("id").getAsString() : "0";
            int id = Integer.parseInt(given.trim());
            return id < 1 || id > DESIGNS.length ? Envelope.error(404, "No such card") : Envelope.ok(design(id));
        });
    }

    /** The pay gateway's red-envelope paths. */
    static Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes() {
        Map<String, BiFunction<JsonObject, Account, Map<String, Object>>> routes = new LinkedHashMap<>();
        routes.put("/api-trade/api-trade/redpack/sendRedPack", RedPacks::sendRedPack);
        routes.put("/api-trade/api-trade/redpack/getRedPack", (p, me) -> {
            Pack pack = packs.get(text(p, "openId"));
            if (pack == null || !pack.to.equals(me.userId)) {
                return Envelope.error(404, "No such gift card");
            }
            synchronized (pack) {
                if (state(pack) == 3) {
                    return Envelope.error(511, "This gift card has expired");
                }
                if (pack.payState == 1) {
                    return Envelope.error(512, "This gift card was opened already");
                }
                Store.payBalances(me).merge(pack.currency, pack.amount, BigDecimal::add);
                pack.payState = 1;
            }
            return Envelope.payOk(status(pack));
        });
        routes.put("/api-trade/api-trade/redpack/redPackStatus", (p, me) -> {
            Pack pack = packs.get(text(p, "openId"));
            if (pack == null || !(pack.from.equals(me.userId) || pack.to.equals(me.userId))) {
                return Envelope.error(404, "No such gift card");
            }
            return Envelope.payOk(status(pack));
        });
        return routes;
    }

    /** Pays the gift from the caller's balance after the PIN (503), balance (505) and per-transaction limit (507) checks; the friend is told. */
    private static Map<String, Object> sendRedPack(JsonObject p, Account me) {
        Account to = Store.accounts.get(text(p, "targetFendanoUserId"));
        if (to == null || to == me) {
            return Envelope.error(1001, "No such account");
        }
        String pin = Envelope.decrypt(text(p, "payPassword"));
        if (me.payPin == null || pin == null || !me.payPin.equals(Store.hash(pin))) {
            return Envelope.error(503, "The payment PIN is wrong");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(text(p, "singleAmount"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "singleAmount is not a number");
        }
        Number perTransaction = (Number) Store.payLimits(me, 0).get(0).get("perTransactionAmount");
        if (amount.compareTo(new BigDecimal(perTransaction.toString())) > 0) {
            return Envelope.error(507, "The amount is over your limit");
        }
        Pack pack = send(me, to, text(p, "currency"), amount, text(p, "greeting"), text(p, "giftImg"), text(p, "clientMsgId"));
        if (pack == null) {
            return Envelope.error(505, "The balance is not enough");
        }
        Map<String, Object> result = status(pack);
        result.put("openId", pack.openId);
        result.put("singleAmount", pack.amount.toPlainString());
        result.put("totalAmount", pack.amount.toPlainString());
        result.put("number", 1);
        result.put("clientMsgId", pack.clientMsgId);
        result.put("sendTime", pack.sent);
        result.put("expiredTime", pack.expires);
        result.put("msgTime", String.valueOf(pack.sent / 1000));
        result.put("accountName", me.nickname);
        return Envelope.payOk(result);
    }

    /** A user's phone sends a friend a gift card from their balance (as its sendRedPack request does); its openId, or null when the balance is short. */
    public static String send(String fromId, String toId, String currency, BigDecimal amount, String greeting) {
        Pack pack = send(Store.accounts.get(fromId), Store.accounts.get(toId), currency, amount, greeting, "1", Store.random(12));
        return pack == null ? null : pack.openId;
    }

    private static Pack send(Account me, Account to, String currency, BigDecimal amount, String greeting, String giftImg, String clientMsgId) {
        synchronized (Store.class) {
            BigDecimal balance = Store.payBalances(me).get(currency);
            if (amount.signum() <= 0 || balance == null || balance.compareTo(amount) < 0) {
                return null;
            }
            Store.payBalances(me).put(currency, balance.subtract(amount));
        }
        Pack pack = new Pack();
        pack.openId = Store.random(20);
        pack.from = me.userId;
        pack.to = to.userId;
        pack.currency = currency;
        pack.amount = amount;
        pack.greeting = greeting;
        pack.giftImg = giftImg;
        pack.clientMsgId = clientMsgId;
        pack.sent = System.currentTimeMillis();
        pack.expires = pack.sent + LIFETIME_MS;
        pack.payState = 2;
        packs.put(pack.openId, pack);

        JsonObject envelope = new JsonObject();
        envelope.addProperty("text", "[E-gift card]");
        envelope.addProperty("openId", pack.openId);
        envelope.addProperty("money", amount.toPlainString());
        envelope.addProperty("currencyName", currency);
        envelope.addProperty("greeting", greeting);
        envelope.addProperty("giftImg", giftImg);
        envelope.addProperty("payState", pack.payState);
        envelope.addProperty("transferTime", pack.sent);
        envelope.addProperty("expiredTime", pack.expires);
        envelope.addProperty("nickName", me.nickname);
        envelope.addProperty("avatarUrl", me.image);
        envelope.addProperty("msgId", clientMsgId);
        ImServer.deliver(Long.parseLong(me.userId), me.nickname, Long.parseLong(to.userId), 1, 19, envelope.toString());
        return pack;
    }

    private static int state(Pack pack) {
        return pack.payState == 2 && System.currentTimeMillis() > pack.expires ? 3 : pack.payState;
    }

    private static Map<String, Object> status(Pack pack) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("msgId", pack.clientMsgId);
        s.put("payState", String.valueOf(state(pack)));
        return s;
    }

    private static Map<String, Object> design(int id) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", id);
        card.put("name", DESIGNS[id - 1]);
        card.put("icon", "");
        return card;
    }

    private static String text(JsonObject p, String name) {
        JsonElement v = p.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
