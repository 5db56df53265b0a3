// Stand-in for the app's servers: a member's view of the groups in the Store (list, info with members and
// settings, the settings a member changes). Setting keys as the app's GroupProfileActivity names them:
// 1 name, 2 notice, 3 join verification (for all members); 4 my group nickname, 6 mute, 7 show nicknames,
// 8 pin on top (each member's own). Power: 1 owner (the creator, first member), 2 admin, 3 member. The notice as
// the bulletin shows it (who set it, when); management by the owner (1 hand the group over, 2 make admin, 3 undo
// admin, 4 remove, admins may remove members); leaving (the next member owns a group its owner leaves); the group's QR code;
// who received and read a member's message (as the IM stand-in saw it).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.Store.Group;

final class Groups {

    /** "gid" (notice) and "gid/userId" (own settings): key -> value. */
    private static final Map<String, Map<Integer, String>> settings = new HashMap<>();
    /** By gid: who set the notice last and when (millis). */
    private static final Map<String, String[]> noticeBy = new HashMap<>();
    /** By gid: the members the owner made admins. */
    private static final Map<String, Set<String>> admins = new HashMap<>();

    private Groups() {
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/group/groupList", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group g : Store.groups.values()) {
                if (g.members.contains(me.userId)) {
                    list.add(bean(g, me));
                }
            }
            return Envelope.ok(list);
        });
        user.put("/group/getGroup", (r, me) -> {
            Group g = mine(r.params.get("gId"), me);
            return g == null ? gone() : Envelope.ok(bean(g, me));
        });
        user.put("/group/info", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (String id : g.members) {
                Account a = Store.accounts.get(id);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", id);
                m.put("groupId", g.gid);
                String nick = own(g, id).get(4);
                m.put("nickName", nick == null || nick.isEmpty() ? a.nickname : nick);
                m.put("thumbnail", a.image);
                m.put("power", power(g, id));
                members.add(m);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (int key : new int[]{1, 2, 3, 4, 6, 7, 8}) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("key", key);
                s.put("value", value(g, me.userId, key));
                s.put("status", 0);
                list.add(s);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("members", members);
            info.put("settings", list);
            return Envelope.ok(info);
        });
        user.put("/group/setInformation", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            int key = Integer.parseInt(r.params.getOrDefault("type", "0").trim());
            String value = r.params.getOrDefault("value", "");
            synchronized (Groups.class) {
                if ((key == 1 || key == 2 || key == 3) && power(g, me.userId) == 3) {
                    return Envelope.error(20010, "Only the group owner can change this");
                }
                if (key == 1) {
                    g.gName = value;
                } else if (key == 3) {
                    g.auth = Integer.parseInt(value);
                } else if (key == 2) {
                    settings.computeIfAbsent(g.gid, k -> new HashMap<>()).put(2, value);
                    noticeBy.put(g.gid, new String[]{me.userId, String.valueOf(System.currentTimeMillis())});
                } else {
                    own(g, me.userId).put(key, value);
                }
            }
            return Envelope.ok(null);
        });
        // the group's QR code as a member shows it: its name, the token the code carries and up to four members' heads
        user.put("/group/groupQrCode", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            List<Map<String, Object>> images = new ArrayList<>();
            for (String id : g.members.subList(0, Math.min(4, g.members.size()))) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("userId", id);
                image.put("image", Store.accounts.get(id).image);
                images.add(image);
            }
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("groupName", g.gName);
            code.put("qrCode", g.qrCode);
            code.put("images", images);
            return Envelope.ok(code);
        });
        // a group message's read (state 3) and received (state 2) lists, as the IM stand-in saw them, for its sender
        user.put("/notice/groupReadState", (r, me) -> {
            long msgId;
            try {
                msgId = Long.parseLong(String.valueOf(r.params.get("msgId")).trim());
            } catch (NumberFormatException e) {
                return Envelope.error(404, "No such message");
            }
            long[] m = ImServer.groupMessage(msgId);
            Group g = mine(r.params.get("groupId"), me);
            if (g == null || m == null || !String.valueOf(m[0]).equals(me.userId) || !String.valueOf(m[1]).equals(g.gid)) {
                return Envelope.error(404, "No such message");
            }
            Map<Long, Long> reads = ImServer.groupReaders(msgId);
            Map<Long, Long> receipts = ImServer.groupReceivers(msgId);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : g.members) {
                Long read = reads.get(Long.valueOf(id));
                Long received = receipts.get(Long.valueOf(id));
                if (id.equals(me.userId) || (read == null && received == null)) {
                    continue;
                }
                Account a = Store.accounts.get(id);
                String nick = own(g, id).get(4);
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("userId", id);
                s.put("userName", nick == null || nick.isEmpty() ? a.nickname : nick);
                s.put("userImage", a.image);
                s.put("state", read != null ? 3 : 2);
                s.put("receiveTime", String.valueOf(received == null ? (long) read * 1000 : received * 1000));
                s.put("readTime", read == null ? "0" : String.valueOf(read * 1000));
                list.add(s);
            }
            return Envelope.ok(list);
        });
        user.put("/group/notice", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            String[] by;
            synchronized (Groups.class) {
                by = noticeBy.getOrDefault(g.gid, new String[]{g.members.get(0), "0"});
            }
            Account a = Store.accounts.get(by[0]);
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("userId", by[0]);
            b.put("image", a == null ? "" : a.image);
            b.put("nickName", a == null ? "" : a.nickname);
            b.put("time", by[1]);
            b.put("notice", value(g, me.userId, 2));
            return Envelope.ok(b);
        });
        user.put("/group/management", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            String member = r.params.getOrDefault("gmid", "").trim();
            int type = Integer.parseInt(r.params.getOrDefault("type", "0").trim());
            synchronized (Groups.class) {
                int mine = power(g, me.userId);
                if (!g.members.contains(member) || member.equals(me.userId)) {
                    return Envelope.error(20011, "Not a member of this group");
                }
                if (mine == 3 || (mine == 2 && (type != 4 || power(g, member) != 3))) {
                    return Envelope.error(20010, "Only the group owner can do this");
                }
                Set<String> admin = admins.computeIfAbsent(g.gid, k -> new HashSet<>());
                if (type == 1) {
                    g.members.remove(member);
                    g.members.add(0, member);
                    admin.remove(member);
                } else if (type == 2) {
                    admin.add(member);
                } else if (type == 3) {
                    admin.remove(member);
                } else if (type == 4) {
                    g.members.remove(member);
                    admin.remove(member);
                    imMembers(g);
                } else {
                    return Envelope.error(20012, "Unknown action " + type);
                }
            }
            return Envelope.ok(null);
        });
        user.put("/group/leave", (r, me) -> {
            Group g = mine(r.params.get("gid"), me);
            if (g == null) {
                return gone();
            }
            synchronized (Groups.class) {
                g.members.remove(me.userId);
                admins.getOrDefault(g.gid, new HashSet<>()).remove(me.userId);
                imMembers(g);
            }
            return Envelope.ok(null);
        });
    }

    /** The owner dismisses the group: no one is a member any more (ImServer's cmdUserInfoUpdate); false for anyone else. */
    static synchronized boolean dismiss(String userId, String gid) {
        Group g = Store.groups.get(gid);
        if (g == null || power(g, userId) != 1) {
            return false;
        }
        g.members.clear();
        admins.remove(gid);
        imMembers(g);
        return true;
    }

    /** The IM stand-in delivers the group's messages to its members as they now are. */
    static void imMembers(Group g) {
        List<Long> ids = new ArrayList<>();
        g.members.forEach(id -> ids.add(Long.parseLong(id)));
        ImServer.setGroupMembers(Long.parseLong(g.gid), ids);
    }

    /** The value of a setting as this member sees it ("0" for a switch never set). */
    static synchronized String value(Group g, String userId, int key) {
        if (key == 1) {
            return g.gName;
        } else if (key == 2) {
            return settings.getOrDefault(g.gid, Map.of()).getOrDefault(2, "");
        } else if (key == 3) {
            return String.valueOf(g.auth);
        }
        return own(g, userId).getOrDefault(key, key == 4 ? "" : "0");
    }

    private static synchronized Map<Integer, String> own(Group g, String userId) {
        return settings.computeIfAbsent(g.gid + "/" + userId, k -> new HashMap<>());
    }

    static synchronized int power(Group g, String userId) {
        if (!g.members.isEmpty() && g.members.get(0).equals(userId)) {
            return 1;
        }
        return admins.getOrDefault(g.gid, Set.of()).contains(userId) ? 2 : 3;
    }

    private static Group mine(String gid, Account me) {
        Group g = gid == null ? null : Store.groups.get(gid.trim());
        return g != null && g.members.contains(me.userId) ? g : null;
    }

    private static Map<String, Object> gone() {
        return Envelope.error(20008, "You are no longer in this group");
    }

    /** The app's GroupBean; type is this member's power (GroupListActivity's sections). */
    private static Map<String, Object> bean(Group g, Account me) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("gId", g.gid);
        b.put("groupName", g.gName);
        b.put("groupImages", "");
        b.put("qrCode", g.qrCode);
        b.put("notice", value(g, me.userId, 2));
        b.put("nickName", value(g, me.userId, 4));
        b.put("type", power(g, me.userId));
        b.put("display", Integer.parseInt(value(g, me.userId, 7)));
        b.put("topping", Integer.parseInt(value(g, me.userId, 8)));
        b.put("mute", Integer.parseInt(value(g, me.userId, 6)));
        b.put("del", 0);
        return b;
    }
}
