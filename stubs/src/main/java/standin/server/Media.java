// Stand-in for the app's servers: the moments profile, follow and search routes (main API host), the watch and
// podcast services' home, play, like, comment and subscribe routes, and the live rooms' enter, quit and comment
// routes. Who follows whom, video likes and comments, album subscriptions and live comments are kept here; replies
// are made from them and the Store.
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Media {

    /** user id -> the user ids they follow on moments */
    private static final Map<String, Set<String>> following = new LinkedHashMap<>();

    /** video id -> who liked it, who disliked it, its comments (the app's VideoCommentData names, newest first) */
    private static final Map<String, Set<String>> videoLikes = new LinkedHashMap<>();
    private static final Map<String, Set<String>> videoHates = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> videoComments = new LinkedHashMap<>();

    /** live id -> the comments saved in it (the app's comment/save fields), oldest first */
    private static final Map<String, List<Map<String, String>>> liveComments = new LinkedHashMap<>();

    /** the podcast home category of albums filed under none */
    private static final String UNFILED = "Recommended";

    /** podcast album id -> its home category's name; album id -> who subscribed to it */
    private static final Map<String, String> albumCategories = new LinkedHashMap<>();
    private static final Map<String, Set<String>> albumSubscribers = new LinkedHashMap<>();

    private Media() {
    }

    /** Files the album of this episode under this podcast home category (made on first use). */
    public static synchronized void fileAlbum(String audioId, String category) {
        albumCategories.put(Store.audios.get(audioId)[1], category);
    }

    /** Who subscribed to the album of this episode. */
    public static synchronized Set<String> albumSubscribers(String audioId) {
        return new LinkedHashSet<>(albumSubscribers.getOrDefault(Store.audios.get(audioId)[1], Set.of()));
    }

    /** A podcast album made from its episodes (RecordsBean names), or null; for the other podcast routes. */
    static synchronized Map<String, Object> podcastAlbum(String albumId) {
        return album(albumId);
    }

    /** Files this album under this podcast home category (made on first use); null takes it off. */
    static synchronized void fileAlbumId(String albumId, String category) {
        if (category == null) {
            albumCategories.remove(albumId);
        } else {
            albumCategories.put(albumId, category);
        }
    }

    /** Whether this user subscribed to this album. */
    static synchronized boolean subscribed(String albumId, String userId) {
        return albumSubscribers.getOrDefault(albumId, Set.of()).contains(userId);
    }

    /** The comments saved in this live (content, fromUserId, type ...), oldest first. */
    public static synchronized List<Map<String, String>> liveComments(String liveId) {
        return new ArrayList<>(liveComments.getOrDefault(liveId, List.of()));
    }

    /** Who liked this video. */
    public static synchronized Set<String> videoLikes(String videoId) {
        return new LinkedHashSet<>(videoLikes.getOrDefault(videoId, Set.of()));
    }

    /** This video's comments, newest first (content, user.fendanoId ...). */
    public static synchronized List<Map<String, Object>> videoComments(String videoId) {
        return new ArrayList<>(videoComments.getOrDefault(videoId, List.of()));
    }

    /** Whom this user follows on moments. */
    public static synchronized Set<String> following(String userId) {
        return new LinkedHashSet<>(following.getOrDefault(userId, Set.of()));
    }

    /** Starts a follow (a follow, friends followed in one go, a follow request let through); a new follower is told to the one followed. */
    static synchronized void follow(String follower, String followee) {
        if (following.computeIfAbsent(follower, k -> new LinkedHashSet<>()).add(followee)) {
            Moments.followed(Store.accounts.get(follower), followee);
        }
    }

    /** Ends a follow (a follower removed by the one they follow); whether there was one. */
    static synchronized boolean unfollow(String follower, String followee) {
        return following.getOrDefault(follower, new LinkedHashSet<>()).remove(followee);
    }

    static void register(Map<String, Routes.Handler> user, Map<Integer, Map<String, Routes.Handler>> services) {
        user.put("/moment/v1.0/account/index", Media::userIndex);
        user.put("/moment/v1.0/follow", (r, me) -> {
            if (!Store.accounts.containsKey(p(r, "followId")) || me.userId.equals(p(r, "followId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            follow(me.userId, p(r, "followId"));
            // 2: followed (1 would be: waiting for the user's approval)
            return Envelope.ok(2);
        });
        user.put("/moment/v1.0/cancelFollow", (r, me) -> {
            following.getOrDefault(me.userId, new LinkedHashSet<>()).remove(p(r, "followId"));
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/getOneselfArticle", (r, me) -> momentsOf(r, me, me.userId));
        user.put("/moment/v1.0/getOtherArticle", (r, me) -> momentsOf(r, me, p(r, "otherId")));
        user.put("/moment/searchMoment", Media::searchMoments);
        user.put("/moment/searchUser", Media::searchUsers);

        Map<String, Routes.Handler> watch = services.computeIfAbsent(18190, k -> new LinkedHashMap<>());
        watch.put("/watch/v1.0/recommend/getAIDatas", (r, me) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            List<String> ids = new ArrayList<>(Store.videos.keySet());
            for (int i = ids.size() - 1; i >= 0; i--) {
                all.add(video(ids.get(i), me));
            }
            return Envelope.ok(map("recommend", slice(all, number(p(r, "page")), number(p(r, "size")))));
        });
        watch.put("/watch/v1.0/video/like", (r, me) -> likeVideo(r, me, videoLikes, videoHates));
        watch.put("/watch/v1.0/video/dislike", (r, me) -> likeVideo(r, me, videoHates, videoLikes));
        watch.put("/watch/v1.0/comment/add", Media::commentVideo);
        watch.put("/watch/v1.0/comment/page", (r, me) -> Store.videos.containsKey(p(r, "videoId"))
                ? page(videoComments.getOrDefault(p(r, "videoId"), List.of()), number(p(r, "page")), number(p(r, "size")))
                : Envelope.error(1001, "This video does not exist"));
        watch.put("/watch/v1.0/comment/addReply", Media::replyComment);
        // the replies under a top comment, newest first
        watch.put("/watch/v1.0/comment/pageReply", (r, me) -> {
            Map<String, Object> top = topComment(p(r, "commentId"));
            return top == null ? Envelope.error(1001, "This comment does not exist")
                    : page(replies(top), number(p(r, "page")), number(p(r, "size")));
        });

        Map<String, Routes.Handler> podcast = services.computeIfAbsent(12029, k -> new LinkedHashMap<>());
        // the categories albums with episodes (those a category's page lists) were filed under, by name (the app's
        // CategoryListBean), then the one of unfiled albums
        podcast.put("/podcast/app/category/selectListByApp", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            Set<String> names = new LinkedHashSet<>();
            albumCategories.forEach((albumId, name) -> {
                if (Store.audios.values().stream().anyMatch(a -> a[1].equals(albumId))) {
                    names.add(name);
                }
            });
            names.add(UNFILED);
            for (String name : names) {
                Map<String, Object> c = map("id", name);
                c.put("name", name);
                list.add(c);
            }
            return Envelope.ok(list);
        });
        // a page (from 1) of the category's albums: newest first, or most subscribed first
        podcast.put("/podcast/app/album/selectPageAlbumByApp", (r, me) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            Set<String> albumIds = new LinkedHashSet<>();
            Store.audios.values().forEach(a -> albumIds.add(a[1]));
            for (String albumId : albumIds) {
                if (albumCategories.getOrDefault(albumId, UNFILED).equals(p(r, "categoryId"))) {
                    all.add(0, album(albumId));
                }
            }
            if (!Boolean.parseBoolean(p(r, "isNewest"))) {
                all.sort((a, b) -> Integer.compare((Integer) b.get("subscriberCount"), (Integer) a.get("subscriberCount")));
            }
            Map<String, Object> page = slice(all, number(p(r, "pageNo")) - 1, number(p(r, "pageSize")));
            page.put("records", page.remove("list"));
            return Envelope.ok(page);
        });
        // the album's head as the caller sees it (the app's AlbumDetailsHeadBean)
        podcast.put("/podcast/app/album/findAlbumDetailByApp", (r, me) -> {
            Map<String, Object> album = album(p(r, "albumId"));
            if (album == null) {
                return Envelope.error(1001, "This album does not exist");
            }
            album.put("albumId", album.get("id"));
            album.put("albumTitle", album.get("name"));
            album.put("fendanoUserId", album.get("creatorId"));
            album.put("isSubscriber", albumSubscribers.getOrDefault(p(r, "albumId"), Set.of()).contains(me.userId));
            return Envelope.ok(album);
        });
        podcast.put("/podcast/app/aPPAlbumSubscriber", (r, me) -> subscribeAlbum(r, me, true));
        podcast.put("/podcast/app/aPPAlbumUnSubscriber", (r, me) -> subscribeAlbum(r, me, false));

        Map<String, Routes.Handler> live = services.computeIfAbsent(443, k -> new LinkedHashMap<>());
        live.put("/live-agora/agora/live/enter", Media::enterLive);
        live.put("/live-agora/agora/live/quit", (r, me) -> {
            String[] l = Store.lives.get(p(r, "liveId"));
            if (l == null) {
                return Envelope.error(1001, "This live does not exist");
            }
            // the anchor's quit ends the live; a viewer's only leaves it
            if (l[0].equals(me.userId)) {
                l[2] = "0";
            }
            return Envelope.ok(null);
        });
        live.put("/live-agora/comment/save", (r, me) -> {
            if (!Store.lives.containsKey(p(r, "liveId"))) {
                return Envelope.error(1001, "This live does not exist");
            }
            Map<String, String> c = new LinkedHashMap<>(r.params);
            c.put("fromUserId", me.userId);
            synchronized (Media.class) {
                liveComments.computeIfAbsent(p(r, "liveId"), k -> new ArrayList<>()).add(c);
            }
            return Envelope.ok(null);
        });
    }

    // ---------- live ----------

    /** With a liveId: joins that live (an ended or unknown one is refused); without: starts a live of the caller. */
    private static Object enterLive(Request r, Account me) {
        String liveId = p(r, "liveId");
        if (liveId.isEmpty()) {
            liveId = Store.startLive(me.userId);
        }
        String[] l = Store.lives.get(liveId);
        if (l == null || !"1".equals(l[2])) {
            return Envelope.error(1001, "This live has ended");
        }
        Map<String, Object> bean = map("liveId", liveId);
        bean.put("userId", l[0]);
        bean.put("moduleType", p(r, "moduleType"));
        bean.put("channelId", liveId);
        bean.put("createTime", Long.parseLong(l[1]));
        bean.put("rtcToken", "rtc-" + liveId + "-" + me.userId);
        bean.put("rtmToken", "rtm-" + me.userId);
        bean.put("allowSpeak", "1");
        bean.put("allowWatch", "1");
        bean.put("isAdmin", l[0].equals(me.userId) ? "1" : "0");
        // 0: the anchor's camera stream (1 would be an OBS stream, waiting for its first frame)
        bean.put("streamType", 0);
        return Envelope.ok(bean);
    }

    // ---------- podcast ----------

    /** An album made from its episodes in the Store (the app's RecordsBean names), or null if it has none. */
    private static synchronized Map<String, Object> album(String albumId) {
        Map<String, Object> album = null;
        int works = 0;
        for (String[] a : Store.audios.values()) {
            if (a[1].equals(albumId)) {
                Account author = Store.accounts.get(a[3]);
                album = map("id", albumId);
                album.put("name", a[2]);
                album.put("author", author.nickname);
                album.put("creatorId", author.userId);
                album.put("headUrl", author.image);
                album.put("playCount", "0");
                works++;
            }
        }
        // one made on the album page has its own title, cover and description, and may have no episodes yet
        album = Podcasts.created(albumId, album);
        if (album != null) {
            album.put("works", works);
            album.put("subscriberCount", albumSubscribers.getOrDefault(albumId, Set.of()).size());
        }
        return album;
    }

    /** Subscribes the caller to the album (or takes them off); not to their own. */
    private static synchronized Object subscribeAlbum(Request r, Account me, boolean subscribe) {
        Map<String, Object> album = album(p(r, "albumId"));
        if (album == null || me.userId.equals(album.get("creatorId"))) {
            return Envelope.error(Envelope.BAD_REQUEST, "No such album, or it is your own");
        }
        Set<String> subscribers = albumSubscribers.computeIfAbsent(p(r, "albumId"), k -> new LinkedHashSet<>());
        if (subscribe) {
            subscribers.add(me.userId);
        } else {
            subscribers.remove(me.userId);
        }
        return Envelope.ok(null);
    }

    // ---------- watch ----------

    /** A watch video as the caller sees it (the app's HomeVideoListResultEntity names); likeType 1 liked, 2 disliked. */
    static Map<String, Object> video(String id, Account me) {
        String[] v = Store.videos.get(id);
        Account uploader = Store.accounts.get(v[1]);
        Map<String, Object> user = map("fendanoId", uploader.userId);
        user.put("name", uploader.nickname);
        user.put("head", uploader.image);
        Map<String, Object> video = map("id", id);
        video.put("videoId", id);
        video.put("title", v[0]);
        video.put("state", 1);
        video.put("time", Long.parseLong(v[2]));
        video.put("user", user);
        video.put("userInfo", user);
        Map<String, Object> count = map("watch", 0);
        count.put("like", videoLikes.getOrDefault(id, Set.of()).size());
        count.put("hate", videoHates.getOrDefault(id, Set.of()).size());
        count.put("comment", videoComments.getOrDefault(id, List.of()).size());
        video.put("count", count);
        video.put("likeType", videoLikes.getOrDefault(id, Set.of()).contains(me.userId) ? 1
                : videoHates.getOrDefault(id, Set.of()).contains(me.userId) ? 2 : 0);
        Watches.describe(id, me, video);
        return video;
    }

    /** operateType 1 adds the caller to these (and takes them from the others), 0 takes them out. */
    private static Object likeVideo(Request r, Account me, Map<String, Set<String>> these, Map<String, Set<String>> others) {
        String id = p(r, "videoId");
        if (!Store.videos.containsKey(id)) {
            return Envelope.error(1001, "This video does not exist");
        }
        if (number(p(r, "operateType")) == 1) {
            these.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me.userId);
            others.getOrDefault(id, new LinkedHashSet<>()).remove(me.userId);
        } else {
            these.getOrDefault(id, new LinkedHashSet<>()).remove(me.userId);
        }
        return Envelope.ok(null);
    }

    private static Object commentVideo(Request r, Account me) {
        String id = p(r, "videoId");
        if (!Store.videos.containsKey(id) || p(r, "content").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "This video does not exist or the comment is empty");
        }
        Map<String, Object> user = map("fendanoId", me.userId);
        user.put("name", me.nickname);
        user.put("head", me.image);
        Map<String, Object> c = map("id", Store.random(12));
        c.put("videoId", id);
        c.put("content", p(r, "content"));
        c.put("time", System.currentTimeMillis());
        c.put("createTime", System.currentTimeMillis());
        c.put("user", user);
        videoComments.computeIfAbsent(id, k -> new ArrayList<>()).add(0, c);
        return Envelope.ok(c);
    }

    /** The top comment holding this comment (itself, or the one it is a reply under), or null. */
    private static synchronized Map<String, Object> topComment(String commentId) {
        for (List<Map<String, Object>> comments : videoComments.values()) {
            for (Map<String, Object> c : comments) {
                if (c.get("id").equals(commentId) || replies(c).stream().anyMatch(x -> x.get("id").equals(commentId))) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The replies under this top comment, newest first (kept in it as the app's sonComment). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> top) {
        return (List<Map<String, Object>>) top.computeIfAbsent("sonComment", k -> new ArrayList<Map<String, Object>>());
    }

    /** A reply to a top comment or to another reply; it goes under the top comment, to the replied one's user. */
    private static synchronized Object replyComment(Request r, Account me) {
        String id = p(r, "commentId");
        Map<String, Object> top = topComment(id);
        if (top == null || p(r, "content").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "This comment does not exist or the reply is empty");
        }
        Map<String, Object> to = id.equals(top.get("id")) ? top
                : replies(top).stream().filter(x -> x.get("id").equals(id)).findFirst().get();
        Map<String, Object> user = map("fendanoId", me.userId);
        user.put("name", me.nickname);
        user.put("head", me.image);
        Map<String, Object> c = map("id", Store.random(12));
        c.put("videoId", top.get("videoId"));
        c.put("replyId", id);
        c.put("content", p(r, "content"));
        c.put("time", System.currentTimeMillis());
        c.put("createTime", System.currentTimeMillis());
        c.put("user", user);
        c.put("replyUser", to.get("user"));
        replies(top).add(0, c);
        top.put("sonCommentCount", replies(top).size());
        return Envelope.ok(c);
    }

    // ---------- moments ----------

    /** Whether the user keeps their moments open to others (setting "homepage": 1 open, 2 closed). */
    private static boolean momentsOpen(Account a) {
        return a.momentSettings.getOrDefault("homepage", 1) != 2;
    }

    /** The profile head of a user's moments page (the app's UserIndexBean names). */
    private static Object userIndex(Request r, Account me) {
        Account a = Store.accounts.get(p(r, "browsedUserId"));
        if (a == null) {
            return Envelope.error(1001, "No such user");
        }
        int followers = 0;
        for (Set<String> f : following.values()) {
            followers += f.contains(a.userId) ? 1 : 0;
        }
        Map<String, Object> index = map("nickname", a.nickname);
        index.put("username", a.userName);
        index.put("image", a.image);
        index.put("userType", 0);
        index.put("autograph", a.autograph);
        index.put("followingCount", String.valueOf(following.getOrDefault(a.userId, Set.of()).size()));
        index.put("follwersCount", String.valueOf(followers));
        index.put("followingByMe", following.getOrDefault(me.userId, Set.of()).contains(a.userId) ? 1 : 0);
        index.put("blockedByMe", Moments.blocks(me.userId, a.userId) ? 1 : 0);
        index.put("blockedByTarget", Moments.blocks(a.userId, me.userId) ? 1 : 0);
        // 1 shown, 2 closed by their owner (to others)
        index.put("blockMoments", momentsOpen(a) || a == me ? 1 : 2);
        index.put("allowDirectMessages", a.momentSettings.getOrDefault("allowDirectMessages", 1));
        return Envelope.ok(index);
    }

    /** A page (size, older than lastTime) of the author's open moments, newest first; none if the author closed them to others. */
    private static Object momentsOf(Request r, Account me, String authorId) {
        Account author = Store.accounts.get(authorId);
        List<JsonObject> page = new ArrayList<>();
        long before = parseLong(p(r, "lastTime"));
        int size = Math.max(1, number(p(r, "size")));
        if (author != null && (author == me || momentsOpen(author))) {
            for (Store.Moment m : Store.momentsOf(authorId)) {
                if (page.size() < size && Moments.readable(m, me) && (before <= 0 || m.createTime < before)) {
                    page.add(view(m, me));
                }
            }
        }
        return Envelope.ok(map("list", page));
    }

    /** Open moments (newest first) whose text holds searchText, a page of pageSize (the app's SearchContentDataBean names). */
    private static Object searchMoments(Request r, Account me) {
        String text = p(r, "searchText").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Store.Moment> moments = new ArrayList<>(Store.moments.values());
        for (int i = moments.size() - 1; i >= 0; i--) {
            Store.Moment m = moments.get(i);
            Account author = Store.accounts.get(m.userId);
            if (!text.isEmpty() && Moments.readable(m, me) && m.articleContent != null && m.articleContent.toLowerCase(Locale.ROOT).contains(text)
                    && (author == me || momentsOpen(author))) {
                Map<String, Object> hit = map("articleId", m.articleId);
                hit.put("articleType", m.articleType);
                hit.put("articleContent", m.articleContent);
                hit.put("articleInfo", m.articleInfo);
                hit.put("articleInfoCount", String.valueOf(m.articleInfo.size()));
                hit.put("createTime", String.valueOf(m.createTime));
                Map<String, Object> by = map("userId", m.userId);
                by.put("userType", m.userType);
                by.put("nickName", m.nickName);
                by.put("imagePic", m.image);
                by.put("relation", following.getOrDefault(me.userId, Set.of()).contains(m.userId) ? 1 : 0);
                hit.put("articleUserInfo", by);
                all.add(hit);
            }
        }
        return page(all, number(p(r, "page")), number(p(r, "pageSize")));
    }

    /** Users (userType 0) whose nickname holds searchText; there are no public accounts (userType 1) here. */
    private static Object searchUsers(Request r, Account me) {
        String text = p(r, "searchText").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> all = new ArrayList<>();
        if (number(p(r, "userType")) == 0 && !text.isEmpty()) {
            for (Account a : Store.accounts.values()) {
                if (a.nickname != null && a.nickname.toLowerCase(Locale.ROOT).contains(text)) {
                    Map<String, Object> u = map("followId", a.userId);
                    u.put("userType", 0);
                    u.put("followName", a.nickname);
                    u.put("followPic", a.image);
                    all.add(u);
                }
            }
        }
        return page(all, number(p(r, "page")), number(p(r, "pageSize")));
    }

    /** The moment as the caller sees it (Moments.view). */
    private static JsonObject view(Store.Moment m, Account me) {
        return Moments.view(m, me);
    }

    // ---------- helpers ----------

    /** Page (from 0) of the list: list and hasNextPage. */
    private static Object page(List<?> all, int page, int pageSize) {
        return Envelope.ok(slice(all, page, pageSize));
    }

    private static Map<String, Object> slice(List<?> all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.min(all.size(), Math.max(0, page) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> result = map("list", new ArrayList<>(all.subList(from, to)));
        result.put("hasNextPage", to < all.size());
        result.put("total", all.size());
        return result;
    }

    private static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
