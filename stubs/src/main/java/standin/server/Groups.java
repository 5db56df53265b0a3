// Stand-in for the app's servers: a member's view of the groups in the Store (list, info with members and
// settings, the settings a member changes). Setting keys as the app's GroupProfileActivity names them:
// 1 name, 2 notice, 3 join verification (for all members); 4 my group nickname, 6 mute, 7 show nicknames,
// 8 pin on top (each member's own). Power: 1 owner (the creator, first member), 3 member.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Account;
import standin.server.Store.Group;

final class Groups {

    /** "gid" (notice) and "gid/userId" (own settings): key -> value. */
    private static final Map<String, Map<Integer, String>> settings = new HashMap<>();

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
                } else {
                    own(g, me.userId).put(key, value);
                }
            }
            return Envelope.ok(null);
        });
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

    private static int power(Group g, String userId) {
        return !g.members.isEmpty() && g.members.get(0).equals(userId) ? 1 : 3;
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
