// Stand-in for the app's servers: the moment routes beyond posting, the feed and a user's page (main API host):
// hot moments and topics (the #labels moments carry), expiring stories, comment replies, hiding and likes, a
// moment's likers, managing one's own moment (delete, hide, pin, edit history, notifications), saving moments,
// hiding others' moments and blocking their authors, followers and following lists (remove, mute),
// the privacy lists (hide my moments from, hide theirs, who may not comment, blocked), and share links. What users did is kept here and in the
// Store's moments; every answer is made from it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

public final class Moments {

    /** MomentState bits */
    static final int OPEN = 0x0001;
    static final int DELETE = 0x0100;
    static final int EXPIRE = 0x0400;
    static final int EDITED = 0x0800;
    static final int OFFLINE = 0x1000;

    /** user id -> the moments they saved, newest first */
    private static final Map<String, List<String>> saved = new LinkedHashMap<>();
    /** user id -> others' moments they hid from their feed */
    private static final Map<String, Set<String>> hiddenByReader = new LinkedHashMap<>();
    /** moments their authors hid from others */
    private static final Set<String> hiddenByAuthor = new LinkedHashSet<>();
    /** moments their authors pinned on their page */
    private static final Set<String> pinned = new LinkedHashSet<>();
    /** user id -> moments they turned notifications off for */
    private static final Map<String, Set<String>> muted = new LinkedHashMap<>();
    /** user id -> the authors they blocked */
    private static final Map<String, Set<String>> blocked = new LinkedHashMap<>();
    /** article id -> its versions before each edit (the app's PostEditHistoryBean names), oldest first */
    private static final Map<String, List<Map<String, Object>>> history = new LinkedHashMap<>();
    /** comment or reply id -> who liked it */
    private static final Map<String, Set<String>> commentLikes = new LinkedHashMap<>();
    /** user id -> the followers they muted */
    private static final Map<String, Set<String>> mutedFollowers = new LinkedHashMap<>();
    /** user id -> whom they hide their moments from (0), whose moments they don't see (1), who may not comment on theirs (2) */
    private static final List<Map<String, Set<String>>> privacy = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
    /** article id -> how often its share link was asked for */
    private static final Map<String, Integer> shares = new LinkedHashMap<>();

