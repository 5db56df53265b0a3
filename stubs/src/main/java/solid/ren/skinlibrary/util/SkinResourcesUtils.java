// Stand-in for the skin library's SkinResourcesUtils (not served by Maven Central): a string
// resource, taken from the downloaded language file when it has the entry.
package solid.ren.skinlibrary.util;

import com.belvelio.sasa.common.base.BaseApplication;

public class SkinResourcesUtils {

    public static String getString(int resId) {
        android.content.Context context = BaseApplication.getInstance();
        try {
            String value = LanguageStrings.getString(context.getResources().getResourceEntryName(resId));
            if (value != null) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return context.getString(resId);
    }
}
