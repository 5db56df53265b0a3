// Stand-in for the app's podcast service (AppConfig.ipAddress, port 12029): who has a podcast account (profile, interest
// tags), whom they follow, their favourite episodes. The interest-tag catalogue is the service's reference data. Replies
// are made from these and the episodes and albums in the Store and Media; episodes play the audio files Files serves.
// Routes calls the handlers under the Store's lock, and the accessors for tests take it too.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;

public final class Podcasts {

    /** A podcast account: its profile (the app's PodCastProfileBean names) and the ids of its interest tags. */
    static final class User {
        String name;
        String description = "";
        int gender;
        String avatarId;
        final List<String> tagIds = new ArrayList<>();
        /** podcast settings: listeners may comment on my episodes; the next episode plays by itself */
        boolean isComment = true;
        boolean isPlay = true;
    }

    /** The interest tags a listener picks from: id -> name. */
    private static final Map<String, String> TAGS = new LinkedHashMap<>();

    static {
        String[] names = {"News", "Music", "Comedy", "Education", "Sport", "Business", "Health", "Culture", "Technology"};
        for (int i = 0; i < names.length; i++) {
            TAGS.put(String.valueOf(i + 1), names[i]);
        }
    }

    /** The categories an album is filed under: id -> name. */
    private static final Map<String, String> CATEGORIES = new LinkedHashMap<>();

    static {
        String[] names = {"Stories", "Talk", "Music", "Learning", "Faith", "Business"};
        for (int i = 0; i < names.length; i++) {
            CATEGORIES.put(String.valueOf(i + 1), names[i]);
        }
    }

    /** An album made by its author (the app's PodcastEditorAlbumBean names), before or besides its episodes. */
    static final class Album {
        String creatorId;
        String title;
        String description;
        String coverUuid;
        final List<String> categoryIds = new ArrayList<>();
    }

    /** album id -> albums made on the album pages */
    private static final Map<String, Album> albums = new LinkedHashMap<>();

    /** user id -> podcast account */
    private static final Map<String, User> users = new LinkedHashMap<>();

    /** user id -> whom they follow on podcasts; user id -> their favourite and liked episodes (newest last) */
    private static final Map<String, Set<String>> following = new LinkedHashMap<>();
    private static final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    private static final Map<String, Set<String>> likes = new LinkedHashMap<>();

    /** audio id -> its comments, newest first (the app's PodCastCommentBean names; replies in children, oldest first) */
    private static final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    /** comment id -> its texts before each edit (the app's ViewEditHistoryBean names), oldest first */
    private static final Map<String, List<Map<String, Object>>> commentHistory = new LinkedHashMap<>();
    /** user id -> the comments they shielded (no longer shown to them) */
    private static final Map<String, Set<String>> shielded = new LinkedHashMap<>();
    /** audio id -> the interest tags its author gave it */
    private static final Map<String, List<String>> audioTags = new LinkedHashMap<>();
    /** user id -> audio id -> how far into it they listened (seconds) */
    private static final Map<String, Map<String, Integer>> listened = new LinkedHashMap<>();
    /** user id -> what happened to their podcasts (a follow, a comment), newest last; how many of them they have read */
    private static final Map<String, List<String>> notices = new LinkedHashMap<>();
    private static final Map<String, Integer> noticesRead = new LinkedHashMap<>();
    /** audio id -> how often it was shared */
    private static final Map<String, Integer> shares = new LinkedHashMap<>();

    /** audio id -> the spin-and-win campaign run on it (the app's SpinWinResultEntity names) */
    private static final Map<String, Map<String, Object>> spinWins = new LinkedHashMap<>();
    /** the spin-and-win page, on the main API host */
    private static final String SPIN_PAGE = "/activity/spinwin/page";

    /** audio id -> the id of its audio file in Files */
    private static final Map<String, String> audioFiles = new LinkedHashMap<>();

    /** The seconds of sound each episode published by the Store's publishAudio holds. */
    static final int EPISODE_SECONDS = 8;

    private Podcasts() {
    }

    /** Gives this user a podcast account with these interest tags (a listener who has been here before). */
    public static void join(String userId, String... tagNames) {
        synchronized (Store.class) {
            User u = users.computeIfAbsent(userId, k -> new User());
            u.name = Store.accounts.get(userId).nickname;
            TAGS.forEach((id, name) -> {
                if (List.of(tagNames).contains(name)) {
                    u.tagIds.add(id);
                }
            });
        }
    }

    /** Gives this episode these tags, as publishing it with them does. */
    public static void tag(String audioId, String... tagNames) {
        synchronized (Store.class) {
            List<String> ids = new ArrayList<>();
            TAGS.forEach((id, name) -> {
                if (List.of(tagNames).contains(name)) {
                    ids.add(id);
                }
            });
            audioTags.put(audioId, ids);
        }
    }

    /** Runs a spin-and-win campaign on this episode, offered once a listener is this many seconds in; returns its id. */
    public static String spinAndWin(String audioId, int atSecond) {
        synchronized (Store.class) {
            String id = Store.random(10);
            Map<String, Object> a = map("activityId", id);
            a.put("url", com.belvelio.sasa.common.AppConfig.osVersion + SPIN_PAGE + "?activityId=" + id);
            a.put("viewTimeSecond", atSecond);
            a.put("spinAndWin", true);
            a.put("watchAndWin", false);
            spinWins.put(audioId, a);
            return id;
        }
    }

