// Stand-in for the app's servers: a wallet user's saved billers and merchants (/wallet/collection/*), kept per
// user, pinned ones first, each answered with the biller it was saved for. State is guarded by Store's lock.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class WalletPayees {

    private static final String[] FIELDS = {"collectionAlias", "merchantCode", "mobile", "accountNo", "billerCode"};
    /** Saved payees by user id, in the order saved (the app's WalletCollectionModel names). */
    static final Map<String, List<Map<String, Object>>> saved = new HashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(900);

    private WalletPayees() {
    }

    /** The saved payees of a user (collectionAlias, accountNo, billerCode, top ...). */
    public static List<Map<String, Object>> saved(String userId) {
        synchronized (Store.class) {
            return new ArrayList<>(saved.getOrDefault(userId, List.of()));
        }
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/wallet/collection/save", (r, me) -> {
            String[] biller = biller(Wallets.p(r, "serviceId"));
            if (biller == null || Wallets.p(r, "collectionAlias").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "Name the payee of a known biller");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", IDS.incrementAndGet());
            for (String f : FIELDS) {
                c.put(f, Wallets.p(r, f));
            }
            c.put("collectionType", Integer.parseInt(Wallets.p(r, "collectionType")));
            c.put("countryId", Wallets.p(r, "countryId"));
            c.put("serviceId", biller[1]);
            c.put("top", 0);
            saved.computeIfAbsent(me.userId, k -> new ArrayList<>()).add(c);
            return Envelope.ok(null);
        });
        user.put("/wallet/collection/update", (r, me) -> {
            Map<String, Object> c = find(me, Wallets.p(r, "id"));
            if (c == null) {
                return Envelope.error(1001, "No such saved payee");
            }
            for (String f : FIELDS) {
                if (r.params.containsKey(f)) {
                    c.put(f, Wallets.p(r, f));
                }
            }
            return Envelope.ok(null);
        });
        user.put("/wallet/collection/top", (r, me) -> {
            Map<String, Object> c = find(me, Wallets.p(r, "id"));
            if (c == null) {
                return Envelope.error(1001, "No such saved payee");
            }
            c.put("top", "1".equals(Wallets.p(r, "type")) ? 1 : 0);
            return Envelope.ok(null);
        });
        user.put("/wallet/collection/delete", (r, me) -> {
            Map<String, Object> c = find(me, Wallets.p(r, "id"));
            return c != null && saved.get(me.userId).remove(c) ? Envelope.ok(null) : Envelope.error(1001, "No such saved payee");
        });
        // 1-based pages of size of one country's payees of one type
        user.put("/wallet/collection/list", (r, me) -> {
            List<Map<String, Object>> all = matching(r, me, "");
            int size = Integer.parseInt(Wallets.p(r, "size"));
            int from = Math.min(all.size(), (Integer.parseInt(Wallets.p(r, "page")) - 1) * size);
            List<Map<String, Object>> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("list", page);
            model.put("numberOfElement", page.size());
            return Envelope.ok(model);
        });
        user.put("/wallet/collection/queryByCondition", (r, me) -> Envelope.ok(matching(r, me, Wallets.p(r, "condition").toLowerCase())));
    }

    /** The user's payees of the asked country and type whose name or codes hold the condition, pinned first, each with its biller. */
    private static List<Map<String, Object>> matching(Request r, Account me, String condition) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : saved.getOrDefault(me.userId, List.of())) {
            boolean holds = false;
            for (String f : FIELDS) {
                holds |= ((String) c.get(f)).toLowerCase().contains(condition);
            }
            if (holds && c.get("countryId").equals(Wallets.p(r, "countryId"))
                    && c.get("collectionType").toString().equals(Wallets.p(r, "collectionType"))) {
                Map<String, Object> row = new LinkedHashMap<>(c);
                String[] b = biller((String) c.get("serviceId"));
                Map<String, Object> service = new LinkedHashMap<>();
                service.put("serviceId", b[1]);
                service.put("name", b[2]);
                service.put("type", Integer.parseInt(b[3]));
                service.put("countryId", b[0]);
                row.put("tbWalletService", service);
                list.add(row);
            }
        }
        list.sort(Comparator.comparing(c -> -(Integer) c.get("top")));
        return list;
    }

    private static Map<String, Object> find(Account me, String id) {
        for (Map<String, Object> c : saved.getOrDefault(me.userId, List.of())) {
            if (c.get("id").toString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String[] biller(String serviceId) {
        for (String[] b : Wallets.BILLERS) {
            if (b[1].equals(serviceId)) {
                return b;
            }
        }
        return null;
    }
}
