package cn.jiguang.imui.chatinput.menu.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The panel a menu item opens below the input bar, when it has one.
 */
public class MenuFeature extends FrameLayout {

    public MenuFeature(Context context) {
        super(context);
    }
}
