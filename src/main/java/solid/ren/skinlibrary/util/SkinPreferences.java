/*
 * Reads boolean settings from a single private preferences file whose name is kept in a static
 * field.
 */
package solid.ren.skinlibrary.util;

import android.content.Context;

public class SkinPreferences {

    public static String prefFileName = "cn_feng_skin_pref";

    public static boolean getSavedBoolean(Context context, String key,
                                          boolean defaultValue) {
        // Returns defaultValue when the key is absent.
        return context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
