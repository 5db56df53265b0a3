package cn.jiguang.imui.chatinput.menu.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One key of the input bar's menu panel; holds the inflated item layout.
 */
public class MenuItem extends FrameLayout {

    private final String key;

    public MenuItem(Context context, String key) {
        super(context);
        this.key = key;
        setClickable(true);
    }

    public String getKey() {
        return key;
    }
}
