// Stand-in for the app's call servers: the /twilio/video/* routes of the main API (rooms, invites, answers,
// hang-ups, the call log's rooms, members' settings) and the video service's rooms themselves (who is connected to
// a room, with which access token; clients connected to a room hear when others join and leave). Invites and
// call actions reach the other members as IM messages (msgType 190 invite, 191 refused, 192 cancelled, the /call
// request's own msgType such as 193 answered and 194 hung up, 197 removed, 198 muted) through ImServer.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.StandInServers.Request;
import standin.server.Store.Account;

public final class Calls {

    /** A client of the video service connected to a room: told when others join and leave. */
    public interface Peer {
        void joined(String identity);

        void left(String identity);
    }

    static final class Room {
        final String sid;
        final String uniqueName;
        final String creator;
        final boolean video;
        final String groupId;
        final long created = System.currentTimeMillis();
        long ended;
        /** member userId -> access token; in the order they were invited, the creator first. */
        final Map<String, String> tokens = new LinkedHashMap<>();
        final Map<String, Peer> connected = new LinkedHashMap<>();
        final Map<String, Integer> muted = new LinkedHashMap<>();

        Room(String sid, String uniqueName, String creator, boolean video, String groupId) {
            this.sid = sid;
            this.uniqueName = uniqueName;
            this.creator = creator;
            this.video = video;
            this.groupId = groupId;
        }
    }

    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final AtomicLong sids = new AtomicLong();
    private static final Gson GSON = new Gson();

    private Calls() {
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/twilio/video/createRoom", Calls::createRoom);
        user.put("/twilio/video/invite", (r, me) -> invite(r, me, 0));
        user.put("/twilio/video/resend", (r, me) -> invite(r, me, 1));
        user.put("/twilio/video/getRoomBySid", (r, me) -> {
            Room room = bySid(arg(r, "roomSid"));
            return room == null || !room.tokens.containsKey(me.userId) ? gone() : Envelope.ok(bean(room, me.userId));
        });
        user.put("/twilio/video/v2/join", (r, me) -> {
            Room room = byName(arg(r, "room"));
            if (room == null || room.ended != 0 || !room.tokens.containsKey(me.userId)) {
                return gone();
            }
            // the call log's rejoin takes the room's members from this answer
            Map<String, Object> joined = bean(room, me.userId);
            joined.put("participantList", members(room));
            return Envelope.ok(joined);
        });
        user.put("/twilio/video/listRoom", Calls::listRooms);
        user.put("/twilio/video/call", (r, me) -> action(r, me, arg(r, "msgType").isEmpty() ? 193 : Integer.parseInt(arg(r, "msgType"))));
        user.put("/twilio/video/cancel", (r, me) -> action(r, me, 192));
        user.put("/twilio/video/refuse", (r, me) -> action(r, me, 191));
        user.put("/twilio/video/stats", (r, me) -> Envelope.ok(null));
        user.put("/twilio/video/v2/setup", (r, me) -> {
            Room room = byName(arg(r, "roomUniqueName"));
            if (room == null || !room.tokens.containsKey(me.userId)) {
                return gone();
            }
            // the settings sheet lists the members connected (onCall) and those not (notOnCall), each with its mute status
            List<Object> on = new ArrayList<>();
            List<Object> off = new ArrayList<>();
            for (String id : room.tokens.keySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", id);
                m.put("status", room.muted.getOrDefault(id, 0));
                (room.connected.containsKey(id) ? on : off).add(m);
            }
            Map<String, Object> setup = new LinkedHashMap<>();
            setup.put("onCall", on);
            setup.put("notOnCall", off);
            return Envelope.ok(setup);
        });
        user.put("/twilio/video/v2/remove", (r, me) -> manage(r, me, 197));
        user.put("/twilio/video/v2/mute", (r, me) -> manage(r, me, 198));
    }

    /** The video service: connects the token's holder to the named room; the identities already there, or null when the token isn't the room's. */
    public static synchronized List<String> connect(String uniqueName, String accessToken, Peer peer) {
        Room room = byName(uniqueName);
        String identity = room == null ? null : holder(room, accessToken);
        if (identity == null || room.ended != 0) {
            return null;
        }
        List<String> present = new ArrayList<>(room.connected.keySet());
        for (Peer other : room.connected.values()) {
            other.joined(identity);
        }
        room.connected.put(identity, peer);
        return present;
    }

    /** The user holding this token in the named room (the participant's identity), or null. */
    public static synchronized String identity(String uniqueName, String accessToken) {
        Room room = byName(uniqueName);
        return room == null ? null : holder(room, accessToken);
    }

