// Stand-in for the app's servers: the chat module's routes (main API host) and what they keep. Red envelopes: the
// currencies a user can send one in (their pay balances, each up to their transfer limit per transaction). No
// fixed answers: every reply is made from the Store. State is guarded by Store's lock, as the routes are.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;

final class Chats {

    private Chats() {
    }

    static void register(Map<String, Routes.Handler> user) {
        // the red-envelope settings of the gift-card screen (the app's redEnvelopeBean)
        user.put("/common/redpack/userInfo", (r, me) -> {
            List<Map<String, Object>> currencies = new ArrayList<>();
            Object perTransaction = Store.payLimits(me, 0).get(0).get("perTransactionAmount");
            for (Map.Entry<String, BigDecimal> balance : Store.payBalances(me).entrySet()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("name", balance.getKey());
                c.put("icon", "");
                c.put("limitAmount", perTransaction);
                c.put("balance", balance.getValue());
                currencies.add(c);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("supportedCurrencieList", currencies);
            return Envelope.ok(info);
        });
    }
}
