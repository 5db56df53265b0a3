// Stand-in for the app's watch service (AppConfig.buildFlavor, port 18190): a user's watch notices and review
// appeals. A notice is kept for the user when someone follows them or subscribes to their album (the Watches
// routes call in), or when the operators' review takes one of their videos down (takeDown, the console's act);
// getNotice pages them, readNotice and delNotice mark and clear them, and an appeal is kept with its review.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;

public final class WatchNotices {

    /** user id -> their notices (the app's WatchNoticeBean), oldest first */
    static final Map<String, List<Map<String, Object>>> notices = new LinkedHashMap<>();
    /** user id -> how many of their notices they have read */
    static final Map<String, Integer> read = new LinkedHashMap<>();
    /** review id -> {video id, uploader id, reason, appeal reason (null until appealed)} */
    static final Map<String, String[]> reviews = new LinkedHashMap<>();

    private WatchNotices() {
    }

    // ---------- for tests and the other stand-ins ----------

    /** The operators' review takes this video down for this reason; its uploader gets a notice they may appeal. Returns the review id. */
    public static synchronized String takeDown(String videoId, String reason) {
        String[] video = Store.videos.get(videoId);
        String reviewId = String.valueOf(50_000 + reviews.size() + 1);
        reviews.put(reviewId, new String[]{videoId, video[1], reason, null});
        String now = String.valueOf(System.currentTimeMillis());
        Map<String, Object> extra = Watches.map("reviewId", reviewId);
        extra.put("appealType", 1);
        extra.put("reauditable", 1);
        extra.put("type", 2);
        extra.put("typeTip", "Video taken down");
        extra.put("content", "Your video \"" + video[0] + "\" was taken down after review.");
        extra.put("reason", reason);
        extra.put("publishTime", now);
        extra.put("createTime", now);
        Map<String, Object> n = notice(17, null, video[1]);
        n.put("userName", "Watch review");
        n.put("comment", extra.get("content"));
        n.put("vid", videoId);
        n.put("extraMap", extra);
        return reviewId;
    }

    /** What the uploader wrote when appealing this review (null if not appealed). */
    public static synchronized String appealOf(String reviewId) {
        return reviews.get(reviewId)[3];
    }

    /** Someone followed this user. */
    static synchronized void followed(String followerId, String userId) {
        notice(3, followerId, userId);
    }

    /** Someone subscribed to this album. */
    static synchronized void subscribed(String subscriberId, Watches.Album album) {
        Map<String, Object> n = notice(4, subscriberId, album.ownerId);
        n.put("aName", album.title);
        n.put("acover", album.cover);
    }

    private static Map<String, Object> notice(int type, String fromId, String toId) {
        List<Map<String, Object>> mine = notices.computeIfAbsent(toId, k -> new ArrayList<>());
        Map<String, Object> n = Watches.map("id", toId + "-" + (mine.size() + 1));
        n.put("type", type);
        n.put("time", String.valueOf(System.currentTimeMillis()));
        if (fromId != null) {
            Account from = Store.accounts.get(fromId);
            n.put("uid", fromId);
            n.put("userName", from.nickname);
            n.put("head", from.image);
        }
        mine.add(n);
        return n;
    }

    // ---------- routes ----------

    static void register(Map<String, Routes.Handler> watch) {
        // type 1: the notices, 2: the subscriptions to my albums; latest first
        watch.put("/watch/v1.0/video/getNotice", (r, me) -> {
            boolean subscriptions = Watches.number(Watches.p(r, "type")) == 2;
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (WatchNotices.class) {
                for (Map<String, Object> n : notices.getOrDefault(me.userId, List.of())) {
                    if (subscriptions == ((int) n.get("type") == 4)) {
                        list.add(0, n);
                    }
                }
            }
            return Envelope.ok(Watches.slice(list, Watches.number(Watches.p(r, "page")), Watches.number(Watches.p(r, "size"))));
        });
        watch.put("/watch/v1.0/user/readNotice", (r, me) -> {
            synchronized (WatchNotices.class) {
                read.put(me.userId, notices.getOrDefault(me.userId, List.of()).size());
            }
            return Envelope.ok(null);
        });
        watch.put("/watch/v1.0/user/delNotice", (r, me) -> {
            synchronized (WatchNotices.class) {
                notices.remove(me.userId);
                read.remove(me.userId);
            }
            return Envelope.ok(null);
        });
        // an appeal of a review of one of my videos; once appealed, its notice offers no second appeal
        watch.put("/watch/v1.0/video/review/appeal/appeal", (r, me) -> {
            synchronized (WatchNotices.class) {
                String[] review = reviews.get(Watches.p(r, "reviewId"));
                if (review == null || !review[1].equals(me.userId) || review[3] != null) {
                    return Envelope.error(Envelope.BAD_REQUEST, "This review cannot be appealed");
                }
                if (Watches.p(r, "applyReason").isEmpty()) {
                    return Envelope.error(Envelope.BAD_REQUEST, "Say why the video should be reviewed again");
                }
                review[3] = Watches.p(r, "applyReason");
                for (Map<String, Object> n : notices.getOrDefault(me.userId, List.of())) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> extra = (Map<String, Object>) n.get("extraMap");
                    if (extra != null && review == reviews.get(extra.get("reviewId"))) {
                        extra.put("reauditable", 0);
                        extra.put("reauditTime", String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
            return Envelope.ok(null);
        });
    }

    /** How many of this user's notices are unread (proInfo's "read"). */
    static synchronized int unread(String userId) {
        return notices.getOrDefault(userId, List.of()).size() - read.getOrDefault(userId, 0);
    }
}
