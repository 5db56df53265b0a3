// Stand-in for the app's servers: customer service. The watch service (AppConfig.buildFlavor, port 18190) keeps the
// customer-service dictionary, whose entry is the address of the help desk's chat page; the page (main API host)
// is a plain page that greets the user and names the screen they came from (its type).
package standin.server;

import com.belvelio.sasa.common.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Helps {

    /** the help desk's chat page, on the main API host */
    private static final String DESK = "/customer-service/chat";

    private Helps() {
    }

    static void register(Map<String, Routes.Handler> open, Map<Integer, Map<String, Routes.Handler>> services) {
        services.computeIfAbsent(18190, k -> new java.util.HashMap<>()).put("/customer-service/cs/chat/findDicts",
                (r, me) -> Envelope.ok(List.of(Map.of("dictValue", AppConfig.osVersion + DESK))));
        open.put(DESK, (r, me) -> StandInServers.Response.bytes("text/html; charset=utf-8",
                ("<html><body><h1>Customer service</h1><p>How can we help you? (from screen " + r.param("type") + ")</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
    }
}
