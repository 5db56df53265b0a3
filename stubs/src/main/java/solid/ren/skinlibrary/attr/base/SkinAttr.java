// Stand-in for the skin library's SkinAttr (not served by Maven Central): one skinnable attribute
// of a view. attrValueRefId = referenced resource id, attrValueTypeName = resource type name;
// isString() tells whether it references a string, applySkin(View) applies it.
package solid.ren.skinlibrary.attr.base;

import android.view.View;

public abstract class SkinAttr implements Cloneable {

    /** Attribute name, e.g. "text" or a custom one registered with SkinConfig.addSupportAttr. */
    public String attrName;
    /** Referenced resource id. */
    public int attrValueRefId;
    /** Type of the referenced resource ("string", "color", "drawable"). */
    public String attrValueTypeName = "string";

    /** Applies the attribute to the view. */
    protected abstract void applySkin(View view);

    /** True when the attribute references a string resource. */
    protected boolean isString() {
        return "string".equals(attrValueTypeName);
    }

    /** Applies the attribute to the view (public entry of the skin engine). */
    public void apply(View view) {
        applySkin(view);
    }

    @Override
    public SkinAttr clone() {
        try {
            return (SkinAttr) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
