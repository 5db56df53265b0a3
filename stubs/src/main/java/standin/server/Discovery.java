// Stand-in for the app's servers: the Discover tab's routes (main API host) and its catalogue. Services and
// mini-apps of the explore grid (the app's ExploreEntity names), the banners and the notice line; mini-apps are
// known by appId and may ask the user to authorise them (an authorization code their own server redeems through
// Store.redeemCode). Country services (the explore tree: categories of apps offered per country, some popular)
// and the countries that have any; the free Wi-Fi hotspots operators registered, searched by distance. Replies
// are made from this state.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Discovery {

    /** A grid entry: type (1 moments, 9 Wi-Fi finder ...), actionType (0 web page, 1 partner app, 2 in-app, 3 sub-page). */
    public static final class Service {
        public String type;
        public String actionType;
        public String title;
        public String description;
        public String redirectUrl;
        public String androidPackageName;
        public String androidDownAddress;
        public String newIcon;
        public String image;
        /** the mini-app's open-platform id (not sent with the grid) */
        public transient String appId;
        /** shown to visitors (kyc 0) too */
        public transient boolean forVisitors;
        public List<Service> discoveryPageVoList;
    }

    /** A country service or its category (the app's DiscoveryTreeModel.TreePartModel names). */
    public static final class Part {
        public String id;
        public String name;
        public String icon;
        public String redirectUrl;
        public int actionType;
        public boolean takeToken;
        /** an app's category id and the countries (ISO ids) it serves; popular apps head the tree */
        public transient String categoryId;
        public transient List<String> countries = new ArrayList<>();
        public transient boolean popular;
    }

    /** Country services: categories, then apps, in order. */
    public static final List<Part> categories = new ArrayList<>();
    public static final List<Part> apps = new ArrayList<>();
    /** How many popular apps the tree shows (the rest behind "all"). */
    static final int POPULAR_SHOWN = 3;

    /** Registered free Wi-Fi hotspots (the app's WifiBean names). */
    public static final List<Map<String, Object>> hotspots = new ArrayList<>();

    /** The grid, in order. */
    public static final List<Service> services = new ArrayList<>();
    /** Banners: {title, fileUrl, redirectUrl}. */
    public static final List<Map<String, Object>> banners = new ArrayList<>();
    /** The notice line under the banner; null for none. */
    public static volatile String notice = "Wi-Fi Finder now lists hotspots near you";
    public static volatile String title = "Discover";

    static {
        add("1", "2", "Moments", null).forVisitors = true;
        Service bus = add("0", "0", "Bus Tickets", "https://explore.chat-app.example:12110/#/bus");
        bus.appId = "bus-tickets";
        bus.description = "Book intercity buses";
        add("9", "2", "Wi-Fi Finder", null);
        // the in-app entries the grid opens (ExploreListAdapter.handleAction, actionType 2)
        add("7", "2", "Watch", null);
        add("8", "2", "Podcasts", null);
        add("15", "2", "Live", null);
        add("16", "2", "Remit", null);
        add("5", "2", "Country Services", null);
        add("4", "2", "Wallet", null);
        add("2", "2", "Group Call", null);
        add("13", "2", "Chats", null);
        add("14", "2", "Contacts", null);
        add("10", "2", "Language", null);
        Part transport = category("Transport");
        Part money = category("Money");
        countryApp(transport, "City Taxi", "https://explore.chat-app.example:12110/#/taxi", true, "ZW", "ZA");
        countryApp(transport, "Rail Tickets", "https://explore.chat-app.example:12110/#/rail", false, "ZA");
        countryApp(money, "Zesa Tokens", "https://explore.chat-app.example:12110/#/zesa", true, "ZW");
        countryApp(money, "Micro Loans", "https://explore.chat-app.example:12110/#/loans", true, "ZW", "ZM");
        countryApp(money, "Savings Club", "https://explore.chat-app.example:12110/#/savings", true, "ZW");
        hotspot("Central Library", "Samora Machel Ave, Harare", -17.82920, 31.05220, "Library-Free");
        hotspot("Unity Square", "Nelson Mandela Ave, Harare", -17.83010, 31.04940, "Unity-Square-WiFi");
        hotspot("Avondale Shops", "King George Rd, Avondale", -17.80050, 31.03800, "Avondale-Guest");
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("title", "Send money home");
        banner.put("fileUrl", "https://explore.chat-app.example:12110/img/remit.png");
        banner.put("redirectUrl", "https://explore.chat-app.example:12110/#/remit");
        banners.add(banner);
    }

    private Discovery() {
    }

    /** Adds an entry to the grid (what the operators' console does). */
    public static synchronized Service add(String type, String actionType, String title, String redirectUrl) {
        Service s = new Service();
        s.type = type;
        s.actionType = actionType;
        s.title = title;
        s.redirectUrl = redirectUrl;
        services.add(s);
        return s;
    }

    /** Registers a free hotspot (what an operator does). */
    public static synchronized Map<String, Object> hotspot(String title, String address, double latitude, double longitude, String ssid) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", hotspots.size() + 1);
        h.put("title", title);
        h.put("address", address);
        h.put("latitude", latitude);
        h.put("longitude", longitude);
        h.put("ssids", ssid);
        hotspots.add(h);
        return h;
    }

    /** Adds a category of country services. */
    public static synchronized Part category(String name) {
        Part c = new Part();
        c.id = "cat" + (categories.size() + 1);
        c.name = name;
        categories.add(c);
        return c;
    }

    /** Adds a web app to a category, offered in the given countries. */
    public static synchronized Part countryApp(Part category, String name, String url, boolean popular, String... countries) {
        Part a = new Part();
        a.id = "app" + (apps.size() + 1);
        a.name = name;
        a.redirectUrl = url;
        a.takeToken = true;
        a.categoryId = category.id;
        a.popular = popular;
        a.countries.addAll(List.of(countries));
        apps.add(a);
        return a;
    }

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user) {
        user.put("/common/search/nearbywifi", (r, me) -> nearbyWifi(r));
        user.put("/discovery/v3/countryList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : Store.countries()) {
                if (!countryApps((String) c.get("countryId"), null).isEmpty()) {
                    list.add(c);
                }
            }
            return Envelope.ok(list);
        });
        user.put("/discovery/v3/tree", (r, me) -> tree(p(r, "countryId")));
        user.put("/discovery/v3/categoryApp", (r, me) -> Envelope.ok(countryApps(p(r, "countryId"), p(r, "categoryId"))));
        user.put("/discovery/v3/morePopular", (r, me) -> {
            List<Part> popular = new ArrayList<>();
            for (Part a : countryApps(p(r, "countryId"), null)) {
                if (a.popular) {
                    popular.add(a);
                }
            }
            return Envelope.ok(popular);
        });
        user.put("/discovery/new/pageList/v3", (r, me) -> Envelope.ok(grid(false)));
        user.put("/discovery/new/pageList/visitor", (r, me) -> {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("title", title);
            page.put("appList", grid(true));
            page.put("bannerList", banners);
            return Envelope.ok(page);
        });
        user.put("/discovery/new/pageList/info", (r, me) -> {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("title", title);
            page.put("notificatinStatus", notice == null ? 0 : 1);
            page.put("notificatinDescription", notice);
            page.put("alertType", 2);
            page.put("rotaionTime", 5);
            page.put("bannerCache", true);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bannerList", banners);
            info.put("explorePageEntity", page);
            return Envelope.ok(info);
        });
        user.put("/user/findRegistrationCountry", (r, me) -> {
            Map<String, Object> c = Store.country(me.countryId, me.mobileCode);
            if (c == null) {
                return Envelope.error(1001, "No registration country");
            }
            Map<String, Object> reg = new LinkedHashMap<>();
            reg.put("countryId", c.get("countryId"));
            reg.put("region", c.get("countryName"));
            return Envelope.ok(reg);
        });
        user.put("/v2/discovery/findByAppId", (r, me) -> {
            Service s = miniApp(r.path.split("/")[4]);
            if (s == null) {
                return Envelope.ok(List.of());
            }
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("name", s.title);
            part.put("icon", s.newIcon);
            part.put("mchId", s.appId);
            return Envelope.ok(List.of(part));
        });
        user.put("/authorize/oauth2/authorize", Discovery::authorize);
    }

    /** The hotspots within range (metres, as the app's reminder distance) of lat/lon, nearest first, with their distance. */
    private static synchronized Object nearbyWifi(Request r) {
        double lat, lon, range;
        try {
            lat = Double.parseDouble(p(r, "lat"));
            lon = Double.parseDouble(p(r, "lon"));
            range = Double.parseDouble(p(r, "range"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "lat, lon and range are needed");
        }
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> h : hotspots) {
            double metres = metres(lat, lon, (Double) h.get("latitude"), (Double) h.get("longitude"));
            if (metres <= range) {
                Map<String, Object> found = new LinkedHashMap<>(h);
                found.put("distance", (int) metres);
                near.add(found);
            }
        }
        near.sort((a, b) -> (Integer) a.get("distance") - (Integer) b.get("distance"));
        return Envelope.ok(near);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The apps offered in a country, of one category or of all. */
    private static synchronized List<Part> countryApps(String countryId, String categoryId) {
        List<Part> list = new ArrayList<>();
        for (Part a : apps) {
            if (a.countries.contains(countryId) && (categoryId == null || categoryId.equals(a.categoryId))) {
                list.add(a);
            }
        }
        return list;
    }

    /** The app's DiscoveryTreeModel for a country: the first popular apps and the categories that have apps there. */
    private static Object tree(String countryId) {
        Map<String, Object> country = Store.country(countryId, null);
        if (country == null) {
            return Envelope.error(1001, "No such country");
        }
        List<Part> popular = new ArrayList<>();
        List<Part> offered = new ArrayList<>();
        for (Part a : countryApps(countryId, null)) {
            if (a.popular && popular.size() < POPULAR_SHOWN) {
                popular.add(a);
            }
        }
        for (Part c : categories) {
            if (!countryApps(countryId, c.id).isEmpty()) {
                offered.add(c);
            }
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("countryId", countryId);
        tree.put("country", country.get("countryName"));
        tree.put("mobilePrefix", country.get("countryCode"));
        tree.put("disBannerEntityList", new ArrayList<>());
        tree.put("popularAppList", popular);
        tree.put("disCategoryEntityList", offered);
        tree.put("popularTitle", "Popular in " + country.get("countryName"));
        tree.put("categoryTitle", "Categories");
        return Envelope.ok(tree);
    }

    /** The grid for registered users, or the visitors' part of it. */
    private static synchronized List<Service> grid(boolean visitors) {
        List<Service> list = new ArrayList<>();
        for (Service s : services) {
            if (!visitors || s.forVisitors) {
                list.add(s);
            }
        }
        return list;
    }

    static synchronized Service miniApp(String appId) {
        for (Service s : services) {
            if (appId.equals(s.appId)) {
                return s;
            }
        }
        return null;
    }

    /** response_type code: an authorization code of this user for the mini-app and scope. */
    private static Object authorize(Request r, Account me) {
        String appId = p(r, "appId");
        if (miniApp(appId) == null) {
            return Envelope.error(1030, "This mini-app is not registered");
        }
        boolean known = false;
        for (String[] s : Store.OAUTH_SCOPES) {
            known |= s[0].equals(p(r, "scope"));
        }
        if (!"code".equals(p(r, "response_type")) || !known) {
            return Envelope.error(Envelope.BAD_REQUEST, "response_type code and a known scope are needed");
        }
        return Envelope.ok(Map.of("code", Store.grantCode(me, appId, p(r, "scope"))));
    }

    private static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }
}
