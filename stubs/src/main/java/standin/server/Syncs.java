// Stand-in for the app's servers: what the app fetches by itself once logged in. The modules' unread counts on the
// Discover grid (moments: likes and comments others left on my moments; watch: my watch notices; podcasts: my
// unread podcast notices), less what the app reported as seen (setUnReadCount); the operators' broadcasts, each
// handed once to a user's app (verId: how many it has); the moment file token the app sends with moment images;
// the watch service's settings the operators keep (video length and upload size limits, the video-count popup).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;

public final class Syncs {

    /** user id -> module -> how many of its notices the user has seen */
    private static final Map<String, Map<String, Integer>> seen = new LinkedHashMap<>();
    /** the operators' broadcasts (the app's BroadcastMessage names), oldest first */
    private static final List<Map<String, Object>> broadcasts = new ArrayList<>();
    /** moment file token -> {user id, role (r read, w write), type, expiry ms} */
    private static final Map<String, String[]> tokens = new LinkedHashMap<>();
    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000;

    /** The watch service's settings: longest video (minutes), largest upload (MB), the video-count popup (the app's VideoCountPopUpBean names; state "1" shows it). */
    public static volatile int videoMaxMinutes = 20;
    public static volatile int uploadLimitMb = 500;
    private static volatile Map<String, Object> videoCountPopUp = popUp("0", 0, 0);

    private Syncs() {
    }

    // ---------- for tests and the operators' console ----------

    /** The operators send every user this text message in the name of this sender. */
    public static synchronized void broadcast(String fromId, String fromNickname, String text) {
        Map<String, Object> m = Watches.map("fromId", fromId);
        m.put("fromNickname", fromNickname);
        m.put("fromHeadImg", "0");
        m.put("msgId", String.valueOf(System.currentTimeMillis() * 10 + broadcasts.size()));
        m.put("serverTime", String.valueOf(System.currentTimeMillis()));
        m.put("opType", 1);
        m.put("isTransmit", 0);
        m.put("msgType", 1);
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        m.put("msg", Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)));
        broadcasts.add(m);
    }

    /** The operators show the video-count popup on Watch from now on, once every this many days, for this many seconds. */
    public static void showVideoCountPopUp(int everyDays, int seconds) {
        videoCountPopUp = popUp("1", everyDays, seconds);
    }

    /** The moment file tokens issued to this user, as {role, type}. */
    public static synchronized List<String[]> tokensOf(String userId) {
        List<String[]> mine = new ArrayList<>();
        for (String[] t : tokens.values()) {
            if (t[0].equals(userId)) {
                mine.add(new String[]{t[1], t[2]});
            }
        }
        return mine;
    }

    /** How many of this module's notices ("moment", "watch", "podcast") the user has not seen. */
    public static synchronized int unread(String userId, String module) {
        int all = noticed(userId, module);
        return all - Math.min(all, seen.getOrDefault(userId, Map.of()).getOrDefault(module, 0));
    }

    private static Map<String, Object> popUp(String state, int everyDays, int seconds) {
        Map<String, Object> p = Watches.map("state", state);
        p.put("starTime", String.valueOf(System.currentTimeMillis() / 1000 - 1));
        p.put("frequency", String.valueOf(everyDays));
        p.put("duration", String.valueOf(seconds));
        return p;
    }

    /** How many notices of this module the user has had (podcasts: not yet read on the podcast pages). */
    private static int noticed(String userId, String module) {
        switch (module) {
            case "moment": {
                int n = 0;
                for (Store.Moment m : Store.momentsOf(userId)) {
                    n += m.likes.size() - (m.likes.contains(userId) ? 1 : 0);
                    for (Map<String, Object> c : m.comments) {
                        n += userId.equals(c.get("fromUid")) ? 0 : 1;
                    }
                }
                return n;
            }
            case "watch":
                synchronized (WatchNotices.class) {
                    return WatchNotices.notices.getOrDefault(userId, List.of()).size();
                }
            case "podcast":
                return Podcasts.unreadNotices(userId);
            default:
                return 0;
        }
    }

    // ---------- routes ----------

    static void register(Map<String, Routes.Handler> user, Map<Integer, Map<String, Routes.Handler>> services) {
        user.put("/notice/unReadCount", (r, me) -> {
            Map<String, Object> counts = Watches.map("moment", unread(me.userId, "moment"));
            counts.put("watch", unread(me.userId, "watch"));
            counts.put("podcast", unread(me.userId, "podcast"));
            return Envelope.ok(counts);
        });
        // the app saw all but count of a module's notices
        user.put("/notice/setUnReadCount", (r, me) -> {
            String module = Watches.p(r, "module");
            synchronized (Syncs.class) {
                int all = noticed(me.userId, module);
                seen.computeIfAbsent(me.userId, k -> new LinkedHashMap<>())
                        .put(module, Math.max(0, all - Math.max(0, Watches.number(Watches.p(r, "count")))));
            }
            return Envelope.ok(null);
        });
        // items of type 1 carry a message; verId: how many broadcasts the app now has
        user.put("/notice/broadcast", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (Syncs.class) {
                int from = Math.min(Math.max(0, Watches.number(Watches.p(r, "verId"))), broadcasts.size());
                int size = Math.max(1, Watches.number(Watches.p(r, "pageNumber")));
                int to = Math.min(broadcasts.size(), from + size);
                for (Map<String, Object> m : broadcasts.subList(from, to)) {
                    Map<String, Object> item = Watches.map("type", 1);
                    item.put("msgJson", new Gson().toJson(m));
                    list.add(item);
                }
                Map<String, Object> data = Watches.map("verId", String.valueOf(to));
                data.put("list", list);
                return Envelope.ok(data);
            }
        });
        // role w to upload, r to read; the token lasts an hour
        user.put("/moment/token/getToken", (r, me) -> {
            String token = Store.random(32);
            long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
            synchronized (Syncs.class) {
                tokens.put(token, new String[]{me.userId, Watches.p(r, "role"), Watches.p(r, "type"), String.valueOf(expiry)});
            }
            Map<String, Object> data = Watches.map("token", token);
            data.put("expiryTime", expiry);
            return Envelope.ok(data);
        });
        services.computeIfAbsent(18190, k -> new LinkedHashMap<>()).put("/watch/v1.0/commonConfig", (r, me) -> {
            Map<String, Object> config = Watches.map("duration", videoMaxMinutes);
            config.put("uploadLimitSize", uploadLimitMb);
            config.put("videoCountPopUp", videoCountPopUp);
            return Envelope.ok(config);
        });
    }
}
