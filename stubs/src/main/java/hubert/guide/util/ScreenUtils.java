// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): ScreenUtils; dp2px(ctx, dp) =
// dp to px, getScreenWidth(ctx) / getScreenHeight(ctx) = screen width / height in px.
package hubert.guide.util;

import android.content.Context;
import android.util.TypedValue;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
