// Stand-in for LitePal (org.litepal, not served by Maven Central): holds the context given to LitePal.initialize.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    static Context sContext;

    /** The application context, or null before LitePal.initialize. */
    public static Context getContext() {
        return sContext;
    }
}
