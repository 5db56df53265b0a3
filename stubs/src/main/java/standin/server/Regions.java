// Stand-in for the app's servers: the region pickers' lists in wallet mode (main API host). The countries
// come from the wallet's tables: where mobile money can be linked, where billers are served. Each list is
// made from that state.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Regions {

    private Regions() {
    }

    static void register(Map<String, Routes.Handler> user) {
        // where a wallet can be opened (the mobile-money countries)
        user.put("/common/walletCountryCode", (r, me) -> Envelope.ok(regions(Wallets.linkCountries())));
        // where the wallet's services (billers) are offered: the app's WalletServiceRegion
        user.put("/wallet/countryService", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : regions(Wallets.billerCountries())) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("countryId", c.get("countryId"));
                s.put("country", c.get("countryName"));
                s.put("countryCode", c.get("countryCode"));
                list.add(s);
            }
            return Envelope.ok(list);
        });
        // the countries a wallet's contacts (next of kin, exchange account) may be in: every country served
        user.put("/wallet/listCountry", (r, me) -> Envelope.ok(Store.countries()));
    }

    /** The app's Region entries of these countries. */
    private static List<Map<String, Object>> regions(List<String> countryIds) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : countryIds) {
            Map<String, Object> c = Store.country(id, null);
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }
}
