package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;

/**
 * Clicks on custom menu items of the input bar.
 */
public interface CustomMenuEventListener {

    /** Returns true when the click was handled. */
    boolean onMenuItemClick(String itemKey, MenuItem menuItem);

    void onMenuFeatureVisibilityChanged(int visibility, String featureKey, MenuFeature feature);
}
