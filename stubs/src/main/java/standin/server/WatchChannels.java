// Stand-in for the app's watch service (AppConfig.buildFlavor, port 18190): the channel side. A user's channel
// profile, works and albums, made from the Store's accounts and videos and the Watches stand-in's follows, albums
// and subscriptions.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class WatchChannels {

    /** users whose live videos only their followers see */
    static final Set<String> onlyFans = new java.util.LinkedHashSet<>();

    private WatchChannels() {
    }

    static void register(Map<String, Routes.Handler> watch) {
        // the albums the caller subscribed to, latest first
        watch.put("/watch/v1.0/video/subscribeList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : Watches.subscribed.getOrDefault(me.userId, Set.of())) {
                if (Watches.albums.containsKey(id)) {
                    list.add(0, Watches.album(Watches.albums.get(id), me));
                }
            }
            return Envelope.ok(Watches.slice(list, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size"))));
        });
        watch.put("/watch/v1.0/user/userOnlyFansTagSetting", (r, me) -> Envelope.ok(String.valueOf(onlyFans.contains(me.userId))));
        watch.put("/watch/v1.0/user/updateOnlyFansTagSetting", (r, me) -> {
            if (Boolean.parseBoolean(Watches.p(r, "onlyFansTag"))) {
                onlyFans.add(me.userId);
            } else {
                onlyFans.remove(me.userId);
            }
            return Envelope.ok(null);
        });
        // my channel's name, sex, avatar, signature and categories, as proInfo then shows them
        watch.put("/watch/v1.0/user/update", (r, me) -> {
            if (Watches.p(r, "name").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "Enter a name");
            }
            List<String> tags = Watches.ids(r.params.get("categoryList"));
            if (!Watches.categories.keySet().containsAll(tags)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such category");
            }
            me.nickname = Watches.p(r, "name");
            me.gender = Watches.number(Watches.p(r, "sex"));
            me.image = Watches.p(r, "head");
            me.autograph = Watches.p(r, "signature");
            if (!tags.isEmpty()) {
                Watches.picked.put(me.userId, tags);
            }
            return Envelope.ok(null);
        });
        // what the caller watched (/video/look), latest first, and how far
        watch.put("/watch/v1.0/video/historyList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            Watches.watched.getOrDefault(me.userId, Map.of()).forEach((id, seen) -> {
                if (Store.videos.containsKey(id)) {
                    Map<String, Object> v = new LinkedHashMap<>(Media.video(id, me));
                    Watches.Album a = Watches.albums.get(Watches.filedOf(id).albumId);
                    v.put("albumName", a == null ? "" : a.title);
                    v.put("proc", seen[0]);
                    v.put("watchTime", String.valueOf(seen[1]));
                    list.add(0, v);
                }
            });
            return Envelope.ok(Watches.slice(list, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size"))));
        });
        watch.put("/watch/v1.0/video/delHistory", (r, me) -> {
            Watches.watched.remove(me.userId);
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/followList", WatchChannels::followList);
        watch.put("/watch/v1.0/user/getSubscribes", (r, me) -> Envelope.ok(Watches.slice(people(subscribers(me.userId),
                Watches.p(r, "searchText"), me), Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size")))));
        // otherId: whose channel (the caller's own without one)
        watch.put("/watch/v1.0/user/proInfo", (r, me) -> {
            String id = whose(r, me);
            return Store.accounts.containsKey(id) ? Envelope.ok(profile(id, me)) : Envelope.error(1001, "No such user");
        });
        watch.put("/watch/v1.0/video/mypage", (r, me) -> {
            String id = whose(r, me);
            List<Map<String, Object>> works = new ArrayList<>();
            for (String v : Watches.visibleVideos(me, null)) {
                if (Store.videos.get(v)[1].equals(id)) {
                    works.add(work(v, me));
                }
            }
            return Envelope.ok(Watches.slice(works, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size"))));
        });
        // a work uploaded from the app (WatchUploadJob): its file and cover already on the watch file server
        watch.put("/watch/v1.0/video/add", (r, me) -> {
            String title = Watches.p(r, "title");
            String[] live = Store.live(Watches.p(r, "liveId"));
            if (Watches.number(Watches.p(r, "subType")) == 1 && live != null) {
                // the work of a live going on air (LiveAnchorActivity): no file yet, it lists as the live
                if (!live[0].equals(me.userId) || title.isEmpty()) {
                    return Envelope.error(Envelope.BAD_REQUEST, "A live work needs a title and your live");
                }
                synchronized (Watches.class) {
                    Watches.liveWorks.put(Watches.p(r, "liveId"), new String[]{title, Watches.p(r, "coverUrl")});
                }
                return Envelope.ok(Watches.map("id", Watches.p(r, "liveId")));
            }
            String fileId = Watches.p(r, "proId");
            List<String> cats = Watches.ids(r.params.get("categories"));
            Watches.Album album = Watches.albums.get(Watches.p(r, "albumId"));
            if (title.isEmpty() || Files.file(fileId) == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "A work needs a title and its uploaded file");
            }
            if (!Watches.categories.keySet().containsAll(cats) || !Watches.p(r, "albumId").isEmpty()
                    && (album == null || !album.ownerId.equals(me.userId))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such category or album of yours");
            }
            String id = Store.publishVideo(me.userId, title);
            Watches.Filed f = Watches.filedOf(id);
            f.categoryId = cats.isEmpty() ? "" : cats.get(0);
            f.albumId = album == null ? null : album.id;
            f.desc = Watches.p(r, "desc");
            f.fileId = fileId;
            f.url = Watches.p(r, "videoUrl").isEmpty() ? "https://watchfile.chat-app.example:39101/watch-file/v1.0/cloud/file/" + fileId
                    : Watches.p(r, "videoUrl");
            f.cover = Watches.p(r, "coverUrl");
            f.duration = Watches.parseLong(Watches.p(r, "duration"));
            f.size = Files.file(fileId).bytes.length;
            f.screenWide = Watches.number(Watches.p(r, "screenWide"));
            f.screenHigh = Watches.number(Watches.p(r, "screenHigh"));
            f.permission = Watches.number(Watches.p(r, "permission"));
            return Envelope.ok(Watches.map("id", id));
        });
        watch.put("/watch/v1.0/album/page", (r, me) -> {
            String id = whose(r, me);
            List<Map<String, Object>> list = new ArrayList<>();
            List<Watches.Album> all = new ArrayList<>(Watches.albums.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).ownerId.equals(id)) {
                    list.add(Watches.album(all.get(i), me));
                }
            }
            Map<String, Object> page = Watches.slice(list, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size")));
            page.put("count", list.size());
            return Envelope.ok(page);
        });
    }

    /** operateType 0: whom the user follows, 1: who follows them; searchText narrows by name. */
    private static Object followList(Request r, Account me) {
        String of = Watches.p(r, "queryUserId").isEmpty() ? me.userId : Watches.p(r, "queryUserId");
        List<String> ids = Watches.number(Watches.p(r, "operateType")) == 1 ? followers(of)
                : new ArrayList<>(Watches.follows.getOrDefault(of, Set.of()));
        return Envelope.ok(Watches.slice(people(ids, Watches.p(r, "searchText"), me),
                Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size"))));
    }

    /** The app's WatchFollowListBean for each of these users whose name holds the text. */
    private static List<Map<String, Object>> people(List<String> ids, String text, Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Account a = Store.accounts.get(id);
            if (a == null || !Watches.contains(a.nickname, text)) {
                continue;
            }
            Map<String, Object> u = Watches.map("userId", id);
            u.put("name", a.nickname);
            u.put("head", a.image);
            u.put("fansCount", followers(id).size());
            u.put("subscribeCount", Watches.subscribed.getOrDefault(id, Set.of()).size());
            u.put("followRelation", Watches.user(id, me).get("followRelation"));
            list.add(u);
        }
        return list;
    }

    /** Who subscribed to one of the caller's albums. */
    private static List<String> subscribers(String ownerId) {
        List<String> list = new ArrayList<>();
        Watches.subscribed.forEach((who, albums) -> {
            for (String id : albums) {
                Watches.Album a = Watches.albums.get(id);
                if (a != null && a.ownerId.equals(ownerId) && !list.contains(who)) {
                    list.add(who);
                }
            }
        });
        return list;
    }

    /** Whether this user's live videos are for their followers only. */
    public static synchronized boolean onlyFans(String userId) {
        return onlyFans.contains(userId);
    }

    private static String whose(Request r, Account me) {
        String other = Watches.p(r, "otherId");
        return other.isEmpty() ? me.userId : other;
    }

    /** A channel's profile as the caller sees it (the app's ProfileBean). */
    static Map<String, Object> profile(String userId, Account me) {
        Account a = Store.accounts.get(userId);
        Map<String, Object> p = Watches.map("id", userId);
        p.put("name", a.nickname);
        p.put("head", a.image);
        p.put("signature", a.autograph);
        p.put("sex", a.gender);
        p.put("follows", Watches.follows.getOrDefault(userId, Set.of()).size());
        p.put("followsMe", followers(userId).size());
        p.put("isFollow", Watches.user(userId, me).get("followRelation"));
        p.put("subscribeCount", Watches.subscribed.getOrDefault(userId, Set.of()).size());
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String c : Watches.picked.getOrDefault(userId, List.of())) {
            Map<String, Object> t = Watches.map("id", c);
            t.put("name", Watches.categories.get(c));
            tags.add(t);
        }
        p.put("subcgyList", tags);
        p.put("userStatus", 0);
        if (userId.equals(me.userId)) {
            p.put("read", WatchNotices.unread(userId));
        }
        return p;
    }

    /** Who follows this user on watch. */
    static List<String> followers(String userId) {
        List<String> list = new ArrayList<>();
        Watches.follows.forEach((who, whom) -> {
            if (whom.contains(userId)) {
                list.add(who);
            }
        });
        return list;
    }

    /** A video as a channel lists it (the app's CenterVideoItemBean): its counts flat. */
    static Map<String, Object> work(String videoId, Account me) {
        Map<String, Object> v = new LinkedHashMap<>(Media.video(videoId, me));
        @SuppressWarnings("unchecked")
        Map<String, Object> count = (Map<String, Object>) v.get("count");
        v.put("like", count.get("like"));
        v.put("comment", count.get("comment"));
        v.put("watch", count.get("watch"));
        return v;
    }
}
