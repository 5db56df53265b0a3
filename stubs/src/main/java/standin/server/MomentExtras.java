// Stand-in for the app's servers: the remaining moment routes (main API host): how long readers watched a moment's
// video, downloads of a live's recording, whom one may make a live's admins, a user's album (their moments with
// photos or videos), the feelings a moment may carry, messages to a
// public account, following one's friends in one go, follow requests let through, tag reviews, the operators'
// review taking a moment down (takeDown, the console's act) and appeals of it, translations of a moment's or
// comment's text (word by word from a small glossary of the languages the server offers). What users did is kept
// here; every answer is made from it and from the Store's moments.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MomentExtras {

    /** the feelings a moment may carry (the JSON names the app's FeelingListBean reads: id, desc, unicode, descode): code, name, emoji */
    private static final String[][] FEELINGS = {
            {"1", "happy", "\uD83D\uDE00"}, {"2", "loved", "\uD83E\uDD70"}, {"3", "sad", "\uD83D\uDE22"},
            {"4", "excited", "\uD83E\uDD29"}, {"5", "tired", "\uD83D\uDE34"}, {"6", "thankful", "\uD83D\uDE4F"}};

    /** the translator's glossary: one word in each language the server offers besides Chinese (en, fr, pt) */
    private static final String[][] GLOSSARY = {
            {"hello", "bonjour", "olá"}, {"friend", "ami", "amigo"}, {"friends", "amis", "amigos"},
            {"good", "bon", "bom"}, {"morning", "matin", "manhã"}, {"the", "le", "o"}, {"sun", "soleil", "sol"},
            {"river", "fleuve", "rio"}, {"fish", "poisson", "peixe"}, {"beautiful", "beau", "bonito"},
            {"day", "jour", "dia"}, {"thank", "merci", "obrigado"}, {"today", "aujourd'hui", "hoje"},
            {"with", "avec", "com"}, {"my", "mon", "meu"}, {"family", "famille", "família"}};
    private static final List<String> GLOSSARY_LANGUAGES = List.of("en", "fr", "pt");

    /** article id -> the seconds each reader watched of its video */
    private static final Map<String, Map<String, Long>> watched = new LinkedHashMap<>();
    /** public account id -> messages sent to it (fromUserId, msg, createTime) */
    private static final Map<String, List<Map<String, Object>>> publicChats = new LinkedHashMap<>();
    /** user id -> the follow requests they let through (state 1) or turned down (2) */
    private static final Map<String, Map<String, Integer>> followRequests = new LinkedHashMap<>();
    /** article id -> the caller's answer to being tagged in it (state) */
    private static final Map<String, Map<String, Integer>> tagReviews = new LinkedHashMap<>();
    /** live id -> how often its recording was downloaded */
    private static final Map<String, Integer> downloads = new LinkedHashMap<>();
    /** review id -> {article id, its author} of the reviews that took a moment down */
    private static final Map<String, String[]> reviews = new LinkedHashMap<>();
    /** review id -> the appeal (appealType, applyReason, userId) */
    private static final Map<String, Map<String, Object>> appeals = new LinkedHashMap<>();

    private MomentExtras() {
    }

    /** The messages sent to this public account (fromUserId, msg, createTime), oldest first. */
    public static synchronized List<Map<String, Object>> publicChat(String accountId) {
        return new ArrayList<>(publicChats.getOrDefault(accountId, List.of()));
    }

    /**
     * The operators' review takes this moment down for this reason; its author gets a moderation notice (op 32, the
     * app's MomentNotifyMessageBean as its body) they may appeal. Returns the review id.
     */
    public static String takeDown(String articleId, String reason) {
        Store.Moment m = Store.moments.get(articleId);
        String reviewId;
        synchronized (MomentExtras.class) {
            reviewId = String.valueOf(60_000 + reviews.size() + 1);
            reviews.put(reviewId, new String[]{articleId, m.userId});
        }
        m.state |= Moments.OFFLINE;
        long now = System.currentTimeMillis();
        Map<String, Object> body = Moments.map("reviewId", reviewId);
        body.put("appealType", 1);
        body.put("reauditable", 1);
        body.put("type", 2);
        body.put("typeTip", "Moment taken down");
        body.put("content", "Your moment \"" + m.articleContent + "\" was taken down after review.");
        body.put("reason", reason);
        body.put("publishTime", String.valueOf(m.createTime));
        body.put("createTime", String.valueOf(now));
        Map<String, Object> msg = Moments.map("opTpye", 32);
        msg.put("articleId", articleId);
        msg.put("articleContent", body.get("content"));
        msg.put("createTime", now / 1000);
        msg.put("body", new Gson().toJson(body));
        Store.Account review = new Store.Account();
        review.userId = "0";
        review.nickname = "Moments review";
        ImServer.momentNotice(m.userId, review, msg);
        return reviewId;
    }

    /** The appeal filed against this review, or null. */
    public static synchronized Map<String, Object> appeal(String reviewId) {
        return appeals.get(reviewId);
    }

    /** The text with each word the glossary knows (in any of its languages) put into language column to. */
    static String translate(String text, int to) {
        Matcher words = Pattern.compile("[\\p{L}']+").matcher(text);
        StringBuilder out = new StringBuilder();
        while (words.find()) {
            String word = words.group();
            String put = word;
            for (String[] row : GLOSSARY) {
                for (String w : row) {
                    if (w.equalsIgnoreCase(word)) {
                        put = Character.isUpperCase(word.charAt(0))
                                ? Character.toUpperCase(row[to].charAt(0)) + row[to].substring(1) : row[to];
                    }
                }
            }
            words.appendReplacement(out, Matcher.quoteReplacement(put));
        }
        return words.appendTail(out).toString();
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/moment/v1.0/article/video", (r, me) -> {
            if (!Store.moments.containsKey(Moments.p(r, "articleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            synchronized (MomentExtras.class) {
                watched.computeIfAbsent(Moments.p(r, "articleId"), k -> new LinkedHashMap<>())
                        .merge(me.userId, (long) Moments.number(Moments.p(r, "dur")), Math::max);
            }
            return Envelope.ok(null);
        });
        // the target's moments with files the caller may see, newest first
        user.put("/moment/v2.0/article/getTargetList", (r, me) -> {
            Moments.expire();
            List<Object> album = new ArrayList<>();
            for (Store.Moment m : Store.momentsOf(Moments.p(r, "targetId"))) {
                if (!m.articleInfo.isEmpty() && Moments.readable(m, me)) {
                    album.add(Moments.view(m, me));
                }
            }
            return Envelope.ok(Moments.slice(album, Moments.number(Moments.p(r, "page")), Moments.number(Moments.p(r, "size"))));
        });
        // a live's recording downloaded from a moment
        user.put("/video/inc/download", (r, me) -> {
            if (Store.live(Moments.p(r, "liveId")) == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such live");
            }
            synchronized (MomentExtras.class) {
                downloads.merge(Moments.p(r, "liveId"), 1, Integer::sum);
            }
            return Envelope.ok(null);
        });
        // whom the caller may make a live's admins: those they and who follow each other, less the ones picked (excludes)
        user.put("/watch/v1.0/user/pageAdminUser", (r, me) -> {
            String excludes = r.params.getOrDefault("excludes", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : Media.following(me.userId)) {
                if (Media.following(id).contains(me.userId) && !excludes.contains("\"" + id + "\"")) {
                    Map<String, Object> u = Moments.map("userId", id);
                    u.put("userType", 0);
                    u.put("followName", Store.accounts.get(id).nickname);
                    u.put("followPic", Store.accounts.get(id).image);
                    u.put("relation", 3);
                    rows.add(u);
                }
            }
            return Envelope.ok(Moments.slice(rows, Moments.number(Moments.p(r, "page")), 40));
        });
        user.put("/moment/v1.0/emoji/getEmojiList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] f : FEELINGS) {
                Map<String, Object> feeling = Moments.map("id", f[0]);
                feeling.put("descode", Integer.parseInt(f[0]));
                feeling.put("desc", f[1]);
                feeling.put("unicode", f[2]);
                list.add(feeling);
            }
            return Envelope.ok(list);
        });
        // a moment's or comment's text in the target language: each word the glossary knows is put into that language
        user.put("/moment/v1.0/translate", (r, me) -> {
            int to = GLOSSARY_LANGUAGES.indexOf(Moments.p(r, "target").toLowerCase(Locale.ROOT));
            if (to < 0 || Moments.p(r, "text").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "This text can't be translated");
            }
            return Envelope.ok(Moments.map("text", translate(Moments.p(r, "text"), to)));
        });
        // nothing in the app calls decideReport; the request names nothing but the signed-in caller, who may go on
        user.put("/moment/v1.0/report/decide", (r, me) -> Envelope.ok(null));
        // a message to a public account
        user.put("/moment/v1.0/public/chat/send", (r, me) -> {
            String to = Moments.p(r, "toId");
            if (!Store.accounts.containsKey(to) || Moments.p(r, "msg").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "The message can't be sent");
            }
            Map<String, Object> msg = Moments.map("fromUserId", me.userId);
            msg.put("msg", Moments.p(r, "msg"));
            msg.put("createTime", System.currentTimeMillis());
            synchronized (MomentExtras.class) {
                publicChats.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
            }
            return Envelope.ok(null);
        });
        // follows each friend listed (followUsers: followId, followName, followPic)
        user.put("/moment/v1.0/follow/lists", (r, me) -> {
            JsonElement users = JsonParser.parseString(r.params.getOrDefault("followUsers", "[]"));
            if (!users.isJsonArray()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No users to follow");
            }
            for (JsonElement u : (JsonArray) users) {
                String id = u.getAsJsonObject().has("followId") ? u.getAsJsonObject().get("followId").getAsString() : "";
                if (Store.accounts.containsKey(id) && !id.equals(me.userId)) {
                    Media.follow(me.userId, id);
                }
            }
            return Envelope.ok(null);
        });
        // a follower's request (followId) let through (state 1) or turned down
        user.put("/moment/v1.0/passThrough", (r, me) -> {
            String follower = Moments.p(r, "followId");
            if (!Store.accounts.containsKey(follower)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            int state = Moments.number(Moments.p(r, "state"));
            synchronized (MomentExtras.class) {
                followRequests.computeIfAbsent(me.userId, k -> new LinkedHashMap<>()).put(follower, state);
            }
            if (state == 1) {
                Media.follow(follower, me.userId);
            }
            return Envelope.ok(null);
        });
        // the caller's answer to a tag of theirs in a moment
        user.put("/moment/v1.0/notify/audit_tag", (r, me) -> {
            if (!Store.moments.containsKey(Moments.p(r, "articleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            synchronized (MomentExtras.class) {
                tagReviews.computeIfAbsent(Moments.p(r, "articleId"), k -> new LinkedHashMap<>())
                        .put(me.userId, Moments.number(Moments.p(r, "state")));
            }
            return Envelope.ok(null);
        });
        // one appeal per moderation decision, by the author of the moment it took down
        user.put("/moment/v1.0/contentfilter/appeal/apply", (r, me) -> {
            String review = Moments.p(r, "reviewId");
            synchronized (MomentExtras.class) {
                if (!reviews.containsKey(review) || !reviews.get(review)[1].equals(me.userId)) {
                    return Envelope.error(Envelope.BAD_REQUEST, "This decision can't be appealed");
                }
                if (Moments.p(r, "applyReason").isEmpty()) {
                    return Envelope.error(Envelope.BAD_REQUEST, "Say why you appeal");
                }
                if (appeals.containsKey(review)) {
                    return Envelope.error(Envelope.BAD_REQUEST, "You have appealed already");
                }
                Map<String, Object> appeal = Moments.map("userId", me.userId);
                appeal.put("appealType", Moments.number(Moments.p(r, "appealType")));
                appeal.put("applyReason", Moments.p(r, "applyReason"));
                appeals.put(review, appeal);
            }
            return Envelope.ok(null);
        });
    }
}
