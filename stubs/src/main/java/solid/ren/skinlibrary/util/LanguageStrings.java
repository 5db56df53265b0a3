// Stand-in for the skin library's language string helper (not served by Maven Central): strings of
// the downloaded language file (strings_<lang>.txt in the app's language folder). The file holds a
// JSON object or key=value lines; reload() reloads it for the current language.
package solid.ren.skinlibrary.util;

import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LocaleUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LanguageStrings {

    private static Map<String, String> strings;

    /** Reloads the strings of the current language. */
    public static synchronized void reload() {
        Map<String, String> map = new HashMap<>();
        String language = LanguageManager.getInstance().getLanguage();
        File file = new File(FileUtils2.getLanguageDir(), LocaleUtils.getStringsFileName(language));
        if (file.isFile()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } else {
                    for (String line : text.split("\\r?\\n")) {
                        int eq = line.indexOf('=');
                        if (eq > 0) {
                            map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        strings = map;
    }

    /** The string of the key in the current language, or null. */
    public static synchronized String getString(String key) {
        if (strings == null) {
            reload();
        }
        return strings.get(key);
    }
}
