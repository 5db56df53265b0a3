// Stand-in for the skin library's SkinConfig (obfuscated as c_2; not served by Maven Central):
// registry of custom skinnable attributes.
package solid.ren.skinlibrary;

import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.a.a.b;

public class c_2 {

    private static final Map<String, b> supportAttrs = new HashMap<>();

    /** addSupportAttr: views with this attribute are refreshed through the given attr. */
    public static void a(String attrName, b attr) {
        attr.c = attrName;
        supportAttrs.put(attrName, attr);
    }

    /** The registered attr of that name, or null. */
    public static b a(String attrName) {
        return supportAttrs.get(attrName);
    }
}
