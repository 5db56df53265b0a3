// Stand-in for the skin library's SkinResourcesUtils (obfuscated as util.d; not served by Maven
// Central): a string resource, taken from the downloaded language file when it has the entry.
package solid.ren.skinlibrary.util;

import com.belvelio.sasa.common.base.BaseApplication;

import solid.ren.skinlibrary.b.c;

public class d {

    public static String a(int resId) {
        android.content.Context context = BaseApplication.getInstance();
        try {
            String value = c.a(context.getResources().getResourceEntryName(resId));
            if (value != null) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return context.getString(resId);
    }
}
