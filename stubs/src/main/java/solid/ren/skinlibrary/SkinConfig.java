// Stand-in for the skin library's SkinConfig (not served by Maven Central): registry of custom
// skinnable attributes.
package solid.ren.skinlibrary;

import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.attr.base.SkinAttr;

public class SkinConfig {

    private static final Map<String, SkinAttr> supportAttrs = new HashMap<>();

    /** Views with this attribute are refreshed through the given attr. */
    public static void addSupportAttr(String attrName, SkinAttr attr) {
        attr.attrName = attrName;
        supportAttrs.put(attrName, attr);
    }
}
