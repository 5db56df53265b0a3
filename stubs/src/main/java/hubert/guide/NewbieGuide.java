// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): the entry point,
// NewbieGuide.with(fragment) gives a Builder for the guide shown over the fragment's activity.
package hubert.guide;

import androidx.fragment.app.Fragment;

import hubert.guide.core.Builder;

public class NewbieGuide {

    private NewbieGuide() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }
}
