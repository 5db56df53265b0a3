// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): a_2 is the obfuscated
// NewbieGuide; a(fragment) = with(fragment).
package hubert.guide;

import androidx.fragment.app.Fragment;

import hubert.guide.core.Builder;

public final class a_2 extends NewbieGuide {
    private a_2() {
    }

    public static Builder a(Fragment fragment) {
        return with(fragment);
    }
}
