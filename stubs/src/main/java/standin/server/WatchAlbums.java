// Stand-in for the app's watch service (AppConfig.buildFlavor, port 18190): a creator's own albums (made, edited,
// deleted, videos put in and taken out, kept in the Watches stand-in's albums), the sensitive-word check of a work's
// words, and the kids-mode PIN of each user.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class WatchAlbums {

    /** Words a work's title or description may not hold (what the operators' console lists), lower case. */
    public static final java.util.Set<String> sensitiveWords = new java.util.LinkedHashSet<>();
    /** user id -> the hash of their kids-mode PIN */
    static final Map<String, String> pins = new LinkedHashMap<>();
    /** user id -> whether kids mode asks for the PIN */
    static final Map<String, Boolean> pinOn = new LinkedHashMap<>();

    private WatchAlbums() {
    }

    /** Sets this user's kids-mode PIN, with kids mode on (as addUserPin leaves it). */
    public static synchronized void setPin(String userId, String pin) {
        pins.put(userId, Store.hash(pin));
        pinOn.put(userId, true);
    }

    /** Whether this user's kids mode asks for a PIN (updPinState). */
    public static synchronized boolean pinOn(String userId) {
        return pinOn.getOrDefault(userId, false);
    }

    static void register(Map<String, Routes.Handler> watch) {
        watch.put("/watch/v1.0/album/add", (r, me) -> {
            if (Watches.p(r, "title").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "Enter a title");
            }
            String id = Watches.makeAlbum(me.userId, Watches.p(r, "title"));
            return edit(Watches.albums.get(id), r);
        });
        watch.put("/watch/v1.0/album/edit", (r, me) -> {
            Watches.Album a = own(r, me);
            return a == null ? Envelope.error(1001, "No such album of yours") : edit(a, r);
        });
        watch.put("/watch/v1.0/album/del", (r, me) -> {
            Watches.Album a = own(r, me);
            if (a == null) {
                return Envelope.error(1001, "No such album of yours");
            }
            synchronized (Watches.class) {
                Watches.albums.remove(a.id);
                Watches.filed.values().forEach(f -> {
                    if (a.id.equals(f.albumId)) {
                        f.albumId = null;
                    }
                });
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/album/bind", (r, me) -> {
            Watches.Album a = own(r, me);
            List<String> videos = Watches.ids(r.params.get("vdoList"));
            for (String v : videos) {
                if (a == null || !Store.videos.containsKey(v) || !Store.videos.get(v)[1].equals(me.userId)) {
                    return Envelope.error(1001, "No such album or video of yours");
                }
            }
            videos.forEach(v -> Watches.filedOf(v).albumId = a.id);
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/album/unbind", (r, me) -> {
            Watches.Album a = own(r, me);
            String v = Watches.p(r, "videoId");
            if (a == null || !a.id.equals(Watches.filedOf(v).albumId)) {
                return Envelope.error(1001, "This video is not in your album");
            }
            Watches.filedOf(v).albumId = null;
            return Envelope.ok(null);
        });
        // my albums to put a work in: id, title, cover and how many videos each holds
        watch.put("/watch/v1.0/album/pageIds", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Watches.Album a : new ArrayList<>(Watches.albums.values())) {
                if (a.ownerId.equals(me.userId)) {
                    Map<String, Object> m = Watches.map("id", a.id);
                    m.put("title", a.title);
                    m.put("cover", a.cover);
                    m.put("number", Watches.album(a, me).get("videoCount"));
                    list.add(m);
                }
            }
            return Envelope.ok(Watches.map("list", list));
        });

        // the words of a work about to be published: refused when one is on the sensitive list
        watch.put("/watch/v1.0/contentfilter/sensitive/word/app/verify", (r, me) -> {
            for (String word : Watches.p(r, "words").toLowerCase(java.util.Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (sensitiveWords.contains(word)) {
                    return Envelope.error(1001, "\"" + word + "\" may not be published");
                }
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/addUserPin", (r, me) -> {
            String pin = Watches.p(r, "firstPassword");
            if (!pin.matches("\\d{4,6}") || !pin.equals(Watches.p(r, "secondPassword"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "The PINs do not match");
            }
            synchronized (WatchAlbums.class) {
                pins.put(me.userId, Store.hash(pin));
                pinOn.put(me.userId, true);
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/checkUserPin", (r, me) -> {
            String pin;
            synchronized (WatchAlbums.class) {
                pin = pins.get(me.userId);
            }
            boolean right = pin != null && pin.equals(Store.hash(Watches.p(r, "firstPassword")));
            Map<String, Object> m = Watches.map("isRight", String.valueOf(right));
            m.put("msg", right ? "" : "The PIN is wrong");
            return Envelope.ok(m);
        });
        // at the app's start: whether the caller has a PIN, and whether kids mode is on for this user
        watch.put("/watch/v1.0/user/checkUserHavePin", (r, me) -> {
            synchronized (WatchAlbums.class) {
                return Envelope.ok(pins.containsKey(me.userId));
            }
        });
        watch.put("/watch/v1.0/user/checkUserIsOpen", (r, me) -> {
            if (!Store.accounts.containsKey(Watches.p(r, "userId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            return Envelope.ok(pinOn(Watches.p(r, "userId")));
        });
        watch.put("/watch/v1.0/user/updPinState", (r, me) -> {
            synchronized (WatchAlbums.class) {
                if (!pins.containsKey(me.userId)) {
                    return Envelope.error(1001, "Set a PIN first");
                }
                pinOn.put(me.userId, Boolean.parseBoolean(Watches.p(r, "openPin")));
            }
            return Envelope.ok(null);
        });
    }

    private static Watches.Album own(Request r, Account me) {
        Watches.Album a = Watches.albums.get(Watches.p(r, "albumId"));
        return a != null && a.ownerId.equals(me.userId) ? a : null;
    }

    private static Object edit(Watches.Album a, Request r) {
        List<String> cgy = Watches.ids(r.params.get("cgyList"));
        List<String> tags = Watches.ids(r.params.get("subCgyList"));
        if (!Watches.categories.keySet().containsAll(cgy) || !Watches.categories.keySet().containsAll(tags)) {
            return Envelope.error(Envelope.BAD_REQUEST, "No such category");
        }
        if (!Watches.p(r, "title").isEmpty()) {
            a.title = Watches.p(r, "title");
        }
        a.desc = Watches.p(r, "desc");
        a.cover = Watches.p(r, "cover");
        a.categoryIds = new ArrayList<>(cgy);
        a.tagIds = new ArrayList<>(tags);
        return Envelope.ok(null);
    }
}
