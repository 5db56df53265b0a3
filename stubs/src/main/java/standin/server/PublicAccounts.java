// Stand-in for the app's servers: moments public (business) accounts (main API host). A user registers one on the
// registration page the app hands out (account/register's url); its profile, its statistics (followers, the
// caller's follow and notification switch) and messages sent to it are kept here and in Media's follows, and
// every answer is made from them.
package standin.server;

import com.belvelio.sasa.common.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public final class PublicAccounts {

    /** the registration page, on the main API host */
    private static final String PAGE = "/moment/public/register";

    /** owner's user id -> the account's profile (the app's PublicAccountUserIndexBean names) */
    private static final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    /** account id -> who turned its notifications on */
    private static final Map<String, Set<String>> toasts = new LinkedHashMap<>();
    /** account id -> the messages sent to it (fromId, content), oldest first */
    private static final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();

    private PublicAccounts() {
    }

    /** Registers this user's public account (what the registration page does); it is approved at once. */
    public static synchronized void register(String userId, String name, String category) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("name", name);
        profile.put("username", Store.accounts.get(userId).userName);
        profile.put("type", 1);
        profile.put("head", Store.accounts.get(userId).image);
        profile.put("category", category);
        for (String field : new String[]{"cover", "intro", "website", "email_vw", "phone_vw", "workingStartTime", "workingEndTime"}) {
            profile.put(field, "");
        }
        accounts.put(userId, profile);
    }

    /** Whether this user's notifications of this public account are on. */
    public static synchronized boolean toastOn(String accountId, String userId) {
        return toasts.getOrDefault(accountId, Set.of()).contains(userId);
    }

    /** The messages sent to this public account (fromId, content), oldest first. */
    public static synchronized List<Map<String, Object>> messages(String accountId) {
        return new ArrayList<>(messages.getOrDefault(accountId, List.of()));
    }

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user) {
        // 0: none yet (with the registration page), 2: approved
        user.put("/moment/v1.0/account/register", (r, me) -> {
            synchronized (PublicAccounts.class) {
                Map<String, Object> info = Moments.map("state", accounts.containsKey(me.userId) ? 2 : 0);
                info.put("url", AppConfig.osVersion + PAGE + "?userId=" + me.userId);
                if (accounts.containsKey(me.userId)) {
                    Map<String, Object> bean = Moments.map("nick", accounts.get(me.userId).get("name"));
                    bean.put("head", accounts.get(me.userId).get("head"));
                    bean.put("type", 1);
                    info.put("publicBean", bean);
                }
                return Envelope.ok(info);
            }
        });
        open.put(PAGE, (r, me) -> {
            String userId = r.params.getOrDefault("userId", "");
            String name = r.params.getOrDefault("name", "").trim();
            String text;
            if (!Store.accounts.containsKey(userId)) {
                text = "<p>Unknown user</p>";
            } else if (name.isEmpty()) {
                text = "<form method=\"get\"><input type=\"hidden\" name=\"userId\" value=\"" + userId + "\">"
                        + "Name <input name=\"name\"> Category <input name=\"category\"> <button>Register</button></form>";
            } else {
                register(userId, name, r.params.getOrDefault("category", ""));
                text = "<p>Your public account " + name.replace("<", "&lt;") + " is registered.</p>";
            }
            return StandInServers.Response.bytes("text/html; charset=utf-8",
                    ("<html><body><h1>Public account</h1>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        user.put("/moment/v1.0/account/profile/get", (r, me) -> {
            synchronized (PublicAccounts.class) {
                Map<String, Object> profile = accounts.get(Moments.p(r, "targetId"));
                return profile == null ? Envelope.error(Envelope.BAD_REQUEST, "No such public account") : Envelope.ok(profile);
            }
        });
        user.put("/moment/v1.0/account/main/get", (r, me) -> {
            String id = Moments.p(r, "targetId");
            synchronized (PublicAccounts.class) {
                if (!accounts.containsKey(id)) {
                    return Envelope.error(Envelope.BAD_REQUEST, "No such public account");
                }
            }
            int followers = 0;
            for (String other : Store.accounts.keySet()) {
                followers += Media.following(other).contains(id) ? 1 : 0;
            }
            boolean followed = Media.following(me.userId).contains(id);
            Map<String, Object> count = Moments.map("following", Media.following(id).size());
            count.put("follower", followers);
            count.put("like", 0);
            Map<String, Object> stats = Moments.map("count", count);
            stats.put("followed", followed ? 1 : 0);
            stats.put("toast", toastOn(id, me.userId) ? 1 : 0);
            stats.put("canMsg", 1);
            stats.put("openMsg", 1);
            stats.put("type", 1);
            return Envelope.ok(stats);
        });
        // op 1: notifications on, 0: off
        user.put("/moment/v1.0/account/toast", (r, me) -> {
            synchronized (PublicAccounts.class) {
                if (!accounts.containsKey(Moments.p(r, "targetId"))) {
                    return Envelope.error(Envelope.BAD_REQUEST, "No such public account");
                }
                Set<String> on = toasts.computeIfAbsent(Moments.p(r, "targetId"), k -> new LinkedHashSet<>());
                if (Moments.number(Moments.p(r, "op")) == 1) {
                    on.add(me.userId);
                } else {
                    on.remove(me.userId);
                }
                return Envelope.ok(null);
            }
        });
    }
}
