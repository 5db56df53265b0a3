// Stand-in for the app's servers: the account-deletion routes (main API host) and what they keep. The user gives
// reasons, must have no e-wallet balance left (Account.payBalances), reads the terms, proves it is them (SMS or mail code, or a
// linked platform account), then confirms: the account and its sessions are gone. Replies are made from this state.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Deletions {

    /** Reasons a user can pick (ids 1..n). */
    static final String[] REASONS = {"I have another account", "I don't use the app any more", "Privacy concerns", "Too many notifications"};
    /** Terms texts by id (/common/terms/info); 2 is the account-deletion agreement. */
    public static final Map<String, String> terms = new HashMap<>();
    /** Reason ids given, by user id. */
    static final Map<String, List<Integer>> reasons = new HashMap<>();
    /** Users who proved for deletion that they are the account's owner. */
    static final Set<String> verified = new HashSet<>();

    static {
        terms.put("2", "Deleting your account removes your profile, chats and contacts. It cannot be undone.");
    }

    private Deletions() {
    }

    // ---------- for tests ----------

    /** The reason ids the user gave, or null. */
    public static synchronized List<Integer> reasons(String userId) {
        return reasons.get(userId);
    }

    // ---------- routes ----------

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user) {
        open.put("/common/terms/info", (r, me) -> terms.containsKey(p(r, "id"))
                ? Envelope.ok(Map.of("content", terms.get(p(r, "id")))) : Envelope.error(1001, "No such terms"));
        user.put("/user/listDeleteReason", (r, me) -> Envelope.ok(reasonList()));
        user.put("/user/saveUserDeleteReason", Deletions::saveReasons);
        user.put("/user/balanceLoad", Deletions::balance);
        user.put("/user/deleteAccountInfo", Deletions::accountInfo);
        user.put("/notice/sendingDeleteAccountMail", (r, me) -> {
            if (me.email == null || me.emailState != 3) {
                return Envelope.error(1001, "No verified e-mail address on this account");
            }
            Store.issueCode(mailKey(me.email), "16", me.email);
            return Envelope.ok(null);
        });
        user.put("/notice/verifyDeleteAccountMail", (r, me) -> proved(me, me.email != null
                && Store.checkCode(mailKey(me.email), p(r, "verify"), true)));
        user.put("/user/verifyThirdParty", (r, me) -> {
            Store.Oauth o = me.oauth.get(p(r, "uid"));
            return o != null && String.valueOf(o.type).equals(p(r, "type")) ? proved(me, true)
                    : Envelope.error(1014, "This platform account is not linked to you");
        });
        // an SMS code of scene 16 to the account's own number proves the owner too
        Routes.Handler verifySms = open.get("/notice/verifySms");
        open.put("/notice/verifySms", (r, me) -> {
            Object reply = verifySms.handle(r, me);
            if ("16".equals(p(r, "type")) && me != null && p(r, "mobile").equals(me.mobile)
                    && p(r, "countryCode").equals(me.mobileCode) && isOk(reply)) {
                verified.add(me.userId);
            }
            return reply;
        });
        user.put("/user/finalConfirmation", Deletions::delete);
    }

    private static List<Map<String, Object>> reasonList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < REASONS.length; i++) {
            Map<String, Object> reason = new LinkedHashMap<>();
            reason.put("id", String.valueOf(i + 1));
            reason.put("title", REASONS[i]);
            list.add(reason);
        }
        return list;
    }

    /** reason: comma-separated reason ids. */
    private static Object saveReasons(Request r, Account me) {
        List<Integer> ids = new ArrayList<>();
        for (String id : p(r, "reason").split(",")) {
            int n = id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0;
            if (n < 1 || n > REASONS.length) {
                return Envelope.error(Envelope.BAD_REQUEST, "Pick known reasons");
            }
            ids.add(n);
        }
        reasons.put(me.userId, ids);
        return Envelope.ok(null);
    }

    /** The app's BalanceBean: allowedDel when nothing is left in the e-wallet; else what is, per currency (no loans are served). */
    private static Object balance(Request r, Account me) {
        String balance = amounts(me.payBalances);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("allowedDel", balance.isEmpty());
        bean.put("balance", balance);
        return Envelope.ok(bean);
    }

    private static String amounts(Map<String, BigDecimal> byCurrency) {
        StringBuilder sb = new StringBuilder();
        if (byCurrency != null) {
            new TreeMap<>(byCurrency).forEach((currency, amount) -> {
                if (amount.signum() != 0) {
                    sb.append(sb.length() > 0 ? ", " : "").append(currency).append(' ').append(amount.setScale(2).toPlainString());
                }
            });
        }
        return sb.toString();
    }

    /** The app's AccountInfoBean: the ways the user can prove it is them. */
    private static Object accountInfo(Request r, Account me) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("mobile", me.mobile);
        info.put("countryCode", me.mobileCode);
        info.put("email", me.emailState == 3 ? me.email : null);
        List<Map<String, Object>> oauth = new ArrayList<>();
        for (Store.Oauth o : me.oauth.values()) {
            oauth.add(Map.of("type", o.type));
        }
        info.put("oauthList", oauth);
        return Envelope.ok(info);
    }

    private static Object proved(Account me, boolean ok) {
        if (!ok) {
            return Envelope.error(1010, "The verification code is wrong or has expired");
        }
        verified.add(me.userId);
        return Envelope.ok(null);
    }

    /** Deletes the account of a user who proved it is them and has nothing left in the e-wallet. */
    private static Object delete(Request r, Account me) {
        if (!verified.contains(me.userId)) {
            return Envelope.error(1019, "Verify your identity first");
        }
        if (!amounts(me.payBalances).isEmpty()) {
            return Envelope.error(1019, "Empty your wallet first");
        }
        Store.accounts.remove(me.userId);
        Store.sessions.values().removeIf(s -> s.userId.equals(me.userId));
        verified.remove(me.userId);
        return Envelope.ok(null);
    }

    private static boolean isOk(Object reply) {
        return reply instanceof Map && Integer.valueOf(Envelope.OK).equals(((Map<?, ?>) reply).get("code"));
    }

    private static String mailKey(String email) {
        return "mail:" + email.toLowerCase(Locale.ROOT);
    }

    private static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }
}