    /** The spin-and-win page: the campaign and the episode it runs on. */
    static void registerPages(Map<String, Routes.Handler> open) {
        open.put(SPIN_PAGE, (r, me) -> {
            String audioId = null;
            for (Map.Entry<String, Map<String, Object>> e : spinWins.entrySet()) {
                if (e.getValue().get("activityId").equals(r.param("activityId"))) {
                    audioId = e.getKey();
                }
            }
            String text = audioId == null || !Store.audios.containsKey(audioId) ? "This campaign has ended."
                    : "Spin the wheel: you listened to " + Store.audios.get(audioId)[0] + ".";
            return StandInServers.Response.bytes("text/html; charset=utf-8",
                    ("<html><body><h1>Spin and win</h1><p>" + text + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** The address the app is given for this episode's audio file. */
    public static String audioUrlOf(String audioId) {
        synchronized (Store.class) {
            return audioUrl(audioId);
        }
    }

    /** The episodes this user marked as favourites, oldest first. */
    public static List<String> favouritesOf(String userId) {
        synchronized (Store.class) {
            return new ArrayList<>(favourites.getOrDefault(userId, Set.of()));
        }
    }

    /** The comments on this episode, newest first, each followed by its replies: "name: text" and "  name: text". */
    public static List<String> commentsOn(String audioId) {
        synchronized (Store.class) {
            List<String> lines = new ArrayList<>();
            for (Map<String, Object> c : comments.getOrDefault(audioId, List.of())) {
                lines.add(c.get("name") + ": " + c.get("comment"));
                children(c).forEach(reply -> lines.add("  " + reply.get("name") + ": " + reply.get("comment")));
            }
            return lines;
        }
    }

    /** A comment this user left on this episode earlier, as the player's Send does. */
    public static void comment(String audioId, String userId, String text) {
        synchronized (Store.class) {
            Map<String, Object> c = map("id", Store.random(12));
            c.put("creatorId", userId);
            c.put("fendanoUserId", userId);
            c.put("name", Store.accounts.get(userId).nickname);
            c.put("comment", text);
            c.put("createTime", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.ROOT).format(new java.util.Date()));
            c.put("hintUserList", List.of());
            c.put("children", new ArrayList<>());
            comments.computeIfAbsent(audioId, k -> new ArrayList<>()).add(0, c);
        }
    }

    /** The texts of the comments this user hid from themselves. */
    public static List<String> hiddenFrom(String userId) {
        synchronized (Store.class) {
            List<String> texts = new ArrayList<>();
            shielded.getOrDefault(userId, Set.of()).forEach(id -> texts.add((String) comment(id).get("comment")));
            return texts;
        }
    }

    /** How many of this user's notices they have not read. */
    public static int unreadNotices(String userId) {
        synchronized (Store.class) {
            return notices.getOrDefault(userId, List.of()).size() - noticesRead.getOrDefault(userId, 0);
        }
    }

    /** How often this episode was shared. */
    public static int sharesOf(String audioId) {
        synchronized (Store.class) {
            return shares.getOrDefault(audioId, 0);
        }
    }

    /** Whether listeners may comment on this user's episodes (their podcast settings). */
    public static boolean commentsAllowed(String userId) {
        synchronized (Store.class) {
            return users.get(userId).isComment;
        }
    }

    /** This user's episodes, oldest first: "album: title" and the name of the audio file it plays. */
    public static List<String[]> episodesBy(String userId) {
        synchronized (Store.class) {
            List<String[]> list = new ArrayList<>();
            Store.audios.forEach((id, a) -> {
                if (a[3].equals(userId)) {
                    list.add(new String[]{a[2] + ": " + a[0], Files.file(audioFiles.getOrDefault(id, "")) == null ? null
                            : Files.file(audioFiles.get(id)).name});
                }
            });
            return list;
        }
    }

    /** This user's albums, oldest first: the title, and for one made on the album page ": description (category)". */
    public static List<String> albumsBy(String userId) {
        synchronized (Store.class) {
            List<String> list = new ArrayList<>();
            for (String id : albumIds()) {
                Map<String, Object> album = Media.podcastAlbum(id);
                if (album != null && userId.equals(album.get("creatorId"))) {
                    Album a = albums.get(id);
                    list.add(a == null ? (String) album.get("name")
                            : a.title + ": " + a.description + " (" + CATEGORIES.get(a.categoryIds.get(0)) + ")");
                }
            }
            return list;
        }
    }

    /** Whom this user follows on podcasts. */
    public static Set<String> followingOf(String userId) {
        synchronized (Store.class) {
            return new LinkedHashSet<>(following.getOrDefault(userId, Set.of()));
        }
    }

    /** The names of this user's interest tags, or null when they have no podcast account. */
    public static List<String> userTags(String userId) {
        synchronized (Store.class) {
            User u = users.get(userId);
            if (u == null) {
                return null;
            }
            List<String> names = new ArrayList<>();
            u.tagIds.forEach(id -> names.add(TAGS.get(id)));
            return names;
        }
    }

    /** The address of the episode's audio file; an episode published without one gets a tone of its own (a WAV file). */
    static String audioUrl(String audioId) {
        String fileId = audioFiles.get(audioId);
        if (fileId == null) {
            fileId = Files.store(Store.audios.get(audioId)[0] + ".wav", "audio/wav", tone(220 + 20 * audioFiles.size(), EPISODE_SECONDS)).id;
            audioFiles.put(audioId, fileId);
        }
        return Files.podcastUrl(Files.file(fileId));
    }

    /** The episode's length in seconds (the app's RecordsBean duration). */
    static int duration(String audioId) {
        audioUrl(audioId);
        byte[] wav = Files.file(audioFiles.get(audioId)).bytes;
        // 16-bit mono: the data after the 44-byte header at the byte rate of the header
        int byteRate = (wav[28] & 0xFF) | (wav[29] & 0xFF) << 8 | (wav[30] & 0xFF) << 16 | (wav[31] & 0xFF) << 24;
        return (wav.length - 44) / byteRate;
    }

    /** A sine tone of this pitch and length as a 16-bit mono 8 kHz WAV file. */
    private static byte[] tone(int hz, int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }

    /** The album as Media builds it from its episodes, completed with what its author gave it (or made for an empty one). */
    static Map<String, Object> created(String albumId, Map<String, Object> fromEpisodes) {
        Album a = albums.get(albumId);
        if (a == null) {
            return fromEpisodes;
        }
        Map<String, Object> album = fromEpisodes;
        if (album == null) {
            Account author = Store.accounts.get(a.creatorId);
            album = map("id", albumId);
            album.put("author", author.nickname);
            album.put("creatorId", author.userId);
            album.put("headUrl", author.image);
            album.put("playCount", "0");
        }
        album.put("name", a.title);
        album.put("description", a.description);
        album.put("coverUuid", a.coverUuid);
        album.put("albumCover", a.coverUuid);
        album.put("coverUrl", a.coverUuid);
        return album;
    }

    static void register(Map<String, Routes.Handler> user, Map<Integer, Map<String, Routes.Handler>> services) {
        Map<String, Routes.Handler> podcast = services.computeIfAbsent(12029, k -> new LinkedHashMap<>());
        podcast.put("/podcast/app/aPPQueryUser", (r, me) -> {
            User u = users.get(me.userId);
            return u == null ? Envelope.error(1001, "No podcast account yet") : Envelope.ok(profile(me.userId, u));
        });
        // a podcast account made from the user's main profile
        podcast.put("/podcast/app/userInfo/aPPAddStockUser", (r, me) -> {
            User u = users.computeIfAbsent(me.userId, k -> new User());
            u.name = p(r, "nick").isEmpty() ? me.nickname : p(r, "nick");
            u.gender = number(p(r, "gender"));
            u.avatarId = p(r, "avatarId");
            u.description = p(r, "description");
            return Envelope.ok(null);
        });
        podcast.put("/podcast/app/aPPListTag", (r, me) -> {
            List<Map<String, Object>> tags = new ArrayList<>();
            TAGS.forEach((id, name) -> tags.add(tag(id)));
            return Envelope.ok(tags);
        });
        podcast.put("/podcast/app/user/userTag/aPPEditUserTag", (r, me) -> {
            User u = users.get(me.userId);
            List<String> ids = ids(r, "tagIds");
            if (u == null || ids == null) {
                return Envelope.error(Envelope.BAD_REQUEST, "No podcast account, or no tags");
            }
            u.tagIds.clear();
            u.tagIds.addAll(ids);
            return Envelope.ok(null);
        });
        podcast.put("/podcast/app/user/userFollower/aPPFollowingUser", (r, me) -> follow(r, me, true));
        podcast.put("/podcast/app/user/userFollower/aPPUnFollowingUser", (r, me) -> follow(r, me, false));
        // the author's profile and a page of their albums
        podcast.put("/podcast/app/aPPQueryUserAndAlbum", (r, me) -> {
            Account author = Store.accounts.get(p(r, "targetUserId"));
            if (author == null) {
                return Envelope.error(1001, "No such user");
            }
            User u = users.get(author.userId);
            Map<String, Object> bean = map("userFendanoId", author.userId);
            bean.put("author", u != null ? u.name : author.nickname);
            bean.put("avatarId", u != null && u.avatarId != null ? u.avatarId : author.image);
            bean.put("description", u != null ? u.description : "");
            bean.put("followsCount", String.valueOf(followers(author.userId)));
            bean.put("isFollow", following.getOrDefault(me.userId, Set.of()).contains(author.userId) ? 1 : 0);
            List<Map<String, Object>> albums = new ArrayList<>();
            for (String albumId : albumIds()) {
                Map<String, Object> album = Media.podcastAlbum(albumId);
                if (author.userId.equals(album.get("creatorId"))) {
                    albums.add(0, albumRecord(album));
                }
            }
            bean.put("albums", page(albums, r));
            return Envelope.ok(bean);
        });
        podcast.put("/podcast/app/aPPQueryMySubscriber", (r, me) -> {
            List<Map<String, Object>> albums = new ArrayList<>();
            for (String albumId : albumIds()) {
                if (Media.subscribed(albumId, me.userId)) {
                    albums.add(0, albumRecord(Media.podcastAlbum(albumId)));
                }
            }
            return Envelope.ok(page(albums, r));
        });
        // a favourite's second tap takes it off; data: whether it is a favourite now
        podcast.put("/podcast/app/audio/insertAudioFavoritesByApp", (r, me) -> toggle(favourites, r, me));
        podcast.put("/podcast/app/audio/insertAudioLikeByApp", (r, me) -> toggle(likes, r, me));
        podcast.put("/podcast/app/audio/selectAudioFavoritesByApp", (r, me) -> {
            List<Map<String, Object>> records = new ArrayList<>();
            favourites.getOrDefault(me.userId, Set.of()).forEach(id -> {
                if (Store.audios.containsKey(id)) {
                    records.add(0, episode(id, me));
                }
            });
            return Envelope.ok(page(records, r));
        });
        podcast.put("/podcast/app/comment/selectPageCommentByApp", (r, me) -> {
            if (!Store.audios.containsKey(p(r, "audioId"))) {
                Map<String, Object> gone = map("total", "0");
                gone.put("audioDeleted", true);
                gone.put("records", List.of());
                return Envelope.ok(gone);
            }
            Set<String> hidden = shielded.getOrDefault(me.userId, Set.of());
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> c : comments.getOrDefault(p(r, "audioId"), List.of())) {
                if (!hidden.contains(c.get("id"))) {
                    Map<String, Object> copy = new LinkedHashMap<>(c);
                    List<Map<String, Object>> replies = new ArrayList<>();
                    for (Map<String, Object> reply : children(c)) {
                        if (!hidden.contains(reply.get("id"))) {
                            replies.add(reply);
                        }
                    }
                    copy.put("children", replies);
                    shown.add(copy);
                }
            }
            Map<String, Object> page = page(shown, r);
            page.put("audioDeleted", false);
            return Envelope.ok(page);
        });
        // a comment, or with parentId a reply to one; refused where the episode's owner turned comments off
        podcast.put("/podcast/app/comment/insertByApp", (r, me) -> {
            String[] a = Store.audios.get(p(r, "audioId"));
            if (a == null) {
                return Envelope.error(1001, "This audio does not exist");
            }
            User owner = users.get(a[3]);
            if (owner != null && !owner.isComment) {
                return Envelope.error(Envelope.BAD_REQUEST, "Comments are turned off for this episode");
            }
            String text = p(r, "comment");
            if (text.isEmpty() && !r.json.has("contentInfo")) {
                return Envelope.error(Envelope.BAD_REQUEST, "Empty comment");
            }
            User u = users.get(me.userId);
            Map<String, Object> c = map("id", Store.random(12));
            c.put("creatorId", me.userId);
            c.put("fendanoUserId", me.userId);
            c.put("name", u != null ? u.name : me.nickname);
            c.put("headUrl", u != null && u.avatarId != null ? u.avatarId : me.image);
            c.put("comment", text);
            c.put("createTime", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.ROOT).format(new java.util.Date()));
            c.put("hintUserList", r.json.has("hintUserList") ? r.json.get("hintUserList") : List.of());
            c.put("contentInfo", r.json.has("contentInfo") ? r.json.get("contentInfo") : null);
            c.put("children", new ArrayList<>());
            List<Map<String, Object>> list = comments.computeIfAbsent(p(r, "audioId"), k -> new ArrayList<>());
            if (!a[3].equals(me.userId)) {
                notify(a[3], c.get("name") + " commented on " + a[0]);
            }
            if (p(r, "parentId").isEmpty()) {
                list.add(0, c);
            } else {
                Map<String, Object> parent = null;
                for (Map<String, Object> top : list) {
                    parent = top.get("id").equals(p(r, "parentId")) ? top : parent;
                }
                if (parent == null) {
                    return Envelope.error(1001, "This comment does not exist");
                }
                children(parent).add(c);
            }
            return Envelope.ok(c);
        });
        podcast.put("/podcast/app/comment/updateByApp", (r, me) -> {
            Map<String, Object> c = comment(p(r, "commentId"));
            if (c == null || !me.userId.equals(c.get("creatorId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such comment of yours");
            }
            Map<String, Object> before = map("name", c.get("name"));
            before.put("headUrl", c.get("headUrl"));
            before.put("createTime", c.get("createTime"));
            before.put("comment", c.get("comment"));
            before.put("contentInfo", c.get("contentInfo"));
            commentHistory.computeIfAbsent((String) c.get("id"), k -> new ArrayList<>()).add(before);
            c.put("comment", p(r, "comment"));
            c.put("contentInfo", r.json.has("contentInfo") ? r.json.get("contentInfo") : null);
            return Envelope.ok(null);
        });
        podcast.put("/podcast/app/comment/selectHistoryByApp", (r, me) ->
                Envelope.ok(commentHistory.getOrDefault(p(r, "commentId"), List.of())));
        // by the comment's writer or the episode's owner
        podcast.put("/podcast/app/comment/deleteByApp", (r, me) -> {
            for (Map.Entry<String, List<Map<String, Object>>> e : comments.entrySet()) {
                String owner = Store.audios.containsKey(e.getKey()) ? Store.audios.get(e.getKey())[3] : "";
                for (Map<String, Object> top : e.getValue()) {
                    List<Map<String, Object>> where = top.get("id").equals(p(r, "commentId")) ? e.getValue() : children(top);
                    for (Map<String, Object> c : where) {
                        if (c.get("id").equals(p(r, "commentId"))) {
                            if (!me.userId.equals(c.get("creatorId")) && !me.userId.equals(owner)) {
                                return Envelope.error(Envelope.BAD_REQUEST, "Not your comment");
                            }
                            where.remove(c);
                            return Envelope.ok(null);
                        }
                    }
                }
            }
            return Envelope.error(1001, "This comment does not exist");
        });
        podcast.put("/podcast/app/comment/shield", (r, me) -> {
            if (comment(p(r, "commentId")) == null) {
                return Envelope.error(1001, "This comment does not exist");
            }
            shielded.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()).add(p(r, "commentId"));
            return Envelope.ok(null);
        });
        // the settings of the album's author (the app's QueryCommentSwitchBean)
        podcast.put("/podcast/app/album/selectSettingsByApp", (r, me) -> {
            Map<String, Object> album = Media.podcastAlbum(p(r, "albumId"));
            if (album == null) {
                return Envelope.error(1001, "This album does not exist");
            }
            User owner = users.get((String) album.get("creatorId"));
            Map<String, Object> bean = map("userId", album.get("creatorId"));
            bean.put("isComment", owner == null || owner.isComment);
            bean.put("isPlay", owner == null || owner.isPlay);
            return Envelope.ok(bean);
        });
        podcast.put("/podcast/settings/update", (r, me) -> {
            User u = users.get(me.userId);
            if (u == null) {
                return Envelope.error(1001, "No podcast account yet");
            }
            u.isComment = !"false".equals(p(r, "isComment"));
            u.isPlay = !"false".equals(p(r, "isPlay"));
            return Envelope.ok(null);
        });
        // data: the text to share, with the episode's link
        podcast.put("/podcast/app/audio/insertAudioShareByApp", (r, me) -> {
            String[] a = Store.audios.get(p(r, "audioId"));
            if (a == null) {
                return Envelope.error(1001, "This audio does not exist");
            }
            shares.merge(p(r, "audioId"), 1, Integer::sum);
            return Envelope.ok(a[0] + " (" + a[2] + ") " + com.belvelio.sasa.common.AppConfig.imageCacheDir
                    + "/#/share?key=sasaipodcast&audioId=" + p(r, "audioId"));
        });
        podcast.put("/podcast/app/audio/sharedAudioByApp", (r, me) -> Store.audios.containsKey(p(r, "audioId"))
                ? Envelope.ok(null) : Envelope.error(1001, "This audio does not exist"));
        // no spin-and-win or watch-and-win runs on any episode here
        podcast.put("/podcast/app/audio/haveActivity", (r, me) -> Envelope.ok(spinWins.get(p(r, "audioId"))));
        podcast.put("/podcast/app/aPPlistCategory", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            CATEGORIES.forEach((id, name) -> {
                Map<String, Object> c = map("id", id);
                c.put("name", name);
                list.add(c);
            });
            return Envelope.ok(list);
        });
        podcast.put("/podcast/app/aPPAddAlbum", (r, me) -> {
            String id = "album" + Store.random(10);
            Album a = new Album();
            a.creatorId = me.userId;
            Object refused = editAlbum(id, a, r);
            if (refused != null) {
                return refused;
            }
            albums.put(id, a);
            return Envelope.ok(id);
        });
        podcast.put("/podcast/app/aPPEditAlbum", (r, me) -> {
            Album a = albums.get(p(r, "albumId"));
            if (a == null && Media.podcastAlbum(p(r, "albumId")) != null) {
                // an album made by publishing its first episode gets its details now
                a = new Album();
                a.creatorId = (String) Media.podcastAlbum(p(r, "albumId")).get("creatorId");
            }
            if (a == null || !me.userId.equals(a.creatorId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such album of yours");
            }
            Object refused = editAlbum(p(r, "albumId"), a, r);
            if (refused != null) {
                return refused;
            }
            albums.put(p(r, "albumId"), a);
            return Envelope.ok(null);
        });
        podcast.put("/podcast/app/appGetAlbumInfo", (r, me) -> {
            Map<String, Object> album = Media.podcastAlbum(p(r, "albumId"));
            if (album == null) {
                return Envelope.error(1001, "This album does not exist");
            }
            Album a = albums.get(p(r, "albumId"));
            Map<String, Object> bean = map("title", album.get("name"));
            bean.put("description", a != null ? a.description : "");
            bean.put("coverUuid", a != null ? a.coverUuid : null);
            List<Map<String, Object>> categories = new ArrayList<>();
            if (a != null) {
                a.categoryIds.forEach(id -> {
                    Map<String, Object> c = map("id", id);
                    c.put("name", CATEGORIES.get(id));
                    categories.add(c);
                });
            }
            bean.put("categoryNames", categories);
            return Envelope.ok(bean);
        });
        // the author's album and its episodes go
        podcast.put("/podcast/app/album/deleteByApp", (r, me) -> {
            Map<String, Object> album = Media.podcastAlbum(p(r, "albumId"));
            if (album == null || !me.userId.equals(album.get("creatorId"))) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such album of yours");
            }
            albums.remove(p(r, "albumId"));
            Store.audios.values().removeIf(a -> a[1].equals(p(r, "albumId")));
            Media.fileAlbumId(p(r, "albumId"), null);
            return Envelope.ok(null);
        });
        // my albums, newest first
        podcast.put("/podcast/app/aPPListAlbum", (r, me) -> {
            Set<String> ids = new LinkedHashSet<>(albums.keySet());
            ids.addAll(albumIds());
            List<Map<String, Object>> mine = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> album = Media.podcastAlbum(id);
                if (album != null && me.userId.equals(album.get("creatorId"))) {
                    mine.add(0, albumRecord(album));
                }
            }
            return Envelope.ok(page(mine, r));
        });
        // an episode published into one of my albums, its sound the attachment uploaded before
        podcast.put("/podcast/app/audio/insertByApp", (r, me) -> {
            Map<String, Object> album = Media.podcastAlbum(p(r, "albumId"));
            Files.StoredFile sound = Files.file(p(r, "attachId"));
            if (album == null || !me.userId.equals(album.get("creatorId")) || sound == null || p(r, "title").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such album of yours, no uploaded audio or no title");
            }
            String id = "audio" + Store.random(10);
            Store.audios.put(id, new String[]{p(r, "title"), p(r, "albumId"), (String) album.get("name"), me.userId,
                    String.valueOf(System.currentTimeMillis())});
            audioFiles.put(id, sound.id);
            audioTags.put(id, tagIds(r, "tags"));
            return Envelope.ok(id);
        });
        // my published episodes, newest first
        podcast.put("/podcast/app/content/aPPQueryContent", (r, me) -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            Store.audios.forEach((id, a) -> {
                if (a[3].equals(me.userId)) {
                    // my creations list an episode by its title (the app's RecordsBean.title)
                    Map<String, Object> e = episode(id, me);
                    e.put("title", a[0]);
                    mine.add(0, e);
                }
            });
            return Envelope.ok(page(mine, r));
        });
        podcast.put("/podcast/app/audio/deleteByApp", (r, me) -> {
            String[] a = Store.audios.get(p(r, "audioId"));
            if (a == null || !a[3].equals(me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such episode of yours");
            }
            Store.audios.remove(p(r, "audioId"));
            return Envelope.ok(null);
        });
        // an episode of mine as the publish page edits it (the app's PodcastEditorWorksBean)
        podcast.put("/podcast/app/audio/appGetContentInfo", (r, me) -> {
            String[] a = Store.audios.get(p(r, "id"));
            if (a == null || !a[3].equals(me.userId)) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such episode of yours");
            }
            Map<String, Object> bean = map("title", a[0]);
            bean.put("albumId", a[1]);
            bean.put("albumName", a[2]);
            List<Map<String, Object>> tags = new ArrayList<>();
            audioTags.getOrDefault(p(r, "id"), List.of()).forEach(id -> tags.add(tag(id)));
            bean.put("tags", tags);
            return Envelope.ok(bean);
        });
        podcast.put("/podcast/app/audio/editByApp", (r, me) -> {
            String[] a = Store.audios.get(p(r, "id"));
            Map<String, Object> album = Media.podcastAlbum(p(r, "albumId"));
            if (a == null || !a[3].equals(me.userId) || album == null || !me.userId.equals(album.get("creatorId"))
                    || p(r, "title").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No such episode or album of yours, or no title");
            }
            a[0] = p(r, "title");
            a[1] = p(r, "albumId");
            a[2] = (String) album.get("name");
            audioTags.put(p(r, "id"), tagIds(r, "tags"));
            return Envelope.ok(null);
        });
        // how far the listener got; the next play of it resumes there
        podcast.put("/podcast/app/aPPAddViewAlbumHistory", (r, me) -> {
            if (!Store.audios.containsKey(p(r, "audioId"))) {
                return Envelope.error(1001, "This audio does not exist");
            }
            listened.computeIfAbsent(me.userId, k -> new LinkedHashMap<>()).put(p(r, "audioId"), number(p(r, "duration")));
            return Envelope.ok(null);
        });
        // data: how many of my notices I have not read
        podcast.put("/podcast/app/audio/selectNoticeNotReaderByApp", (r, me) ->
                Envelope.ok(notices.getOrDefault(me.userId, List.of()).size() - noticesRead.getOrDefault(me.userId, 0)));
        podcast.put("/podcast/app/audio/settingNoticeReaderByApp", (r, me) -> {
            noticesRead.put(me.userId, notices.getOrDefault(me.userId, List.of()).size());
            return Envelope.ok(null);
        });
        // the notice page's Clear
        user.put("/podcast/app/aPPClearUserNotice", (r, me) -> {
            notices.remove(me.userId);
            noticesRead.remove(me.userId);
            return Envelope.ok(null);
        });
        podcast.put("/podcast/app/aPPClearUserNotice", user.get("/podcast/app/aPPClearUserNotice"));
        // whom I follow whose name holds the keyword, for @ in comments (pages from 0)
        podcast.put("/podcast/app/user/userFollower/aPPSearchFollowing", (r, me) -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (String id : following.getOrDefault(me.userId, Set.of())) {
                String name = name(id);
                if (name.toLowerCase(java.util.Locale.ROOT).contains(p(r, "keyword").toLowerCase(java.util.Locale.ROOT))) {
                    Map<String, Object> f = map("followId", id);
                    f.put("followName", name);
                    f.put("followPic", Store.accounts.get(id).image);
                    found.add(f);
                }
            }
            int size = Math.max(1, number(p(r, "pageSize")));
            int from = Math.min(found.size(), Math.max(0, number(p(r, "pageNo"))) * size);
            return Envelope.ok(new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
        });
        // whom I follow, to tag them in an episode
        podcast.put("/podcast/app/user/userFollower/aPPListMyFollowing", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : following.getOrDefault(me.userId, Set.of())) {
                Map<String, Object> u = map("userId", id);
                u.put("name", name(id));
                u.put("avatarId", Store.accounts.get(id).image);
                list.add(u);
            }
            return Envelope.ok(page(list, r));
        });
        // the #topics written in comments and album descriptions that start with the keyword
        podcast.put("/podcast/content/systemTopic/findByKeyWord", (r, me) -> {
            List<String> found = new ArrayList<>();
            for (String topic : topics()) {
                if (topic.toLowerCase(java.util.Locale.ROOT).startsWith(p(r, "keyWord").replace("#", "").toLowerCase(java.util.Locale.ROOT))) {
                    found.add(topic);
                }
            }
            return Envelope.ok(found);
        });
        // the albums whose description or comments carry the #topic
        podcast.put("/podcast/app/aPPQueryAlbumByTopic", (r, me) -> {
            String topic = "#" + p(r, "topicName").replace("#", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (String albumId : albumIds()) {
                Map<String, Object> album = Media.podcastAlbum(albumId);
                boolean has = String.valueOf(album.get("description")).contains(topic);
                for (Map.Entry<String, List<Map<String, Object>>> e : comments.entrySet()) {
                    String[] a = Store.audios.get(e.getKey());
                    for (Map<String, Object> c : e.getValue()) {
                        has |= a != null && a[1].equals(albumId) && String.valueOf(c.get("comment")).contains(topic);
                    }
                }
                if (has) {
                    found.add(0, albumRecord(album));
                }
            }
            return Envelope.ok(page(found, r));
        });
        // no spin-and-win runs, so there is no reward to claim
        user.put("/activity/spinwin/rewardClaim", (r, me) -> Envelope.error(1001, "There is no reward to claim"));
        podcast.put("/podcast/app/aPPEditUser", (r, me) -> {
            User u = users.get(me.userId);
            List<String> ids = ids(r, "tagIds");
            if (u == null || ids == null || p(r, "name").isEmpty()) {
                return Envelope.error(Envelope.BAD_REQUEST, "No podcast account, name or tags");
            }
            u.name = p(r, "name");
            u.gender = number(p(r, "gender"));
            u.avatarId = p(r, "avatarId");
            u.description = p(r, "description");
            u.tagIds.clear();
            u.tagIds.addAll(ids);
            return Envelope.ok(null);
        });
    }

    /** The known interest-tag ids of a JSON array field (none when absent). */
    private static List<String> tagIds(Request r, String name) {
        List<String> ids = new ArrayList<>();
        if (r.json.get(name) != null && r.json.get(name).isJsonArray()) {
            r.json.getAsJsonArray(name).forEach(e -> {
                if (TAGS.containsKey(e.getAsString())) {
                    ids.add(e.getAsString());
                }
            });
        }
        return ids;
    }

    /** A user's podcast name, or their profile name. */
    private static String name(String userId) {
        User u = users.get(userId);
        return u != null ? u.name : Store.accounts.get(userId).nickname;
    }

    /** The #topics (without #) written in album descriptions and comments. */
    private static Set<String> topics() {
        Set<String> found = new LinkedHashSet<>();
        List<String> texts = new ArrayList<>();
        albums.values().forEach(a -> texts.add(a.description));
        comments.values().forEach(list -> list.forEach(c -> {
            texts.add(String.valueOf(c.get("comment")));
            children(c).forEach(reply -> texts.add(String.valueOf(reply.get("comment"))));
        }));
        for (String text : texts) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\w+)").matcher(String.valueOf(text));
            while (m.find()) {
                found.add(m.group(1));
            }
        }
        return found;
    }

    /** Tells this user of something that happened to their podcasts. */
    private static void notify(String userId, String what) {
        notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(what);
    }

    /** Sets an album's title, description, cover and categories from the request; a reply refusing them, or null. */
    private static Object editAlbum(String albumId, Album a, Request r) {
        List<String> categoryIds = new ArrayList<>();
        if (r.json.get("categorys") != null && r.json.get("categorys").isJsonArray()) {
            r.json.getAsJsonArray("categorys").forEach(e -> categoryIds.add(e.getAsString()));
        }
        if (p(r, "title").isEmpty() || categoryIds.isEmpty() || !CATEGORIES.keySet().containsAll(categoryIds)) {
            return Envelope.error(Envelope.BAD_REQUEST, "An album needs a title and a category");
        }
        a.title = p(r, "title");
        a.description = p(r, "description");
        a.coverUuid = p(r, "coverUuid").isEmpty() ? a.coverUuid : p(r, "coverUuid");
        a.categoryIds.clear();
        a.categoryIds.addAll(categoryIds);
        Media.fileAlbumId(albumId, CATEGORIES.get(categoryIds.get(0)));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> comment) {
        return (List<Map<String, Object>>) comment.get("children");
    }

    /** A comment or reply by id, or null. */
    private static Map<String, Object> comment(String id) {
        for (List<Map<String, Object>> list : comments.values()) {
            for (Map<String, Object> top : list) {
                if (top.get("id").equals(id)) {
                    return top;
                }
                for (Map<String, Object> reply : children(top)) {
                    if (reply.get("id").equals(id)) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    private static Object follow(Request r, Account me, boolean follow) {
        String id = p(r, "followingUserId");
        if (!Store.accounts.containsKey(id) || id.equals(me.userId)) {
            return Envelope.error(Envelope.BAD_REQUEST, "No such user, or yourself");
        }
        Set<String> mine = following.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
        if (follow) {
            if (mine.add(id)) {
                notify(id, me.nickname + " followed you");
            }
        } else {
            mine.remove(id);
        }
        return Envelope.ok(null);
    }

    private static int followers(String userId) {
        int n = 0;
        for (Set<String> f : following.values()) {
            n += f.contains(userId) ? 1 : 0;
        }
        return n;
    }

    private static Object toggle(Map<String, Set<String>> marks, Request r, Account me) {
        String id = p(r, "audioId");
        if (!Store.audios.containsKey(id)) {
            return Envelope.error(1001, "This audio does not exist");
        }
        Set<String> mine = marks.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
        if (!mine.remove(id)) {
            mine.add(id);
        }
        return Envelope.ok(mine.contains(id));
    }

    private static int count(Map<String, Set<String>> marks, String audioId) {
        int n = 0;
        for (Set<String> m : marks.values()) {
            n += m.contains(audioId) ? 1 : 0;
        }
        return n;
    }

    /** The album ids of the albums made and of the episodes in the Store, in the order they came. */
    private static Set<String> albumIds() {
        Set<String> ids = new LinkedHashSet<>(albums.keySet());
        Store.audios.values().forEach(a -> ids.add(a[1]));
        return ids;
    }

    /** An album as a list row (the app's RecordsBean names). */
    private static Map<String, Object> albumRecord(Map<String, Object> album) {
        Map<String, Object> record = new LinkedHashMap<>(album);
        record.put("albumId", album.get("id"));
        record.put("title", album.get("name"));
        record.put("albumTitle", album.get("name"));
        record.put("description", album.getOrDefault("description", ""));
        record.put("likeCount", "0");
        record.put("commentCount", "0");
        record.put("shareCount", "0");
        record.put("subscriberCount", String.valueOf(album.get("subscriberCount")));
        return record;
    }

    /** An episode as a list row (the app's RecordsBean names), with the caller's like and favourite. */
    static Map<String, Object> episode(String id, Account me) {
        String[] a = Store.audios.get(id);
        Account author = Store.accounts.get(a[3]);
        Map<String, Object> record = map("id", id);
        record.put("audioId", id);
        record.put("audioTitle", a[0]);
        record.put("albumId", a[1]);
        record.put("albumTitle", a[2]);
        record.put("author", author.nickname);
        record.put("creatorId", author.userId);
        record.put("playCount", "0");
        record.put("publishTimeTs", Long.parseLong(a[4]));
        record.put("audioUrl", audioUrl(id));
        record.put("duration", duration(id));
        record.put("playProgress", listened.getOrDefault(me.userId, Map.of()).getOrDefault(id, 0));
        record.put("isLike", likes.getOrDefault(me.userId, Set.of()).contains(id));
        record.put("isFavorites", favourites.getOrDefault(me.userId, Set.of()).contains(id));
        record.put("likeCount", String.valueOf(count(likes, id)));
        record.put("favoritesCount", String.valueOf(count(favourites, id)));
        record.put("shareCount", String.valueOf(shares.getOrDefault(id, 0)));
        int n = 0;
        for (Map<String, Object> c : comments.getOrDefault(id, List.of())) {
            n += 1 + children(c).size();
        }
        record.put("commentCount", String.valueOf(n));
        return record;
    }

    /** A page (pageNo from 1, pageSize) of the list: total and records. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Request r) {
        int size = Math.max(1, number(p(r, "pageSize")));
        int from = Math.min(all.size(), Math.max(0, number(p(r, "pageNo")) - 1) * size);
        Map<String, Object> page = map("total", String.valueOf(all.size()));
        page.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return page;
    }

    /** The podcast profile as its owner sees it. */
    private static Map<String, Object> profile(String userId, User u) {
        Map<String, Object> bean = map("name", u.name);
        bean.put("description", u.description);
        bean.put("gender", u.gender);
        bean.put("avatarId", u.avatarId);
        List<Map<String, Object>> tags = new ArrayList<>();
        u.tagIds.forEach(id -> tags.add(tag(id)));
        bean.put("userTags", tags);
        bean.put("followsCount", String.valueOf(followers(userId)));
        bean.put("followCount", String.valueOf(following.getOrDefault(userId, Set.of()).size()));
        int subscribers = 0;
        for (String albumId : albumIds()) {
            Map<String, Object> album = Media.podcastAlbum(albumId);
            subscribers += userId.equals(album.get("creatorId")) ? (int) album.get("subscriberCount") : 0;
        }
        bean.put("subscribers", String.valueOf(subscribers));
        bean.put("userStatus", "1");
        return bean;
    }

    private static Map<String, Object> tag(String id) {
        Map<String, Object> tag = map("id", id);
        tag.put("name", TAGS.get(id));
        return tag;
    }

    /** The known tag ids of a JSON array field, or null when it names none or an unknown one. */
    private static List<String> ids(Request r, String name) {
        if (r.json.get(name) == null || !r.json.get(name).isJsonArray()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        r.json.getAsJsonArray(name).forEach(e -> ids.add(e.getAsString()));
        return ids.isEmpty() || !TAGS.keySet().containsAll(ids) ? null : ids;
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
