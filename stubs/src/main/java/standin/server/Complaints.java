// Stand-in for the watch portal's complaint pages (https://watchportal.chat-app.example:13120/watch_complaint/): the
// report form the app opens (FeedBackActivity) for a moment, a user, a video or an ad. The page reads who reports what
// from its address (#/momentReportCommon-list?userId=&userType=&adverseId=&adverseType=&reportType=&contentId=, or for
// watch #/complaint-list?type=&value=: 11 a video, 12 an album, 13 a user, and its id), offers
// the reasons and sends the one picked; the complaint is kept under the reporter of the session in the page's
// cookies (u, t, which the app sets), and the page says it was sent.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Complaints {

    private static final int PORTAL_PORT = 13120;
    private static final String[] REASONS = {"Spam", "Nudity or sexual content", "Hate speech", "Violence",
            "False information", "Scam or fraud"};
    private static final String[] FIELDS = {"adverseId", "adverseType", "reportType", "contentId", "type", "value"};

    /** the complaints sent: reporter, adverseId, adverseType, reportType, contentId, type, value, reason */
    private static final List<Map<String, String>> sent = new ArrayList<>();

    private Complaints() {
    }

    /** The complaints sent so far, oldest first. */
    public static synchronized List<Map<String, String>> sent() {
        return new ArrayList<>(sent);
    }

    /** The complaint form or the answer to sending it; null where the request is no complaint page. */
    static Object page(StandInServers.Request r) {
        if (r.port != PORTAL_PORT || !r.path.startsWith("/watch_complaint/")) {
            return null;
        }
        if (!"/watch_complaint/report".equals(r.path)) {
            return html(form());
        }
        Map<String, String> cookies = cookies(r.headers.getOrDefault("cookie", ""));
        Store.Session session = Store.sessions.get(cookies.getOrDefault("t", ""));
        if (session == null || !session.userId.equals(cookies.get("u"))) {
            return html("<h1>Please log in again</h1>");
        }
        if (r.params.getOrDefault("reason", "").isEmpty() || r.params.getOrDefault("adverseId", "").isEmpty()
                && r.params.getOrDefault("value", "").isEmpty()) {
            return html("<h1>Pick a reason</h1>" + form());
        }
        Map<String, String> complaint = new LinkedHashMap<>();
        complaint.put("reporter", session.userId);
        for (String field : FIELDS) {
            complaint.put(field, r.params.getOrDefault(field, ""));
        }
        complaint.put("reason", r.params.get("reason"));
        synchronized (Complaints.class) {
            sent.add(complaint);
        }
        return html("<h1>Thank you</h1><p>Your report was sent. We will review it.</p>");
    }

    private static String form() {
        StringBuilder page = new StringBuilder("<h1>Report</h1><form method=\"post\" action=\"/watch_complaint/report\">");
        for (String field : FIELDS) {
            page.append("<input type=\"hidden\" name=\"").append(field).append("\" id=\"").append(field).append("\">");
        }
        for (String reason : REASONS) {
            page.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(reason).append("\"> ")
                    .append(reason).append("</label></p>");
        }
        page.append("<button type=\"submit\">Send</button></form><script>"
                + "var q = new URLSearchParams(location.hash.substring(location.hash.indexOf('?') + 1));"
                + "['adverseId','adverseType','reportType','contentId','type','value'].forEach(function (f) {"
                + "document.getElementById(f).value = q.get(f) || ''; });</script>");
        return page.toString();
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    private static StandInServers.Response html(String body) {
        return StandInServers.Response.bytes("text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
