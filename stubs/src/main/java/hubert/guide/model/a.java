// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): model.a is the obfuscated
// GuidePage; a() = GuidePage.newInstance().
package hubert.guide.model;

public final class a {
    private a() {
    }

    public static GuidePage a() {
        return GuidePage.newInstance();
    }
}
