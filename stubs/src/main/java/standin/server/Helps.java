// Stand-in for the app's servers: customer service. The watch service (AppConfig.buildFlavor, port 18190) keeps the
// customer-service dictionary, whose entry is the address of the help desk's chat page; the page (main API host)
// is a plain page that greets the user and, as the desk's page does, asks the app (bridge FendanoCall.launchChat)
// to open the chat with the desk for the screen they came from (its type). The desk's chat settings and each
// user's work orders are kept here; what users write to the desk arrives through ImServer (cmd 0x1107) into the
// desk's inbox, and an agent's answer goes back through ImServer (cmd 0x1109); the chat stays open until the user
// ends it (ServiceStatus 4, cmd 0x1105).
package standin.server;

import com.belvelio.sasa.common.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Helps {

    /** the help desk's chat page, on the main API host */
    private static final String DESK = "/customer-service/chat";
    /** the help desk's account, the chat's target */
    public static final long DESK_ID = 10_000L;
    /** the desk's chat settings (CustomerServiceConfig): after how many minutes an unanswered chat ends, greetings */
    public static final Map<String, Object> settings = new LinkedHashMap<>(Map.of("id", "1", "isAutoEndChat", true,
            "autoEndChatTime", 5, "greetingComing", "Welcome to customer service"));
    /** each user's work orders (WorkListRecord: id, title, description, createTime), oldest first */
    private static final Map<String, List<Map<String, Object>>> workOrders = new LinkedHashMap<>();
    /** what each user wrote to the desk (the messages' content), oldest first */
    private static final Map<String, List<String>> inbox = new LinkedHashMap<>();
    private static final AtomicLong chatIds = new AtomicLong(500);
    /** each user's open chat with the desk (its chat id), from the first answer until the user ends it */
    private static final Map<String, Long> openChats = new LinkedHashMap<>();

    private Helps() {
    }

    static void register(Map<String, Routes.Handler> open, Map<String, Routes.Handler> user,
                         Map<Integer, Map<String, Routes.Handler>> services) {
        services.computeIfAbsent(18190, k -> new java.util.HashMap<>()).put("/customer-service/cs/chat/findDicts",
                (r, me) -> Envelope.ok(List.of(Map.of("dictValue", AppConfig.osVersion + DESK))));
        open.put(DESK, (r, me) -> {
            int type = r.param("type") != null && r.param("type").matches("\\d{1,9}") ? Integer.parseInt(r.param("type")) : 0;
            return StandInServers.Response.bytes("text/html; charset=utf-8",
                    ("<html><body><h1>Customer service</h1><p>How can we help you? (from screen " + type + ")</p>"
                            + "<script>FendanoCall.launchChat(JSON.stringify({userId: '" + DESK_ID + "', comeFrom: " + type + "}));</script>"
                            + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        user.put("/api/cs/configChat/getOne", (r, me) -> {
            synchronized (Helps.class) {
                return Envelope.ok(new LinkedHashMap<>(settings));
            }
        });
        user.put("/api/cs/h5/query/page", (r, me) -> workOrderPage(me.userId, number(r.param("pageNo"), 1), number(r.param("pageSize"), 10)));
    }

    private static int number(String value, int otherwise) {
        return value != null && value.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(value)) : otherwise;
    }

    private static synchronized Map<String, Object> workOrderPage(String userId, int pageNo, int pageSize) {
        List<Map<String, Object>> all = workOrders.getOrDefault(userId, List.of());
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        List<Map<String, Object>> records = new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
        int pages = (all.size() + pageSize - 1) / pageSize;
        return Envelope.ok(Map.of("records", records, "current", String.valueOf(pageNo), "pages", String.valueOf(pages),
                "total", String.valueOf(all.size())));
    }

    /** A work order the desk opened for the user. */
    public static synchronized String openWorkOrder(String userId, String title, String description) {
        List<Map<String, Object>> mine = workOrders.computeIfAbsent(userId, k -> new ArrayList<>());
        String id = String.valueOf(chatIds.incrementAndGet());
        mine.add(Map.of("id", id, "title", title, "description", description,
                "createTime", String.valueOf(System.currentTimeMillis())));
        return id;
    }

    /** ImServer: a user's message to the desk. */
    static synchronized void received(String userId, String content) {
        inbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(content);
    }

    /** The contents of what the user wrote to the desk, oldest first. */
    public static synchronized List<String> inbox(String userId) {
        return new ArrayList<>(inbox.getOrDefault(userId, List.of()));
    }

    /** An agent of the desk answers the user (a text message, as the app writes one); false while they are offline. */
    public static boolean answer(String userId, String agentName, String text) {
        com.google.gson.JsonObject content = new com.google.gson.JsonObject();
        content.addProperty("text", text);
        long chatId;
        synchronized (Helps.class) {
            chatId = openChats.computeIfAbsent(userId, k -> chatIds.incrementAndGet());
        }
        return ImServer.deskAnswer(Long.parseLong(userId), DESK_ID, DESK_ID + 1, agentName, content.toString(), chatId);
    }

    /** ImServer: the user ended this chat with the desk (ServiceStatus 4). */
    static synchronized void ended(String userId, long chatId) {
        openChats.remove(userId, chatId);
    }

    /** Whether the user has a chat with the desk open (answered, not ended). */
    public static synchronized boolean inChat(String userId) {
        return openChats.containsKey(userId);
    }
}
