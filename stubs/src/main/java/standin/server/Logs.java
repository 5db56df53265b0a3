// Stand-in for the app's servers: the log service (AppConfig.authToken, port 12013). The operator asks a user's app
// for its logs with a type-290 IM message ({"oneDay": "yyyy-MM-dd"} or {"days": n}); the app then posts each day's
// log file to /fendano_logan/logan/upload.json with its user (unionId) and day (appId "fendano_<day>") in the
// headers. The files are kept by user and day; the reply says whether one was taken.
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInServers.Request;
import standin.server.StandInServers.Response;

public final class Logs {

    private static final int LOG_PORT = 12013;
    /** unionId -> day ("yyyy-MM-dd") -> the uploaded log file. */
    private static final Map<String, Map<String, byte[]>> uploads = new ConcurrentHashMap<>();

    private Logs() {
    }

    /** The operator's request that this user's app upload its log of one day. */
    public static void request(String userId, String day) {
        ImServer.deliver(0L, "System", Long.parseLong(userId), 290, "{\"oneDay\":\"" + day + "\"}");
    }

    /** The log files a user's app uploaded, by day. */
    public static Map<String, byte[]> uploadsOf(String userId) {
        return uploads.getOrDefault(userId, Map.of());
    }

    /** The upload's reply, or null where the request is no log upload. */
    static Object upload(Request r) {
        if (r.port != LOG_PORT || !"/fendano_logan/logan/upload.json".equals(r.path)) {
            return null;
        }
        String user = r.headers.get("unionid");
        String appId = r.headers.getOrDefault("appid", "");
        boolean taken = user != null && !user.isEmpty() && appId.startsWith("fendano_") && r.body.length > 0
                && Store.accounts.containsKey(user);
        if (taken) {
            uploads.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(appId.substring("fendano_".length()), r.body);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", taken);
        return Response.json(reply);
    }
}