    private Moments() {
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/moment/v1.0/detail", Moments::hotMoments);
        user.put("/moment/v1.0/topic", Moments::hotTopics);
        user.put("/moment/v1.0/getTopicArticleList", Moments::topicMoments);
        user.put("/moment/v1.0/getLabelList", Moments::labels);
        user.put("/moment/v1.0/getRemind", Moments::remind);
        user.put("/moment/v1.0/getExpireArticleList", Moments::expiredMoments);

        user.put("/moment/v1.0/reply/add", Moments::addReply);
        user.put("/moment/v1.0/reply/list", Moments::replies);
        user.put("/moment/v1.0/reply/del", Moments::deleteReply);
        user.put("/moment/v1.0/comment/delById", Moments::deleteComment);
        user.put("/moment/v1.0/comment/hide", (r, me) -> commentState(r, me, 1));
        user.put("/moment/v1.0/comment/show", (r, me) -> commentState(r, me, 0));
        user.put("/moment/v1.0/commentlike/add", (r, me) -> likeComment(r, me, true));
        user.put("/moment/v1.0/commentlike/cancel", (r, me) -> likeComment(r, me, false));
        user.put("/moment/v1.0/like/list", Moments::likers);
        user.put("/moment/v1.0/commentlike/list", Moments::commentLikers);

        user.put("/moment/v1.0/deleteArticle", (r, me) -> {
            Store.Moment m = mine(r, me);
            if (m == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This moment is not yours");
            }
            m.state |= DELETE;
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/article/hide", (r, me) -> {
            Store.Moment m = mine(r, me);
            if (m == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "This moment is not yours");
            }
            toggle(hiddenByAuthor, m.articleId, number(p(r, "oper")) == 1);
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/article/hideother", (r, me) -> {
            if (!Store.moments.containsKey(p(r, "articleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            toggle(hiddenByReader.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()), p(r, "articleId"), number(p(r, "hide")) == 1);
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/article/top", Moments::pin);
        user.put("/moment/v1.0/tops", Moments::pin);
        user.put("/moment/v1.0/replace", (r, me) -> {
            Store.Moment m = mine(r, me);
            if (m == null || !pinned.remove(p(r, "tarArticleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "Nothing to replace");
            }
            pinned.add(m.articleId);
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/getMessage", (r, me) -> {
            if (!Store.moments.containsKey(p(r, "articleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            // infom 1: notifications off, 0: on
            toggle(muted.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()), p(r, "articleId"), number(p(r, "infom")) == 1);
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/getBlockArticle", (r, me) -> {
            if (!Store.accounts.containsKey(p(r, "otherId")) || me.userId.equals(p(r, "otherId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            toggle(blocked.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()), p(r, "otherId"), number(p(r, "block")) == 1);
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/article/edithistory", (r, me) -> {
            Store.Moment m = Store.moments.get(p(r, "id"));
            if (m == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            // the current version first, then the earlier ones, newest first
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(version(m));
            List<Map<String, Object>> before = history.getOrDefault(m.articleId, List.of());
            for (int i = before.size() - 1; i >= 0; i--) {
                list.add(before.get(i));
            }
            return Envelope.ok(map("list", list));
        });

        user.put("/moment/v1.0/listsFollow", Moments::followList);
        user.put("/moment/v1.0/follower/delete", (r, me) -> {
            if (!Media.unfollow(p(r, "targetId"), me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "This user does not follow you");
            }
            mutedFollowers.getOrDefault(me.userId, new LinkedHashSet<>()).remove(p(r, "targetId"));
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/follower/mute", (r, me) -> {
            if (!Media.following(p(r, "targetId")).contains(me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "This user does not follow you");
            }
            toggle(mutedFollowers.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()), p(r, "targetId"), number(p(r, "oper")) == 1);
            return Envelope.ok(null);
        });

        privacyRoutes(user, 0, "/moment/v1.0/hidemymoments/show", "/moment/v1.0/hidemymoments/add", "/moment/v1.0/hidemymoments/delte");
        privacyRoutes(user, 1, "/moment/v1.0/hidetheirmoments/show", "/moment/v1.0/hidetheirmoments/add", "/moment/v1.0/hidetheirmoments/delte");
        privacyRoutes(user, 2, "/moment/v1.0/comment/notallowcomment/show", "/moment/v1.0/comment/notallowcomment/addById",
                "/moment/v1.0/comment/notallowcomment/delById");
        user.put("/moment/v1.0/blockList", (r, me) -> Envelope.ok(slice(privacyRows(blocked.getOrDefault(me.userId, Set.of())), 0, 1000)));
        // whom the caller may pick for a list: those they follow, or their followers (select 2: not yet hidden, 1: not yet barred from commenting)
        user.put("/moment/v1.0/Followeringlists", (r, me) -> Envelope.ok(slice(privacyRows(Media.following(me.userId)), number(p(r, "page")), number(p(r, "pageSize")))));
        user.put("/moment/v1.0/Followerslists", (r, me) -> {
            Set<String> followers = new LinkedHashSet<>();
            for (String id : Store.accounts.keySet()) {
                if (Media.following(id).contains(me.userId)) {
                    followers.add(id);
                }
            }
            int select = number(p(r, "select"));
            followers.removeAll(select == 2 ? privacyList(me.userId, 0) : select == 1 ? privacyList(me.userId, 2) : Set.of());
            return Envelope.ok(slice(privacyRows(followers), number(p(r, "page")), number(p(r, "pageSize"))));
        });
        // users by name among those the caller follows or who follow them
        user.put("/moment/hidemymoments/searchUser", (r, me) -> {
            String text = p(r, "searchText").toLowerCase(Locale.ROOT);
            Set<String> found = new LinkedHashSet<>();
            for (Account a : Store.accounts.values()) {
                boolean near = Media.following(me.userId).contains(a.userId) || Media.following(a.userId).contains(me.userId);
                if (near && !text.isEmpty() && a.nickname != null && a.nickname.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(a.userId);
                }
            }
            return Envelope.ok(slice(privacyRows(found), number(p(r, "page")), number(p(r, "pageSize"))));
        });

        user.put("/moment/v1.0/collect/addCollect", (r, me) -> {
            if (!Store.moments.containsKey(p(r, "articleId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
            }
            List<String> mine = saved.computeIfAbsent(me.userId, k -> new ArrayList<>());
            mine.remove(p(r, "articleId"));
            mine.add(0, p(r, "articleId"));
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/collect/deleteCollect", (r, me) -> {
            saved.getOrDefault(me.userId, new ArrayList<>()).remove(p(r, "articleId"));
            return Envelope.ok(null);
        });
        user.put("/moment/v1.0/collect/listsCollect", Moments::savedMoments);

        user.put("/moment/v1.0/share", (r, me) -> {
            Store.Moment m = Store.moments.get(p(r, "articleId"));
            if (m == null || !readable(m, me)) {
                return Envelope.error(Envelope.BAD_REQUEST, "This moment can't be shared");
            }
            shares.merge(m.articleId, 1, Integer::sum);
            // the link the app's deep link handler opens (key sasaimoment)
            return Envelope.ok("https://deeplink.example/moment?key=sasaimoment&articleId=" + m.articleId);
        });
        // a moment may go into a chat while its reader may see it
        user.put("/moment/v1.0/share/decidetype", (r, me) -> {
            Store.Moment m = Store.moments.get(p(r, "articleId"));
            return m != null && readable(m, me) ? Envelope.ok(null)
                    : Envelope.error(Envelope.BAD_REQUEST, "This moment can't be shared");
        });
    }

    /** Tells a moment's author (over IM) that another user liked (op 3) or commented on (op 4) it, unless they turned that notice off (2). */
    static void notice(Store.Moment m, Account me, int op, String comment) {
        notice(m, m.userId, me, op, comment);
    }

    /** The same to a user about their moment, or about their comment on it: a reply to it (op 12), a like on it (op 18). */
    static void notice(Store.Moment m, String to, Account me, int op, String comment) {
        Account author = Store.accounts.get(to);
        if (to.equals(me.userId) || author != null && author.momentSettings.getOrDefault(op == 3 || op == 18 ? "likeMe" : "commentMe", 1) == 2) {
            return;
        }
        Map<String, Object> msg = map("opTpye", op);
        msg.put("articleId", m.articleId);
        msg.put("articleType", m.articleType);
        msg.put("articleContent", m.articleContent);
        msg.put("createTime", System.currentTimeMillis() / 1000);
        if (comment != null) {
            msg.put("commentContent", comment);
        }
        ImServer.momentNotice(to, me, msg);
    }

    /** Tells a user (over IM) that another user now follows them (op 1). */
    static void followed(Account follower, String userId) {
        Map<String, Object> msg = map("opTpye", 1);
        msg.put("createTime", System.currentTimeMillis() / 1000);
        ImServer.momentNotice(userId, follower, msg);
    }

    // ---------- what a reader sees ----------

    /** Marks the moments whose time ran out (expireDate seconds after posting) as expired. */
    static void expire() {
        long now = System.currentTimeMillis();
        for (Store.Moment m : Store.moments.values()) {
            if (m.expireDate > 0 && m.createTime + m.expireDate * 1000 <= now) {
                m.state |= EXPIRE;
            }
        }
    }

    /** Open, and not deleted, expired or offline. */
    static boolean isOpen(Store.Moment m) {
        return (m.state & OPEN) != 0 && (m.state & (DELETE | EXPIRE | OFFLINE)) == 0;
    }

    /** Whether this reader may see the moment: it is open; its author hid it from no one but them; they did not hide it or block its author. */
    static boolean readable(Store.Moment m, Account me) {
        if (!isOpen(m)) {
            return false;
        }
        if (m.userId.equals(me.userId)) {
            return true;
        }
        return !hiddenByAuthor.contains(m.articleId)
                && !privacyList(m.userId, 0).contains(me.userId)
                && !privacyList(me.userId, 1).contains(m.userId)
                && !hiddenByReader.getOrDefault(me.userId, Set.of()).contains(m.articleId)
                && !blocked.getOrDefault(me.userId, Set.of()).contains(m.userId);
    }

    /** The moment as the caller sees it (the app's MomentBean names): whether they liked and saved it, whether it is pinned, muted or its author blocked. */
    static JsonObject view(Store.Moment m, Account me) {
        JsonObject view = new Gson().toJsonTree(m).getAsJsonObject();
        view.addProperty("isLike", m.likes.contains(me.userId) ? 1 : 0);
        view.addProperty("isSave", saved.getOrDefault(me.userId, List.of()).contains(m.articleId) ? 1 : 0);
        view.addProperty("top", pinned.contains(m.articleId) ? 1 : 0);
        view.addProperty("infom", muted.getOrDefault(me.userId, Set.of()).contains(m.articleId) ? 1 : 0);
        view.addProperty("blockedByMe", blocked.getOrDefault(me.userId, Set.of()).contains(m.userId) ? 1 : 0);
        view.addProperty("followed", Media.following(me.userId).contains(m.userId) ? 1 : 0);
        // the owner may power up (advertise) a moment of theirs that no campaign of theirs carries yet
        view.addProperty("supportPowerUp", me.userId.equals(m.userId) && !Ads.advertises(m.articleId));
        // a live's file: liveSate 0 while the live is on air, 1 once it has ended
        if (view.has("articleInfo") && view.get("articleInfo").isJsonArray()) {
            for (JsonElement f : view.getAsJsonArray("articleInfo")) {
                if (f.isJsonObject() && f.getAsJsonObject().has("liveId")) {
                    String[] live = Store.live(f.getAsJsonObject().get("liveId").getAsString());
                    f.getAsJsonObject().addProperty("liveSate", live != null && "1".equals(live[2]) ? 0 : 1);
                }
            }
        }
        if (history.containsKey(m.articleId)) {
            view.addProperty("state", m.state | EDITED);
        }
        return view;
    }

    /** A comment or reply as the caller sees it: isLike and its like count. */
    static Map<String, Object> commentView(Map<String, Object> c, Account me) {
        Map<String, Object> view = new LinkedHashMap<>(c);
        Set<String> likes = commentLikes.getOrDefault(String.valueOf(c.get(c.containsKey("replyCommentId") ? "replyCommentId" : "commentId")), Set.of());
        view.put("isLike", likes.contains(me.userId) ? 1 : 0);
        view.put("count", map("like", likes.size()));
        if (c.get("replyList") instanceof List) {
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Object reply : (List<?>) c.get("replyList")) {
                replies.add(commentView((Map<String, Object>) reply, me));
            }
            view.put("replyList", replies);
        }
        return view;
    }

    /** What postArticle does beyond storing the moment: keeps the version an edit replaces, gives its new #topics ids, keeps its @mentions, tagged people and feeling. */
    static void posted(Store.Moment m, Request r, boolean edit) {
        if (edit) {
            history.computeIfAbsent(m.articleId, k -> new ArrayList<>()).add(version(m));
        }
        m.labelList = new ArrayList<>();
        if (r.json.has("labelList") && r.json.get("labelList").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("labelList")) {
                JsonObject label = e.getAsJsonObject();
                String name = label.has("labelName") ? label.get("labelName").getAsString().trim() : "";
                if (name.isEmpty()) {
                    continue;
                }
                // a topic keeps the id it got when first used
                String id = topics().entrySet().stream().filter(t -> t.getValue().equalsIgnoreCase(name))
                        .map(Map.Entry::getKey).findFirst().orElse(Store.random(10));
                label.addProperty("labelId", id);
                m.labelList.add(new Gson().fromJson(label, Map.class));
            }
        }
        m.hintUserList = r.json.has("hintUserList") && r.json.get("hintUserList").isJsonArray()
                ? new Gson().fromJson(r.json.get("hintUserList"), List.class) : new ArrayList<>();
        m.tagList = r.json.has("tagList") && r.json.get("tagList").isJsonArray()
                ? new Gson().fromJson(r.json.get("tagList"), List.class) : new ArrayList<>();
        m.emoji = r.json.has("emoji") && r.json.get("emoji").isJsonObject()
                ? new Gson().fromJson(r.json.get("emoji"), Map.class) : null;
    }

    /** The moment as it stands now, as an edit history entry. */
    private static Map<String, Object> version(Store.Moment m) {
        Account author = Store.accounts.get(m.userId);
        Map<String, Object> v = map("id", m.articleId);
        v.put("fendanoId", m.userId);
        v.put("nick", author.nickname);
        v.put("head", author.image);
        v.put("t", System.currentTimeMillis() / 1000);
        v.put("txt", m.articleContent);
        v.put("content", map("txt", m.articleContent));
        v.put("resource", new ArrayList<>(m.articleInfo));
        return v;
    }

    // ---------- feeds ----------

    /** Hot moments: readable ones by likes and comments, then newest; page (from 0) of size. */
    private static Object hotMoments(Request r, Account me) {
        expire();
        List<Store.Moment> all = new ArrayList<>();
        for (Store.Moment m : Store.moments.values()) {
            if (readable(m, me)) {
                all.add(0, m);
            }
        }
        all.sort((a, b) -> Integer.compare(b.likes.size() + b.comments.size(), a.likes.size() + a.comments.size()));
        return momentPage(all, me, number(p(r, "page")), number(p(r, "size")));
    }

    /** The topics moments carry, the most used first (allHot: how many readable moments carry it). */
    private static Object hotTopics(Request r, Account me) {
        expire();
        List<Map<String, Object>> list = new ArrayList<>();
        topics().forEach((id, name) -> {
            int count = topicMomentsOf(id, me).size();
            if (count > 0) {
                Map<String, Object> topic = map("id", id);
                topic.put("name", name);
                topic.put("allHot", count);
                list.add(topic);
            }
        });
        list.sort((a, b) -> Integer.compare((Integer) b.get("allHot"), (Integer) a.get("allHot")));
        Map<String, Object> page = map("list", list);
        page.put("hasNextPage", false);
        return Envelope.ok(page);
    }

    private static Object topicMoments(Request r, Account me) {
        expire();
        return momentPage(topicMomentsOf(p(r, "topicId"), me), me, number(p(r, "page")), number(p(r, "size")));
    }

    /** Readable moments carrying this topic, newest first. */
    private static List<Store.Moment> topicMomentsOf(String topicId, Account me) {
        List<Store.Moment> found = new ArrayList<>();
        for (Store.Moment m : Store.moments.values()) {
            if (readable(m, me)) {
                for (Object label : m.labelList) {
                    if (topicId.equals(((Map<?, ?>) label).get("labelId"))) {
                        found.add(0, m);
                        break;
                    }
                }
            }
        }
        return found;
    }

    /** The topics moments carry: id -> name as first written, in the order first used. */
    private static Map<String, String> topics() {
        Map<String, String> topics = new LinkedHashMap<>();
        for (Store.Moment m : Store.moments.values()) {
            for (Object label : m.labelList) {
                topics.putIfAbsent(String.valueOf(((Map<?, ?>) label).get("labelId")), String.valueOf(((Map<?, ?>) label).get("labelName")));
            }
        }
        return topics;
    }

    /** Topics whose name holds searchText (the app's LabelBean names), a page of size. */
    private static Object labels(Request r, Account me) {
        String text = p(r, "searchText").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> all = new ArrayList<>();
        topics().forEach((id, name) -> {
            if (name.toLowerCase(Locale.ROOT).contains(text)) {
                Map<String, Object> label = map("labelId", id);
                label.put("labelName", name);
                all.add(label);
            }
        });
        return Envelope.ok(slice(all, number(p(r, "page")), number(p(r, "size"))).get("list"));
    }

    /** Whom the caller may mention: the users they follow and their friends whose name holds searchText (the app's RemindBean names). */
    private static Object remind(Request r, Account me) {
        String text = p(r, "searchText").toLowerCase(Locale.ROOT);
        Set<String> ids = new LinkedHashSet<>(Media.following(me.userId));
        ids.addAll(me.friends.keySet());
        List<Map<String, Object>> all = new ArrayList<>();
        for (String id : ids) {
            Account a = Store.accounts.get(id);
            if (a != null && a.nickname != null && a.nickname.toLowerCase(Locale.ROOT).contains(text)) {
                Map<String, Object> u = map("followId", a.userId);
                u.put("followName", a.nickname);
                u.put("followPic", a.image);
                u.put("userType", 0);
                all.add(u);
            }
        }
        return Envelope.ok(slice(all, number(p(r, "page")), number(p(r, "size"))).get("list"));
    }

    /** A user's expired moments, newest first (the app's ExpirePostData). */
    private static Object expiredMoments(Request r, Account me) {
        expire();
        List<JsonObject> list = new ArrayList<>();
        for (Store.Moment m : Store.momentsOf(p(r, "toUserId"))) {
            if ((m.state & EXPIRE) != 0 && (m.state & (DELETE | OFFLINE)) == 0
                    && !blocked.getOrDefault(me.userId, Set.of()).contains(m.userId)) {
                list.add(view(m, me));
            }
        }
        Map<String, Object> data = map("list", list);
        data.put("hasNextPage", false);
        return Envelope.ok(data);
    }

    /** The caller's saved moments that still show, newest saved first (the app's SearchContentDataBean names). */
    private static Object savedMoments(Request r, Account me) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String id : saved.getOrDefault(me.userId, List.of())) {
            Store.Moment m = Store.moments.get(id);
            if (m != null && readable(m, me)) {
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
                hit.put("articleUserInfo", by);
                all.add(hit);
            }
        }
        return Envelope.ok(slice(all, number(p(r, "page")), number(p(r, "pageSize"))));
    }

    /** queryUserId's followers (type 2) or whom they follow (1), a page (from 0) of pageSize (the app's FollowListBean names; relation as the caller sees them: 3 both ways, 2 the caller follows them, 1 not). */
    private static Object followList(Request r, Account me) {
        String of = p(r, "queryUserId");
        List<String> ids = new ArrayList<>();
        if (number(p(r, "type")) == 2) {
            for (String id : Store.accounts.keySet()) {
                if (Media.following(id).contains(of)) {
                    ids.add(id);
                }
            }
        } else {
            ids.addAll(Media.following(of));
        }
        Set<String> mine = Media.following(me.userId);
        List<Map<String, Object>> all = new ArrayList<>();
        for (String id : ids) {
            Account a = Store.accounts.get(id);
            Map<String, Object> u = map("userId", id);
            u.put("userType", 0);
            u.put("followName", a.nickname);
            u.put("followPic", a.image);
            u.put("relation", mine.contains(id) ? (Media.following(id).contains(me.userId) ? 3 : 2) : 1);
            u.put("blockByMe", blocked.getOrDefault(me.userId, Set.of()).contains(id) ? 1 : 0);
            u.put("blockedByTarget", blocked.getOrDefault(id, Set.of()).contains(me.userId) ? 1 : 0);
            u.put("mute", mutedFollowers.getOrDefault(of, Set.of()).contains(id) ? 1 : 0);
            all.add(u);
        }
        return Envelope.ok(slice(all, number(p(r, "page")), number(p(r, "pageSize"))));
    }

    /** One privacy list's routes: show it, add users to it, take users off it. */
    private static void privacyRoutes(Map<String, Routes.Handler> user, int type, String show, String add, String delete) {
        user.put(show, (r, me) -> Envelope.ok(slice(privacyRows(privacyList(me.userId, type)), 0, 1000)));
        user.put(add, (r, me) -> {
            List<String> ids = ids(r, "targetuserids");
            if (ids.isEmpty() || ids.stream().anyMatch(id -> !Store.accounts.containsKey(id) || id.equals(me.userId))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such user");
            }
            privacyList(me.userId, type).addAll(ids);
            return Envelope.ok(null);
        });
        user.put(delete, (r, me) -> {
            privacyList(me.userId, type).removeAll(ids(r, "targetuserids"));
            return Envelope.ok(null);
        });
    }

    /** The caller's list of this type (0 hide my moments from, 1 hide theirs, 2 may not comment). */
    private static Set<String> privacyList(String userId, int type) {
        return privacy.get(type).computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Whether this user blocked that one (from a moment's or a user page's menu). */
    static boolean blocks(String userId, String otherId) {
        return blocked.getOrDefault(userId, Set.of()).contains(otherId);
    }

    /** Whether the moment's author barred this user from commenting on their moments. */
    static boolean commentBarred(Store.Moment m, Account me) {
        return privacyList(m.userId, 2).contains(me.userId);
    }

    /** The users as the privacy lists show them (the app's HideMomentsUserInfo / SearchHideMomentsInfo names). */
    private static List<Map<String, Object>> privacyRows(Set<String> ids) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids) {
            Account a = Store.accounts.get(id);
            Map<String, Object> u = map("id", id);
            u.put("userId", id);
            // the app opens a row's page by these numeric ids
            u.put("fendanoId", Long.parseLong(id));
            u.put("followId", Long.parseLong(id));
            u.put("usertype", 0);
            u.put("userType", 0);
            u.put("nick", a.nickname);
            u.put("followName", a.nickname);
            u.put("head", a.image);
            u.put("followPic", a.image);
            rows.add(u);
        }
        return rows;
    }

    /** A list of ids sent as a JSON array or as one form value ("[a, b]" or "a,b"). */
    private static List<String> ids(Request r, String name) {
        List<String> ids = new ArrayList<>();
        if (r.json.has(name) && r.json.get(name).isJsonArray()) {
            r.json.getAsJsonArray(name).forEach(e -> ids.add(e.getAsString()));
        } else {
            for (String id : p(r, name).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** Pins the caller's moment on their page (oper 1) or takes the pin off (0). */
    private static Object pin(Request r, Account me) {
        Store.Moment m = mine(r, me);
        if (m == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "This moment is not yours");
        }
        toggle(pinned, m.articleId, number(p(r, "oper")) == 1);
        return Envelope.ok(null);
    }

    // ---------- comments ----------

    /** The comment of this id with the moment it is on, or null. */
    private static Object[] findComment(String commentId) {
        for (Store.Moment m : Store.moments.values()) {
            for (Map<String, Object> c : m.comments) {
                if (commentId.equals(c.get("commentId"))) {
                    return new Object[]{m, c, null};
                }
                for (Map<String, Object> reply : replyList(c)) {
                    if (commentId.equals(reply.get("replyCommentId"))) {
                        return new Object[]{m, c, reply};
                    }
                }
            }
        }
        return null;
    }

    private static List<Map<String, Object>> replyList(Map<String, Object> comment) {
        return (List<Map<String, Object>>) comment.computeIfAbsent("replyList", k -> new ArrayList<>());
    }

    /** Replies to a comment (replyType 0) or to one of its replies (1, replyId); answers the reply (the app's ReplyCommentBean names). */
    private static Object addReply(Request r, Account me) {
        Object[] found = findComment(p(r, "commentId"));
        if (found == null || p(r, "content").isEmpty() || found[2] != null) {
            return Envelope.error(Envelope.BAD_REQUEST, "comment not found");
        }
        if (commentBarred((Store.Moment) found[0], me)) {
            return Envelope.error(Envelope.BAD_REQUEST, "You can't comment on this moment");
        }
        Map<String, Object> comment = (Map<String, Object>) found[1];
        Map<String, Object> to = comment;
        if (number(p(r, "replyType")) == 1) {
            Object[] target = findComment(p(r, "replyId"));
            if (target == null || target[2] == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "reply not found");
            }
            to = (Map<String, Object>) target[2];
        }
        Map<String, Object> reply = map("commentId", comment.get("commentId"));
        reply.put("replyCommentId", Store.random(12));
        reply.put("fromUid", me.userId);
        reply.put("fromUnickname", me.nickname);
        reply.put("fromUimg", me.image);
        reply.put("replyUserId", to.get("fromUid"));
        reply.put("replyNickName", to.get("fromUnickname"));
        reply.put("content", p(r, "content"));
        reply.put("createTime", System.currentTimeMillis());
        reply.put("state", 0);
        List<Map<String, Object>> replies = replyList(comment);
        replies.add(reply);
        comment.put("totalReply", replies.size());
        notice((Store.Moment) found[0], String.valueOf(to.get("fromUid")), me, 12, p(r, "content"));
        return Envelope.ok(commentView(reply, me));
    }

    /** A page (pageNum from 0, pageSize) of a comment's replies, oldest first. */
    private static Object replies(Request r, Account me) {
        Object[] found = findComment(p(r, "commentId"));
        List<Map<String, Object>> all = new ArrayList<>();
        if (found != null && found[2] == null) {
            for (Map<String, Object> reply : replyList((Map<String, Object>) found[1])) {
                all.add(commentView(reply, me));
            }
        }
        Map<String, Object> page = slice(all, number(p(r, "pageNum")), number(p(r, "pageSize")));
        return Envelope.ok(page);
    }

    /** Deletes the caller's reply (or one on their moment); answers the comment's replies left. */
    private static Object deleteReply(Request r, Account me) {
        Object[] found = findComment(p(r, "id"));
        if (found == null || found[2] == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "reply not found");
        }
        Store.Moment m = (Store.Moment) found[0];
        Map<String, Object> reply = (Map<String, Object>) found[2];
        if (!me.userId.equals(reply.get("fromUid")) && !me.userId.equals(m.userId)) {
            return Envelope.error(Envelope.BAD_REQUEST, "This reply is not yours");
        }
        Map<String, Object> comment = (Map<String, Object>) found[1];
        List<Map<String, Object>> replies = replyList(comment);
        replies.remove(reply);
        comment.put("totalReply", replies.size());
        Map<String, Object> left = map("totalReply", replies.size());
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> each : replies) {
            views.add(commentView(each, me));
        }
        left.put("replyLists", views);
        return Envelope.ok(left);
    }

    /** Deletes a comment: the commenter's own, or any on the caller's moment. */
    private static Object deleteComment(Request r, Account me) {
        Object[] found = findComment(p(r, "id"));
        if (found == null || found[2] != null) {
            return Envelope.error(Envelope.BAD_REQUEST, "comment not found");
        }
        Store.Moment m = (Store.Moment) found[0];
        Map<String, Object> comment = (Map<String, Object>) found[1];
        if (!me.userId.equals(comment.get("fromUid")) && !me.userId.equals(m.userId)) {
            return Envelope.error(Envelope.BAD_REQUEST, "This comment is not yours");
        }
        m.comments.remove(comment);
        m.commentCount = m.comments.size();
        return Envelope.ok(null);
    }

    /** The moment's author hides (state 1) a comment or reply on it, or shows it again (0). */
    private static Object commentState(Request r, Account me, int state) {
        Object[] found = findComment(p(r, "commentId"));
        if (found == null || !me.userId.equals(((Store.Moment) found[0]).userId)) {
            return Envelope.error(Envelope.BAD_REQUEST, "Only the moment's author can do this");
        }
        ((Map<String, Object>) (found[2] != null ? found[2] : found[1])).put("state", state);
        return Envelope.ok(null);
    }

    private static Object likeComment(Request r, Account me, boolean on) {
        Object[] found = findComment(p(r, "commentId"));
        if (found == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "comment not found");
        }
        Set<String> likers = commentLikes.computeIfAbsent(p(r, "commentId"), k -> new LinkedHashSet<>());
        if (on && likers.add(me.userId)) {
            Map<String, Object> c = (Map<String, Object>) (found[2] != null ? found[2] : found[1]);
            notice((Store.Moment) found[0], String.valueOf(c.get("fromUid")), me, 18, String.valueOf(c.get("content")));
        }
        toggle(likers, me.userId, on);
        return Envelope.ok(null);
    }

    /** Who liked the moment (the app's MomentLikeBean names), a page (pageNum from 0) of pageSize. */
    private static Object likers(Request r, Account me) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        return Envelope.ok(slice(users(m == null ? Set.of() : m.likes), number(p(r, "pageNum")), number(p(r, "pageSize"))));
    }

    private static Object commentLikers(Request r, Account me) {
        return Envelope.ok(slice(users(commentLikes.getOrDefault(p(r, "commentId"), Set.of())), number(p(r, "pageNum")), number(p(r, "pageSize"))));
    }

    private static List<Map<String, Object>> users(Set<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Account a = Store.accounts.get(id);
            Map<String, Object> u = map("likeId", id);
            u.put("likeName", a.nickname);
            u.put("likeIcon", a.image);
            u.put("likeType", 0);
            list.add(u);
        }
        return list;
    }

    // ---------- helpers ----------

    /** The caller's own moment named by articleId, or null. */
    private static Store.Moment mine(Request r, Account me) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        return m != null && m.userId.equals(me.userId) && (m.state & DELETE) == 0 ? m : null;
    }

    private static <T> void toggle(Set<T> set, T item, boolean in) {
        if (in) {
            set.add(item);
        } else {
            set.remove(item);
        }
    }

    /** A page (from 0) of the moments as the caller sees them: list, hasNextPage. */
    private static Object momentPage(List<Store.Moment> all, Account me, int page, int size) {
        List<JsonObject> views = new ArrayList<>();
        for (Store.Moment m : all) {
            views.add(view(m, me));
        }
        return Envelope.ok(slice(views, page, size));
    }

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

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
