// Stand-in for the app's servers: moment ads (main API host). Who agreed to the ad policy, each advertiser's account
// (credits, cards), their campaigns (created with their moment, stopped, resumed, deleted) and the clicks and
// reports ads got are kept here; every answer is made from them. Paying is not served: the payment page takes no
// card, so no card is ever bound, no credits bought and no campaign paid for (new campaigns wait for payment).
package standin.server;

import com.belvelio.sasa.common.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Ads {

    /** AdCampaignBean status: waiting for payment, running, stopped */
    static final int UNPAID = 1;
    static final int RUNNING = 2;
    static final int STOPPED = 3;

    /** words an ad may not carry */
    private static final Set<String> BANNED = Set.of("casino", "gambling", "weapons", "drugs");

    /** who agreed to the ad policy */
    private static final Set<String> policyRead = new LinkedHashSet<>();
    /** user id -> their cards (the app's AdBankCardBean names) */
    private static final Map<String, List<Map<String, Object>>> cards = new LinkedHashMap<>();
    /** campaign id -> the campaign (the app's AdCampaignBean names, plus its owner's id and its moment's id) */
    private static final Map<String, Map<String, Object>> campaigns = new LinkedHashMap<>();
    /** campaign id -> its clicks; its reports (who, why) */
    private static final Map<String, Integer> clicks = new LinkedHashMap<>();
    private static final Map<String, List<String>> reports = new LinkedHashMap<>();

    private Ads() {
    }

    /** This user's campaigns, newest first. */
    public static synchronized List<Map<String, Object>> campaignsOf(String userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> c : campaigns.values()) {
            if (userId.equals(c.get("userId"))) {
                mine.add(0, new LinkedHashMap<>(c));
            }
        }
        return mine;
    }

    /** A card this user bound (test set-up: the payment page binds none). Binding pays for nothing. */
    public static synchronized void bindCard(String userId, String cardNumber) {
        cards.computeIfAbsent(userId, k -> new ArrayList<>()).add(Moments.map("cardNumber", cardNumber));
    }

    /** Whether a campaign carries this moment. */
    static synchronized boolean advertises(String articleId) {
        for (Map<String, Object> c : campaigns.values()) {
            if (articleId.equals(c.get("articleId"))) {
                return true;
            }
        }
        return false;
    }

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user) {
        // asked with no adPolicy: whether the caller agreed; with adPolicy 1: they agree now
        user.put("/moment/v1.0/advertising/policyRead", (r, me) -> {
            synchronized (Ads.class) {
                if (Moments.number(Moments.p(r, "adPolicy")) == 1) {
                    policyRead.add(me.userId);
                }
                return Envelope.ok(Moments.map("adPolicy", policyRead.contains(me.userId) ? 1 : 0));
            }
        });
        user.put("/moment/v1.0/advertising/advertiser", (r, me) -> {
            synchronized (Ads.class) {
                List<Map<String, Object>> mine = cards.getOrDefault(me.userId, List.of());
                Map<String, Object> info = Moments.map("advertiserId", "adv" + me.userId);
                // no credits are ever bought: see the payment page
                info.put("adCredits", "0.00");
                info.put("cards", new ArrayList<>(mine));
                info.put("hasBinding", mine.isEmpty() ? 0 : 1);
                return Envelope.ok(info);
            }
        });
        // what the caller paid: nothing is ever paid here
        user.put("/moment/v1.0/ad/payments/transactions", (r, me) -> Envelope.ok(Moments.slice(List.of(),
                Moments.number(Moments.p(r, "page")), Moments.number(Moments.p(r, "size")))));
        user.put("/moment/v1.0/ad/payments/payment", (r, me) -> Envelope.ok(Moments.map("url",
                AppConfig.osVersion + "/moment/ad/payment?userId=" + me.userId)));
        open.put("/moment/ad/payment", (r, me) -> StandInServers.Response.bytes("text/html; charset=utf-8",
                "<html><body><h1>Add a card</h1><p>Card payments are not available.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        user.put("/moment/v1.0/ad/payments/card/delete", (r, me) -> {
            synchronized (Ads.class) {
                boolean removed = cards.getOrDefault(me.userId, new ArrayList<>())
                        .removeIf(c -> Moments.p(r, "cardNumber").equals(c.get("cardNumber")));
                return removed ? Envelope.ok(null) : Envelope.error(Envelope.BAD_REQUEST, "No such card");
            }
        });
        user.put("/moment/v1.0/ad/wordfilter/hades", (r, me) -> {
            String words = Moments.p(r, "word").toLowerCase(Locale.ROOT);
            boolean filter = false;
            for (String banned : BANNED) {
                filter |= words.contains(banned);
            }
            return Envelope.ok(Moments.map("filter", filter));
        });

        // the moment and the campaign in one JSON body: the moment is posted as the caller's ad
        user.put("/moment/v1.0/ad/campaign/createCampaign", (r, me) -> {
            JsonObject article = r.json.has("articlesRequest") && r.json.get("articlesRequest").isJsonObject()
                    ? r.json.getAsJsonObject("articlesRequest") : null;
            JsonObject req = r.json.has("campaignReq") && r.json.get("campaignReq").isJsonObject()
                    ? r.json.getAsJsonObject("campaignReq") : new JsonObject();
            if (article == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "No moment for the campaign");
            }
            String text = text(article, "articleContent");
            String articleId = Store.postMoment(me.userId, text);
            Store.Moment m = Store.moments.get(articleId);
            m.articleType = article.has("articleType") ? article.get("articleType").getAsInt() : 0;
            if (article.has("articleInfo") && article.get("articleInfo").isJsonArray()) {
                for (JsonElement f : article.getAsJsonArray("articleInfo")) {
                    m.articleInfo.add(new com.google.gson.Gson().fromJson(f, Map.class));
                }
            }
            return Envelope.ok(addCampaign(me.userId, m, text, req));
        });
        user.put("/moment/v1.0/ad/campaign/getCampaigns", (r, me) -> Envelope.ok(Moments.slice(campaignsOf(me.userId),
                Moments.number(Moments.p(r, "page")), Moments.number(Moments.p(r, "pageSize")))));
        // the campaign's moment, carrying the campaign
        user.put("/moment/v1.0/ad/campaign/getCampaignById", (r, me) -> {
            Map<String, Object> c;
            synchronized (Ads.class) {
                c = mine(r, me, "id");
            }
            Store.Moment m = c == null ? null : Store.moments.get((String) c.get("articleId"));
            if (m == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such campaign");
            }
            JsonObject view = Moments.view(m, me);
            view.addProperty("dataType", 1);
            view.add("campaign", new com.google.gson.Gson().toJsonTree(c));
            return Envelope.ok(view);
        });
        user.put("/moment/v1.0/ad/campaign/stop", (r, me) -> setStatus(r, me, RUNNING, STOPPED));
        // resuming takes a payment method: only a bound card of the caller's
        user.put("/moment/v1.0/ad/campaign/resume", (r, me) -> {
            synchronized (Ads.class) {
                boolean card = false;
                for (Map<String, Object> c : cards.getOrDefault(me.userId, List.of())) {
                    card |= Moments.p(r, "card").equals(c.get("cardNumber"));
                }
                if (!card) {
                    return Envelope.error(Envelope.BAD_REQUEST, "Add a payment method first");
                }
            }
            return setStatus(r, me, STOPPED, RUNNING);
        });
        user.put("/moment/v1.0/ad/campaign/deleteCampaign", (r, me) -> {
            synchronized (Ads.class) {
                Map<String, Object> c = mine(r, me, "campaignId");
                if (c == null || (int) c.get("status") == RUNNING) {
                    return Envelope.error(Envelope.BAD_REQUEST, "This campaign can't be deleted");
                }
                campaigns.remove(c.get("campaignId"));
                Store.Moment m = Store.moments.get((String) c.get("articleId"));
                if (m != null) {
                    m.state |= Moments.DELETE;
                }
                return Envelope.ok(null);
            }
        });
        user.put("/moment/v1.0/ad/campaign/getAppealUrlPref", (r, me) -> {
            synchronized (Ads.class) {
                Map<String, Object> c = mine(r, me, "id");
                return c == null ? Envelope.error(Envelope.BAD_REQUEST, "No such campaign")
                        : Envelope.ok(AppConfig.osVersion + "/moment/ad/appeal?id=" + c.get("campaignId"));
            }
        });
        open.put("/moment/ad/appeal", (r, me) -> StandInServers.Response.bytes("text/html; charset=utf-8",
                ("<html><body><h1>Appeal</h1><p>Campaign " + r.params.getOrDefault("id", "").replace("<", "&lt;")
                        + "</p><form><textarea name=\"reason\"></textarea><button>Send</button></form></body></html>").getBytes(StandardCharsets.UTF_8)));

        // a running campaign of someone else's for the caller's feed
        user.put("/moment/v1.0/ad/campaign/display", (r, me) -> {
            List<Map<String, Object>> running = new ArrayList<>();
            synchronized (Ads.class) {
                for (Map<String, Object> c : campaigns.values()) {
                    if ((int) c.get("status") == RUNNING && !me.userId.equals(c.get("userId"))) {
                        running.add(c);
                    }
                }
            }
            for (Map<String, Object> c : running) {
                Store.Moment m = Store.moments.get((String) c.get("articleId"));
                if (m != null && Moments.readable(m, me)) {
                    JsonObject view = Moments.view(m, me);
                    view.addProperty("dataType", 1);
                    view.add("campaign", new com.google.gson.Gson().toJsonTree(c));
                    return Envelope.ok(view);
                }
            }
            return Envelope.error(Envelope.BAD_REQUEST, "No ad to show");
        });
        user.put("/moment/v1.0/ad/metrics/click", (r, me) -> {
            synchronized (Ads.class) {
                if (!campaigns.containsKey(Moments.p(r, "id"))) {
                    return Envelope.error(Envelope.BAD_REQUEST, "No such campaign");
                }
                clicks.merge(Moments.p(r, "id"), 1, Integer::sum);
                return Envelope.ok(null);
            }
        });
        user.put("/moment/v1.0/ad/metrics/report", (r, me) -> {
            synchronized (Ads.class) {
                String id = Moments.p(r, "id").isEmpty() ? Moments.p(r, "campaignId") : Moments.p(r, "id");
                if (!campaigns.containsKey(id)) {
                    return Envelope.error(Envelope.BAD_REQUEST, "No such campaign");
                }
                reports.computeIfAbsent(id, k -> new ArrayList<>()).add(me.userId);
                return Envelope.ok(null);
            }
        });
    }

    /** A campaign this user created for a new text moment, waiting for payment (test set-up: what the ad composer leaves). */
    public static String createCampaign(String userId, String adText, String budget) {
        JsonObject req = new JsonObject();
        req.addProperty("budget", budget);
        return addCampaign(userId, Store.moments.get(Store.postMoment(userId, adText)), adText, req);
    }

    /** Stores a new campaign carrying this moment, waiting for payment; answers its id. */
    private static synchronized String addCampaign(String userId, Store.Moment m, String text, JsonObject req) {
        String id = "cmp" + (campaigns.size() + 1) + "-" + m.articleId;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("campaignId", id);
        c.put("userId", userId);
        c.put("articleId", m.articleId);
        c.put("status", UNPAID);
        c.put("articleType", m.articleType);
        c.put("adText", text);
        c.put("button", req.has("button") ? req.get("button").getAsInt() : 0);
        c.put("website", text(req, "website"));
        c.put("budget", text(req, "budget"));
        // nothing is spent while it is unpaid: the balance is the whole budget
        c.put("budgetStr", "$ " + text(req, "budget"));
        c.put("balanceStr", "$ " + text(req, "budget"));
        c.put("startDate", req.has("startDate") ? req.get("startDate").getAsLong() : System.currentTimeMillis());
        c.put("endDate", req.has("endDate") ? req.get("endDate").getAsLong() : 0L);
        campaigns.put(id, c);
        return id;
    }

    private static Object setStatus(StandInServers.Request r, Store.Account me, int from, int to) {
        synchronized (Ads.class) {
            Map<String, Object> c = mine(r, me, "id");
            if (c == null || (int) c.get("status") != from) {
                return Envelope.error(Envelope.BAD_REQUEST, "This campaign can't be changed");
            }
            c.put("status", to);
            return Envelope.ok(null);
        }
    }

    /** The caller's campaign named by this parameter, or null. */
    private static Map<String, Object> mine(StandInServers.Request r, Store.Account me, String param) {
        Map<String, Object> c = campaigns.get(Moments.p(r, param));
        return c != null && me.userId.equals(c.get("userId")) ? c : null;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
