// Stand-in for the skin library's SkinManager (solid.ren.skinlibrary, not served by Maven Central):
// no skin package is loaded here, so resources come from the app itself; night mode follows the
// saved skin preference.
package solid.ren.skinlibrary.manager;

import android.content.Context;
import android.content.res.Resources;

import com.belvelio.sasa.common.base.BaseApplication;

import solid.ren.skinlibrary.util.SkinPreferences;

public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    private Context context() {
        return BaseApplication.getInstance();
    }

    /** Resources strings and colours are read from. */
    public Resources getResources() {
        return context().getResources();
    }

    public String getSkinPackageName() {
        return context().getPackageName();
    }

    public int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public boolean isNightMode() {
        return SkinPreferences.getSavedBoolean(context(), "night_mode", false);
    }

    /** The string in the downloaded language when it has one, otherwise the app's. */
    public String getString(int resId) {
        return solid.ren.skinlibrary.util.SkinResourcesUtils.getString(resId);
    }
}
