// Stand-in for the app's servers: the watch service (AppConfig.buildFlavor, port 18190) beyond Media's home list,
// like and comment routes, and the watch file server's play token (AppConfig.serverHost, 39101). It keeps the
// catalogue's categories and banners, what each video was filed under (category, album, its file), the albums,
// and per user the categories picked, whom they follow, the albums they subscribed to, their wish list and what
// they watched. Replies are made from this state and the Store's videos; a video's file is served by Files only
// with a play token this stand-in issued for it.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Watches {

    /** What a video was filed under and its file (the Store holds its title, uploader and time). */
    static final class Filed {
        String categoryId = "";
        String albumId;
        String desc = "";
        String fileId;
        String url;
        String cover;
        long duration;
        long size;
        int screenWide = 1280;
        int screenHigh = 720;
        /** 0 public, 1 followers only, 2 only me */
        int permission;
        /** a saved live's notice when its anchor goes live again: 0 on, 1 off */
        int isNotify;
    }

    /** An album of one creator's videos. */
    static final class Album {
        String id;
        String ownerId;
        String title;
        String desc = "";
        String cover;
        List<String> categoryIds = new ArrayList<>();
        /** its tags (subCgyList): category ids too */
        List<String> tagIds = new ArrayList<>();
        /** a premium album is watched with a paid package */
        boolean premium;
        long time = System.currentTimeMillis();
    }

    /** The catalogue's categories: id -> name (what the operators' console holds). */
    public static final Map<String, String> categories = new LinkedHashMap<>();
    /** The kids' age ranges offered (what the operators' console holds), youngest first. */
    public static final List<String> ageRanges = new ArrayList<>(List.of("1-6", "7-12", "13-17"));
    /** The home's banners: img, title, url. */
    public static final List<Map<String, Object>> banners = new ArrayList<>();

    static final Map<String, Filed> filed = new LinkedHashMap<>();
    static final Map<String, Album> albums = new LinkedHashMap<>();
    /** user id -> the category ids they picked */
    static final Map<String, List<String>> picked = new LinkedHashMap<>();
    /** user id -> whom they follow on watch */
    static final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** user id -> the album ids they subscribed to */
    static final Map<String, Set<String>> subscribed = new LinkedHashMap<>();
    /** user id -> their wish list's video ids, oldest first */
    static final Map<String, Set<String>> wishes = new LinkedHashMap<>();
    /** user id -> video id -> {seconds watched, when (ms)}, oldest first */
    static final Map<String, Map<String, long[]>> watched = new LinkedHashMap<>();
    /** user id -> the premium albums they hold a paid package of */
    static final Map<String, Set<String>> paid = new LinkedHashMap<>();
    /** play token -> {user id, file id} */
    static final Map<String, String[]> tokens = new LinkedHashMap<>();
    /** live id -> the title and cover of its watch work (a live gone on air from Watch) */
    static final Map<String, String[]> liveWorks = new LinkedHashMap<>();
    /** share code -> video id */
    static final Map<String, String> shares = new LinkedHashMap<>();

    static {
        String[] names = {"Music", "Travel", "Comedy", "News", "Kids"};
        for (int i = 0; i < names.length; i++) {
            categories.put(String.valueOf(i + 1), names[i]);
        }
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("img", "https://watchportal.chat-app.example:13120/img/festival.png");
        banner.put("title", "Festival season");
        banner.put("url", "https://watchportal.chat-app.example:13120/#/festival");
        banners.add(banner);
    }

    private Watches() {
    }

    // ---------- for tests and the other stand-ins ----------

    /** Publishes a watch video with its file, filed under the category of this name; returns its id. */
    public static synchronized String publish(String uploaderId, String title, String category, byte[] file) {
        String id = Store.publishVideo(uploaderId, title);
        Filed f = filedOf(id);
        f.categoryId = categoryId(category);
        Files.StoredFile stored = Files.keep(title + ".mp4", "video/mp4", file);
        f.fileId = stored.id;
        f.size = file.length;
        f.url = "https://watchfile.chat-app.example:39101/watch-file/v1.0/cloud/file/" + stored.id;
        f.duration = 1;
        return id;
    }

    /** Whether the server still has this video. */
    public static boolean exists(String videoId) {
        synchronized (Store.class) {
            return Store.videos.containsKey(videoId);
        }
    }

    /** The video a share link's code was issued for, or null. */
    public static synchronized String sharedVideo(String code) {
        return shares.get(code);
    }

    /** Makes an album of this creator holding these videos; returns its id. */
    public static synchronized String makeAlbum(String ownerId, String title, String... videoIds) {
        Album a = new Album();
        a.id = String.valueOf(10_000 + albums.size() + 1);
        a.ownerId = ownerId;
        a.title = title;
        albums.put(a.id, a);
        for (String v : videoIds) {
            filedOf(v).albumId = a.id;
        }
        return a.id;
    }

    /** The titles of this user's albums, oldest first. */
    public static synchronized List<String> albumTitles(String ownerId) {
        List<String> list = new ArrayList<>();
        for (Album a : albums.values()) {
            if (a.ownerId.equals(ownerId)) {
                list.add(a.title);
            }
        }
        return list;
    }

    /** This user's pick of categories (as the first-run screen sends it), by name. */
    public static synchronized void pick(String userId, String... names) {
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            ids.add(categoryId(name));
        }
        picked.put(userId, ids);
    }

    /** Gives this album what album/add keeps besides its title: cover, description, a category and a tag (by name). */
    public static synchronized void describeAlbum(String albumId, String cover, String desc, String category, String tag) {
        Album a = albums.get(albumId);
        a.cover = cover;
        a.desc = desc;
        a.categoryIds = new ArrayList<>(List.of(categoryId(category)));
        a.tagIds = new ArrayList<>(List.of(categoryId(tag)));
    }

    /** Makes this album premium: watched with a paid package. */
    public static synchronized void makePremium(String albumId) {
        albums.get(albumId).premium = true;
    }

    /** Makes this user follow that one on watch. */
    public static synchronized void follow(String userId, String otherId) {
        if (follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(otherId)) {
            WatchNotices.followed(userId, otherId);
        }
    }

    /** Records that this user watched this video this many seconds in (as /video/look does). */
    public static synchronized void watch(String userId, String videoId, long seconds) {
        watched.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(videoId, new long[]{seconds, System.currentTimeMillis()});
    }

    /** Subscribes this user to this album (as /user/subscribe does). */
    public static synchronized void subscribe(String userId, String albumId) {
        subscribed.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(albumId);
    }

    /** Whether this user wished this video. */
    public static synchronized boolean wished(String userId, String videoId) {
        return wishes.getOrDefault(userId, Set.of()).contains(videoId);
    }

    /** The category ids this user picked. */
    public static synchronized List<String> picked(String userId) {
        return new ArrayList<>(picked.getOrDefault(userId, List.of()));
    }

    /** Whom this user follows on watch. */
    public static synchronized Set<String> follows(String userId) {
        return new LinkedHashSet<>(follows.getOrDefault(userId, Set.of()));
    }

    /** The albums this user subscribed to. */
    public static synchronized Set<String> subscriptions(String userId) {
        return new LinkedHashSet<>(subscribed.getOrDefault(userId, Set.of()));
    }

    /** The address of this video's file on the watch file server. */
    public static synchronized String fileUrl(String videoId) {
        return filed.get(videoId).url;
    }

    /** The play tokens issued to this user for this video's file. */
    public static synchronized List<String> tokensFor(String userId, String videoId) {
        List<String> list = new ArrayList<>();
        Filed f = filed.get(videoId);
        tokens.forEach((token, t) -> {
            if (f != null && t[0].equals(userId) && t[1].equals(f.fileId)) {
                list.add(token);
            }
        });
        return list;
    }

    /** Whether a request for this stored file may have it: a video's file needs a play token issued for it. */
    static synchronized boolean mayFetch(String fileId, String authorization) {
        boolean video = false;
        for (Filed f : filed.values()) {
            video |= fileId.equals(f.fileId);
        }
        if (!video) {
            return true;
        }
        String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s+", "");
        String[] t = tokens.get(token);
        return t != null && t[1].equals(fileId);
    }

    /** Adds what the video was filed under, and the caller's follow, wish and watch state, to its reply (Media.video). */
    static synchronized void describe(String id, Account me, Map<String, Object> video) {
        Filed f = filedOf(id);
        String uploaderId = Store.videos.get(id)[1];
        video.put("categoryId", f.categoryId);
        video.put("albumId", f.albumId);
        video.put("desc", f.desc);
        video.put("url", f.url);
        video.put("proId", f.fileId);
        video.put("cover", f.cover);
        video.put("duration", f.duration);
        video.put("size", f.size);
        video.put("screenWide", f.screenWide);
        video.put("screenHigh", f.screenHigh);
        video.put("permission", f.permission);
        String[] live = Store.live(id);
        if (live != null) {
            // a finished live saved as this video (Lives' video/update): its page shows the live, ended
            video.put("subType", 1);
            video.put("liveId", id);
            video.put("liveState", "1".equals(live[2]) ? 0 : 1);
            video.put("isNotify", f.isNotify);
        }
        Album album = f.albumId == null ? null : albums.get(f.albumId);
        if (album != null && album.premium) {
            WatchOrders.paidOrders(me.userId);
            video.put("payCondition", 1);
            video.put("subState", paid.getOrDefault(me.userId, Set.of()).contains(album.id) ? 1 : 2);
        }
        video.put("wishFlag", wishes.getOrDefault(me.userId, Set.of()).contains(id) ? 1 : 0);
        long[] seen = watched.getOrDefault(me.userId, Map.of()).get(id);
        if (seen != null) {
            video.put("videoHistory", Map.of("proc", seen[0]));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> count = (Map<String, Object>) video.get("count");
        int views = 0;
        for (Map<String, long[]> w : watched.values()) {
            views += w.containsKey(id) ? 1 : 0;
        }
        count.put("watch", views);
        Map<String, Object> userInfo = new LinkedHashMap<>(user(uploaderId, me));
        video.put("userInfo", userInfo);
    }

    // ---------- routes ----------

    static void register(Map<Integer, Map<String, Routes.Handler>> services) {
        Map<String, Routes.Handler> watch = services.computeIfAbsent(18190, k -> new LinkedHashMap<>());
        // 0: the user has not picked categories yet (the welcome page is due), 1: picked
        watch.put("/watch/v1.0/getChoiceTagsState", (r, me) -> Envelope.ok(Map.of("state", picked.containsKey(me.userId) ? 1 : 0)));
        watch.put("/watch/v1.0/welcome", (r, me) -> {
            Map<String, Object> welcome = map("categories", categoryList(me));
            // the labels the first-run screen offers to pick from: the catalogue's categories
            welcome.put("subcategories", categoryList(me));
            return Envelope.ok(welcome);
        });
        watch.put("/watch/v1.0/user/category", (r, me) -> {
            List<String> ids = ids(r.params.get("categoryList"));
            if (ids.isEmpty() || !categories.keySet().containsAll(ids)) {
                return Envelope.error(Envelope.BAD_REQUEST, "Pick at least one category");
            }
            picked.put(me.userId, ids);
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/category/list", (r, me) -> Envelope.ok(categoryList(me)));
        watch.put("/watch/v1.0/video/getVideoCount", (r, me) -> Envelope.ok(visibleVideos(me, null).size()));
        watch.put("/watch/v1.0/monitor", (r, me) -> Envelope.ok(null));
        watch.put("/watch/v1.0/recommend/getHomeDatas", Watches::homeData);
        for (String path : new String[]{"/watch/v1.0/category/videos", "/watch/v1.0/recommend/getRecommendVideo",
                "/watch/v1.0/recommend/getRecommendAiVideo", "/watch/v1.0/recommend/getPageByType", "/watch/v1.0/video/libVideos"}) {
            watch.put(path, (r, me) -> Envelope.ok("Premium".equals(p(r, "homeType"))
                    ? slice(albumViews(me, premiumAlbums("")), number(p(r, "page")), number(p(r, "size")))
                    // a category row's "see all" sends the row's type (the category's name) and no categoryId
                    : slice(videoViews(me, visibleVideos(me, p(r, "categoryId").isEmpty() ? categoryId(p(r, "homeType")) : p(r, "categoryId"))),
                    number(p(r, "page")), number(p(r, "size")))));
        }
        watch.put("/watch/v1.0/banner/list", (r, me) -> Envelope.ok(banners));
        // the watch lives on air, newest first
        watch.put("/watch/v1.0/video/pageLive", (r, me) -> Envelope.ok(slice(liveViews(), number(p(r, "page")), number(p(r, "size")))));
        // the kids' rows: what is filed under Kids
        watch.put("/watch/v1.0/recommend/getYoungAIDatas", (r, me) -> Envelope.ok(map("recommend",
                slice(videoViews(me, visibleVideos(me, categoryId("Kids"))), number(p(r, "page")), number(p(r, "size"))))));
        watch.put("/watch/v1.0/user/getAgeRangeInfo", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < ageRanges.size(); i++) {
                Map<String, Object> range = map("fdId", String.valueOf(i + 1));
                range.put("sort", i + 1);
                range.put("ageRange", ageRanges.get(i));
                list.add(range);
            }
            return Envelope.ok(list);
        });
        watch.put("/watch/v1.0/video/look", (r, me) -> {
            if (!Store.videos.containsKey(p(r, "vid"))) {
                return Envelope.error(1001, "This video does not exist");
            }
            Map<String, long[]> mine = watched.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
            mine.remove(p(r, "vid"));
            mine.put(p(r, "vid"), new long[]{parseLong(p(r, "proc")), System.currentTimeMillis()});
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/follow", (r, me) -> {
            String other = p(r, "followFendanoUserId");
            if (!Store.accounts.containsKey(other) || other.equals(me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            Set<String> mine = follows.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
            if (number(p(r, "followType")) == 1) {
                if (mine.add(other)) {
                    WatchNotices.followed(me.userId, other);
                }
            } else {
                mine.remove(other);
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/subscribe", (r, me) -> {
            Album a = albums.get(p(r, "albumId"));
            if (a == null || a.ownerId.equals(me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such album, or it is your own");
            }
            Set<String> mine = subscribed.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
            if (number(p(r, "operateType")) == 1) {
                if (mine.add(a.id)) {
                    WatchNotices.subscribed(me.userId, a);
                }
            } else {
                mine.remove(a.id);
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/album/get", (r, me) -> {
            Album a = albums.get(p(r, "albumId"));
            return a == null ? Envelope.error(1001, "This album does not exist") : Envelope.ok(album(a, me));
        });
        // no spin-and-win activity runs on any video here
        watch.put("/watch/v1.0/video/haveActivity", (r, me) -> Envelope.ok(null));
        watch.put("/watch/v1.0/video/shareVideo", (r, me) -> {
            if (!Store.videos.containsKey(p(r, "videoId"))) {
                return Envelope.error(1001, "This video does not exist");
            }
            String code = Store.random(10);
            shares.put(code, p(r, "videoId"));
            return Envelope.ok("https://watchportal.chat-app.example:13120/share/" + code);
        });
        watch.put("/watch/v1.0/wish/add", (r, me) -> wish(r, me, true));
        watch.put("/watch/v1.0/wish/del", (r, me) -> wish(r, me, false));

        // search: what is published, who publishes, their albums; the filter tree offers the result types and the categories
        watch.put("/watch/v1.0/param/tree", (r, me) -> Envelope.ok(paramTree()));
        watch.put("/watch/v1.0/searchSuggest", (r, me) -> {
            Set<String> words = new LinkedHashSet<>();
            for (String id : matchingVideos(me, p(r, "keyword"), "")) {
                words.add(Store.videos.get(id)[0]);
            }
            for (Album a : matchingAlbums(p(r, "keyword"), null)) {
                words.add(a.title);
            }
            return Envelope.ok(new ArrayList<>(words).subList(0, Math.min(10, words.size())));
        });
        watch.put("/watch/v1.0/search", Watches::search);
        watch.put("/watch/v1.0/wish/list", (r, me) -> Envelope.ok(slice(videoViews(me, wished(me, "")), number(p(r, "page")), number(p(r, "size")))));
        watch.put("/watch/v1.0/wish/search", (r, me) -> Envelope.ok(slice(videoViews(me, wished(me, p(r, "keyword"))), number(p(r, "page")), number(p(r, "size")))));
        watch.put("/watch/v1.0/subalbum/search", (r, me) -> Envelope.ok(slice(albumViews(me,
                matchingAlbums(p(r, "keyword"), subscribed.getOrDefault(me.userId, Set.of()))), number(p(r, "page")), number(p(r, "size")))));
        watch.put("/watch/v1.0/premium/search", (r, me) -> Envelope.ok(slice(albumViews(me, premiumAlbums(p(r, "keyword"))),
                number(p(r, "page")), number(p(r, "size")))));

        WatchChannels.register(watch);
        WatchOrders.register(watch);
        WatchAlbums.register(watch);
        WatchNotices.register(watch);

        Map<String, Routes.Handler> file = services.computeIfAbsent(39101, k -> new LinkedHashMap<>());
        // a token for playing the video file proId (sent as "Authorization: Bearer <token>")
        file.put("/watch-file/v1.0/cloud/aes/token/v1", (r, me) -> {
            String fileId = p(r, "proId");
            boolean known = false;
            for (Filed f : filed.values()) {
                known |= fileId.equals(f.fileId);
            }
            if (!known) {
                return Envelope.error(1001, "No such video file");
            }
            String token = Store.random(32);
            tokens.put(token, new String[]{me.userId, fileId});
            return Envelope.ok(token);
        });
    }

    /** The home: banners, the categories that hold videos, and a row of each such category's videos (newest first). */
    private static Object homeData(Request r, Account me) {
        Map<String, Object> home = map("banners", banners);
        List<Map<String, Object>> cats = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        categories.forEach((id, name) -> {
            List<String> videos = visibleVideos(me, id);
            if (!videos.isEmpty()) {
                Map<String, Object> c = map("id", id);
                c.put("name", name);
                cats.add(c);
                Map<String, Object> row = map("type", name);
                row.put("seeAllType", 1);
                row.put("list", videoViews(me, videos.subList(0, Math.min(videos.size(), Math.max(1, number(p(r, "size")))))));
                rows.add(row);
            }
        });
        List<Map<String, Object>> lives = liveViews();
        if (!lives.isEmpty()) {
            // the lives row: its "see all" (8) opens the list of lives
            Map<String, Object> row = map("type", "Live now");
            row.put("seeAllType", 8);
            row.put("list", lives.subList(0, Math.min(lives.size(), Math.max(1, number(p(r, "size"))))));
            rows.add(0, row);
        }
        home.put("categories", cats);
        home.put("list", rows);
        return Envelope.ok(home);
    }

    /** type 0: the first few videos, users and albums; 1 users, 2 videos, 3 albums, a page of them. */
    private static Object search(Request r, Account me) {
        String keyword = p(r, "keyword");
        int type = number(p(r, "type"));
        int page = number(p(r, "page"));
        int size = number(p(r, "size"));
        List<Map<String, Object>> users = new ArrayList<>();
        for (Account a : Store.accounts.values()) {
            if (!a.userId.equals(me.userId) && contains(a.nickname, keyword) && !keyword.isEmpty()) {
                users.add(user(a.userId, me));
            }
        }
        Map<String, Object> videos = slice(videoViews(me, matchingVideos(me, keyword, p(r, "categoryId"))), page, size);
        Map<String, Object> albumPage = slice(albumViews(me, matchingAlbums(keyword, null)), page, size);
        Map<String, Object> userPage = slice(users, page, size);
        if (type == 1) {
            return Envelope.ok(userPage);
        } else if (type == 2) {
            return Envelope.ok(videos);
        } else if (type == 3) {
            return Envelope.ok(albumPage);
        }
        Map<String, Object> all = map("video", videos);
        all.put("user", userPage);
        all.put("album", albumPage);
        return Envelope.ok(all);
    }

    private static List<String> matchingVideos(Account me, String keyword, String categoryId) {
        List<String> list = new ArrayList<>();
        for (String id : visibleVideos(me, categoryId)) {
            if (!keyword.isEmpty() && contains(Store.videos.get(id)[0], keyword)) {
                list.add(id);
            }
        }
        return list;
    }

    /** The albums whose title holds the keyword (all with an empty one), of these ids only if given. */
    private static List<Album> matchingAlbums(String keyword, Set<String> among) {
        List<Album> list = new ArrayList<>();
        for (Album a : albums.values()) {
            if (contains(a.title, keyword) && (among == null || among.contains(a.id))) {
                list.add(a);
            }
        }
        return list;
    }

    private static List<Album> premiumAlbums(String keyword) {
        List<Album> list = new ArrayList<>();
        for (Album a : matchingAlbums(keyword, null)) {
            if (a.premium) {
                list.add(a);
            }
        }
        return list;
    }

    /** The caller's wish list, newest first, of titles holding the keyword. */
    private static List<String> wished(Account me, String keyword) {
        List<String> list = new ArrayList<>();
        for (String id : wishes.getOrDefault(me.userId, Set.of())) {
            if (Store.videos.containsKey(id) && contains(Store.videos.get(id)[0], keyword)) {
                list.add(0, id);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> albumViews(Account me, List<Album> list) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Album a : list) {
            views.add(album(a, me));
        }
        return views;
    }

    /** The search filters: the result type, and the category of the videos. */
    private static List<Map<String, Object>> paramTree() {
        List<Map<String, Object>> type = new ArrayList<>();
        String[] types = {"All", "Users", "Videos", "Albums"};
        for (int i = 0; i < types.length; i++) {
            type.add(filter(types[i], "type", String.valueOf(i), i == 0));
        }
        List<Map<String, Object>> cats = new ArrayList<>();
        cats.add(filter("All", "categoryId", "", true));
        categories.forEach((id, name) -> cats.add(filter(name, "categoryId", id, false)));
        Map<String, Object> byType = map("name", "Type");
        byType.put("children", type);
        Map<String, Object> byCategory = map("name", "Category");
        byCategory.put("children", cats);
        return List.of(byType, byCategory);
    }

    private static Map<String, Object> filter(String name, String key, String value, boolean isDefault) {
        Map<String, Object> m = map("name", name);
        m.put("paramKey", key);
        m.put("paramValue", value);
        m.put("isDefault", isDefault);
        return m;
    }

    private static Object wish(Request r, Account me, boolean add) {
        if (!Store.videos.containsKey(p(r, "videoId"))) {
            return Envelope.error(1001, "This video does not exist");
        }
        Set<String> mine = wishes.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
        if (add) {
            mine.add(p(r, "videoId"));
        } else {
            mine.remove(p(r, "videoId"));
        }
        return Envelope.ok(null);
    }

    // ---------- views ----------

    /** The video ids (newest first) the caller may see, of this category (all with null or empty). */
    static List<String> visibleVideos(Account me, String categoryId) {
        List<String> ids = new ArrayList<>(Store.videos.keySet());
        List<String> list = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            String id = ids.get(i);
            Filed f = filedOf(id);
            String uploader = Store.videos.get(id)[1];
            boolean mayWatch = f.permission == 0 || uploader.equals(me.userId)
                    || f.permission == 1 && follows.getOrDefault(me.userId, Set.of()).contains(uploader);
            if (mayWatch && (categoryId == null || categoryId.isEmpty() || categoryId.equals(f.categoryId))) {
                list.add(id);
            }
        }
        return list;
    }

    /** The watch lives on air (entered from Watch, or with a watch work), newest first, as the home's live items (subType 1). */
    static List<Map<String, Object>> liveViews() {
        List<String[]> onAir = new ArrayList<>();
        synchronized (Store.class) {
            Store.lives.forEach((id, l) -> {
                if ("1".equals(l[2])) {
                    onAir.add(0, new String[]{id, l[0], l[1]});
                }
            });
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] l : onAir) {
            Map<String, Object> how = Lives.described(l[0]);
            String[] work;
            synchronized (Watches.class) {
                work = liveWorks.get(l[0]);
            }
            if (work == null && (how == null || !Integer.valueOf(1).equals(how.get("moduleType")))) {
                continue;
            }
            Account anchor = Store.accounts.get(l[1]);
            Map<String, Object> live = map("id", l[0]);
            live.put("liveId", l[0]);
            live.put("title", work != null ? work[0] : how.get("content"));
            live.put("cover", work != null && !work[1].isEmpty() ? work[1] : anchor.image);
            live.put("subType", 1);
            live.put("state", 1);
            live.put("time", Long.parseLong(l[2]));
            Map<String, Object> user = map("fendanoId", anchor.userId);
            user.put("name", anchor.nickname);
            user.put("head", anchor.image);
            live.put("user", user);
            list.add(live);
        }
        return list;
    }

    static List<Map<String, Object>> videoViews(Account me, List<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            list.add(Media.video(id, me));
        }
        return list;
    }

    /** A watch user as the caller sees them (the app's VideoDetailsUserBean): followRelation 0 none, 1 I follow, 2 both, 3 they follow me. */
    static Map<String, Object> user(String userId, Account me) {
        Account a = Store.accounts.get(userId);
        Map<String, Object> u = map("fendanoId", userId);
        u.put("name", a.nickname);
        u.put("head", a.image);
        u.put("sigt", a.autograph);
        boolean iFollow = follows.getOrDefault(me.userId, Set.of()).contains(userId);
        boolean theyFollow = follows.getOrDefault(userId, Set.of()).contains(me.userId);
        u.put("followRelation", iFollow && theyFollow ? 2 : iFollow ? 1 : theyFollow ? 3 : 0);
        int videos = 0;
        for (String[] v : Store.videos.values()) {
            videos += v[1].equals(userId) ? 1 : 0;
        }
        int owned = 0;
        for (Album al : albums.values()) {
            owned += al.ownerId.equals(userId) ? 1 : 0;
        }
        u.put("videoCount", videos);
        u.put("albumCount", owned);
        return u;
    }

    /** An album as the caller sees it (the app's AlbumDetailsResultEntity). */
    static Map<String, Object> album(Album a, Account me) {
        Map<String, Object> m = map("id", a.id);
        m.put("title", a.title);
        m.put("desc", a.desc);
        m.put("cover", a.cover);
        m.put("t", a.time);
        List<String> ids = new ArrayList<>();
        filed.forEach((id, f) -> {
            if (a.id.equals(f.albumId) && Store.videos.containsKey(id)) {
                ids.add(id);
            }
        });
        boolean sub = subscribed.getOrDefault(me.userId, Set.of()).contains(a.id);
        m.put("subscribeFlag", sub);
        m.put("sub", sub ? 1 : 0);
        m.put("videoCount", ids.size());
        m.put("videoNumber", ids.size());
        m.put("vnum", ids.size());
        m.put("payCondition", a.premium ? 1 : 0);
        m.put("videos", videoViews(me, ids));
        Account owner = Store.accounts.get(a.ownerId);
        Map<String, Object> user = map("fendanoId", owner.userId);
        user.put("id", owner.userId);
        user.put("name", owner.nickname);
        user.put("nm", owner.nickname);
        user.put("head", owner.image);
        m.put("user", user);
        // a premium album: 1 paid for (a package in force), 2 not
        WatchOrders.paidOrders(me.userId);
        m.put("subState", a.premium ? (paid.getOrDefault(me.userId, Set.of()).contains(a.id) ? 1 : 2) : 0);
        List<Map<String, Object>> cgy = new ArrayList<>();
        for (String c : a.categoryIds) {
            Map<String, Object> e = map("id", c);
            e.put("name", categories.get(c));
            cgy.add(e);
        }
        m.put("cgyList", cgy);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String c : a.tagIds) {
            Map<String, Object> e = map("id", c);
            e.put("name", categories.get(c));
            tags.add(e);
        }
        m.put("subCgyList", tags);
        return m;
    }

    private static List<Map<String, Object>> categoryList(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> mine = picked.getOrDefault(me.userId, List.of());
        categories.forEach((id, name) -> {
            Map<String, Object> c = map("id", id);
            c.put("name", name);
            c.put("selected", mine.contains(id));
            list.add(c);
        });
        return list;
    }

    static Filed filedOf(String videoId) {
        return filed.computeIfAbsent(videoId, k -> new Filed());
    }

    static String categoryId(String name) {
        for (Map.Entry<String, String> c : categories.entrySet()) {
            if (c.getValue().equalsIgnoreCase(name)) {
                return c.getKey();
            }
        }
        return "";
    }

    /** The ids in a JSON array (of strings, numbers or objects with an id), or a comma-separated list. */
    static List<String> ids(String text) {
        List<String> list = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return list;
        }
        if (text.trim().startsWith("[")) {
            JsonArray array = JsonParser.parseString(text).getAsJsonArray();
            for (JsonElement e : array) {
                list.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            }
        } else {
            for (String s : text.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    // ---------- helpers ----------

    static Map<String, Object> slice(List<?> all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.min(all.size(), Math.max(0, page) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> result = map("list", new ArrayList<>(all.subList(from, to)));
        result.put("hasNextPage", to < all.size());
        result.put("total", all.size());
        return result;
    }

    static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
