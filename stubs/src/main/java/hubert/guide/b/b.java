// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): b.b is the obfuscated
// ScreenUtils; a(ctx, dp) = dp to px, a(ctx) = screen width, b(ctx) = screen height in px.
package hubert.guide.b;

import android.content.Context;
import android.util.TypedValue;

public final class b {
    private b() {
    }

    public static int a(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
