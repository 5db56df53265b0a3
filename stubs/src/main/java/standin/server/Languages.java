// Stand-in for the app's servers: the language files (main API host) the app downloads when a language's version on
// the server is newer than its own: /common/downLanguage?fileName=... gives the file of a language the server lists
// (a text file of the language's code and name), or not found.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Languages {

    private Languages() {
    }

    /** The language file asked for, or null where the request is no language download. */
    static Object download(StandInServers.Request r) {
        if (!"/common/downLanguage".equals(r.path)) {
            return null;
        }
        for (Map<String, Object> language : Store.languages()) {
            if (language.get("fileName").equals(r.param("fileName"))) {
                String text = "languageCode=" + language.get("languageCode") + "\nlanguageName=" + language.get("languageName")
                        + "\nversionNo=" + language.get("versionNo") + "\n";
                return StandInServers.Response.bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StandInServers.Response.notFound();
    }
}
