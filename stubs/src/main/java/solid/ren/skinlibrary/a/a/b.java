// Stand-in for the skin library's SkinAttr (obfuscated as a.a.b; not served by Maven Central):
// one skinnable attribute of a view. a = referenced resource id, b = resource type name;
// a() tells whether it references a string, a(View) applies it.
package solid.ren.skinlibrary.a.a;

import android.view.View;

public abstract class b implements Cloneable {

    /** Attribute name, e.g. "text" or a custom one registered with c_2.a. */
    public String c;
    /** Referenced resource id. */
    public int a;
    /** Type of the referenced resource ("string", "color", "drawable"). */
    public String b = "string";

    /** Applies the attribute to the view. */
    protected abstract void a(View view);

    /** True when the attribute references a string resource. */
    protected boolean a() {
        return "string".equals(b);
    }

    /** Applies the attribute to the view (public entry of the skin engine). */
    public void apply(View view) {
        a(view);
    }

    @Override
    public b clone() {
        try {
            return (b) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