    /** The identities connected to the named room on the video service. */
    public static synchronized List<String> connected(String uniqueName) {
        Room room = byName(uniqueName);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.connected.keySet());
    }

    /** The video service's id of the named room, or null. */
    public static synchronized String sid(String uniqueName) {
        Room room = byName(uniqueName);
        return room == null ? null : room.sid;
    }

    /** The video service: the identity leaves the room; the room ends when no one is left in it. */
    public static synchronized void disconnect(String uniqueName, String identity) {
        Room room = byName(uniqueName);
        if (room == null || room.connected.remove(identity) == null) {
            return;
        }
        for (Peer other : room.connected.values()) {
            other.left(identity);
        }
        if (room.connected.isEmpty()) {
            room.ended = System.currentTimeMillis();
        }
    }

    private static Object createRoom(Request r, Account me) {
        String name = arg(r, "roomUniqueName");
        if (name.isEmpty() || byName(name) != null) {
            return Envelope.error(400, "room name missing or taken");
        }
        return Envelope.ok(createRoom(me.userId, name, "1".equals(arg(r, "isVideo")), arg(r, "groupId"), invitees(r)));
    }

    /** A user's client creates a room and invites these users; the room as the creator is answered (with their access token). */
    public static Map<String, Object> createRoom(String creatorId, String uniqueName, boolean video, String groupId, List<String> invitees) {
        // Room sids here are "RM", then the clock's nanoseconds in hex, then a running count,
        // unlike Twilio, whose room SIDs are "RM" followed by 32 hex digits.
        Room room = new Room("RM" + Long.toHexString(System.nanoTime()) + sids.incrementAndGet(), uniqueName, creatorId, video, groupId);
        // Each member's access token is a random UUID that holder matches by exact string
        // comparison, unlike Twilio, whose Video access tokens are signed JWTs carrying the
        // identity and the video grant.
        room.tokens.put(creatorId, UUID.randomUUID().toString());
        synchronized (Calls.class) {
            rooms.put(room.sid, room);
        }
        sendInvites(room, Store.accounts.get(creatorId), invitees, 0);
        return bean(room, creatorId);
    }

    private static Object invite(Request r, Account me, int reInvite) {
        Room room = byName(arg(r, "roomUniqueName"));
        if (room == null || !room.tokens.containsKey(me.userId) || room.ended != 0) {
            return gone();
        }
        sendInvites(room, me, invitees(r), reInvite);
        return Envelope.ok(null);
    }

    private static void sendInvites(Room room, Account from, List<String> invitees, int reInvite) {
        for (String id : invitees) {
            if (Store.accounts.get(id) != null && !id.equals(from.userId)) {
                room.tokens.putIfAbsent(id, UUID.randomUUID().toString());
            }
        }
        List<Map<String, Object>> invited = new ArrayList<>();
        for (Map<String, Object> member : members(room)) {
            if (invitees.contains(member.get("userId"))) {
                invited.add(member);
            }
        }
        List<String> ids = new ArrayList<>(room.tokens.keySet());
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            names.add(Store.accounts.get(id).nickname);
        }
        for (String id : invitees) {
            String token = room.tokens.get(id);
            if (token == null || id.equals(from.userId)) {
                continue;
            }
            Map<String, Object> invite = new LinkedHashMap<>();
            invite.put("roomSid", room.sid);
            invite.put("roomUniqueName", room.uniqueName);
            invite.put("toRoomAccessToken", token);
            invite.put("isVideo", room.video ? 1 : 2);
            invite.put("groupId", room.groupId);
            invite.put("reInvite", reInvite);
            invite.put("msgType", 190);
            invite.put("type", room.tokens.size() > 2 ? "group" : "peer-to-peer");
            invite.put("roomStatus", "in-progress");
            invite.put("dateCreated", String.valueOf(System.currentTimeMillis()));
            invite.put("dateUpdated", String.valueOf(System.currentTimeMillis()));
            invite.put("audioBitrate", "16");
            invite.put("videoBitrate", "1000");
            invite.put("inviteMembers", invited);
            invite.put("allMembers", ids);
            invite.put("nickNames", names);
            ImServer.deliver(Long.parseLong(from.userId), from.nickname, Long.parseLong(id), 190, GSON.toJson(invite));
        }
    }

    /** A member's call action (the /call request's msgType, e.g. 193 answered, 194 hung up; 191 refused with its type; 192 cancelled): told to the room's other members. */
    private static Object action(Request r, Account me, int msgType) {
        Room room = byName(arg(r, "room"));
        if (room == null || !room.tokens.containsKey(me.userId)) {
            return gone();
        }
        if (msgType == 192 && room.connected.isEmpty()) {
            room.ended = System.currentTimeMillis();
        }
        tell(room, me, msgType, arg(r, "type").isEmpty() ? 0 : Integer.parseInt(arg(r, "type")));
        return Envelope.ok(null);
    }

    /** A member's phone refuses the room's invite (type 2: busy on another call), as its /refuse request does. */
    public static void refuse(String uniqueName, String userId, int type) {
        Room room = byName(uniqueName);
        if (room != null && room.tokens.containsKey(userId)) {
            tell(room, Store.accounts.get(userId), 191, type);
        }
    }

    private static void tell(Room room, Account me, int msgType, int type) {
        JsonObject body = new JsonObject();
        body.addProperty("roomSid", room.sid);
        body.addProperty("type", type);
        for (String id : room.tokens.keySet()) {
            if (!id.equals(me.userId)) {
                ImServer.deliver(Long.parseLong(me.userId), me.nickname, Long.parseLong(id), msgType, body.toString());
            }
        }
    }

    /** The creator removes (197) or mutes/unmutes (198, status) a member; the member is told. */
    private static Object manage(Request r, Account me, int msgType) {
        Room room = byName(arg(r, "roomUniqueName"));
        String toId = arg(r, "toId");
        if (room == null || !room.creator.equals(me.userId) || !room.tokens.containsKey(toId)) {
            return gone();
        }
        JsonObject body = new JsonObject();
        body.addProperty("roomUniqueName", room.uniqueName);
        body.addProperty("roomSid", room.sid);
        body.addProperty("toId", toId);
        if (msgType == 197) {
            room.tokens.remove(toId);
        } else {
            int status = Integer.parseInt(arg(r, "status").isEmpty() ? "0" : arg(r, "status"));
            room.muted.put(toId, status);
            body.addProperty("status", status);
        }
        ImServer.deliver(Long.parseLong(me.userId), me.nickname, Long.parseLong(toId), msgType, body.toString());
        return Envelope.ok(null);
    }

    /** The rooms the user was in, newest first (or those named in uniqueNames). */
    private static Object listRooms(Request r, Account me) {
        String names = arg(r, "uniqueNames");
        List<Object> list = new ArrayList<>();
        synchronized (Calls.class) {
            for (Room room : rooms.values()) {
                if (room.tokens.containsKey(me.userId) && (names.isEmpty() || names.contains(room.uniqueName))) {
                    list.add(0, bean(room, me.userId));
                }
            }
        }
        return Envelope.ok(list);
    }

    private static Map<String, Object> bean(Room room, String userId) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("accessToken", room.tokens.get(userId));
        b.put("sid", room.sid);
        b.put("uniqueName", room.uniqueName);
        b.put("status", room.ended == 0 ? "IN_PROGRESS" : "COMPLETED");
        b.put("audioBitrate", "16");
        b.put("videoBitrate", "1000");
        b.put("dateCreated", room.created);
        b.put("dateUpdated", room.ended == 0 ? room.created : room.ended);
        b.put("duration", room.ended == 0 ? 0 : (room.ended - room.created) / 1000);
        b.put("video", room.video ? 1 : 2);
        b.put("isVideo", room.video);
        b.put("groupId", room.groupId);
        b.put("singleChat", room.tokens.size() <= 2 ? 1 : 0);
        Account creator = Store.accounts.get(room.creator);
        b.put("fromId", room.creator);
        b.put("fromNickname", creator == null ? "" : creator.nickname);
        b.put("fromHeadImg", creator == null ? "" : creator.image);
        b.put("members", members(room));
        b.put("allMembers", members(room));
        return b;
    }

    private static List<Map<String, Object>> members(Room room) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : room.tokens.keySet()) {
            Account a = Store.accounts.get(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", id);
            m.put("identity", id);
            m.put("nickName", a == null ? "" : a.nickname);
            m.put("image", a == null ? "" : a.image);
            m.put("isMute", room.muted.getOrDefault(id, 0));
            list.add(m);
        }
        return list;
    }

    private static List<String> invitees(Request r) {
        List<String> ids = new ArrayList<>();
        JsonElement members = r.json.get("inviteMembers");
        if (members == null && r.params.containsKey("inviteMembers")) {
            members = JsonParser.parseString(r.params.get("inviteMembers"));
        }
        if (members != null && members.isJsonArray()) {
            for (JsonElement m : (JsonArray) members) {
                JsonElement id = m.isJsonObject() ? m.getAsJsonObject().get("userId") : m;
                if (id != null && !id.isJsonNull()) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    private static String holder(Room room, String token) {
        for (Map.Entry<String, String> e : room.tokens.entrySet()) {
            if (e.getValue().equals(token)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static synchronized Room bySid(String sid) {
        return rooms.get(sid);
    }

    private static synchronized Room byName(String name) {
        for (Room room : rooms.values()) {
            if (room.uniqueName.equals(name)) {
                return room;
            }
        }
        return null;
    }

    private static String arg(Request r, String name) {
        String v = r.params.get(name);
        if (v == null && r.json.has(name) && !r.json.get(name).isJsonNull()) {
            JsonElement e = r.json.get(name);
            v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v == null ? "" : v.trim();
    }

    private static Object gone() {
        return Envelope.error(404, "No such room");
    }
}
