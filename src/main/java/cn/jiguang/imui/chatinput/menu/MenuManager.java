/*
 * Fills the input bar's menu grid from a Menu: each key gets a MenuItem holding either the layout
 * registered for it by addCustomMenu or the shared built-in layout. Clicks on built-in items go
 * straight to the BuiltInItemListener given at construction. Clicks on custom items go first to
 * the CustomMenuEventListener, and if it doesn't handle them and the key has a feature layout, the
 * matching MenuFeature is inflated once, cached and handed to that listener. Layouts must be
 * registered before setBottomMenu, because each item's kind is fixed when it is built.
 */
package cn.jiguang.imui.chatinput.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridLayout;

import cn.jiguang.imui.chatinput.listener.CustomMenuEventListener;
import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the menu panel of the input bar from custom item layouts (registered by key) and the
 * Menu that orders them. A key without a custom layout is a built-in item that the input bar
 * handles itself (such as "gallery").
 */
public class MenuManager {

    public interface BuiltInItemListener {
        void onBuiltInItemClick(String key);
    }

    private final Context context;
    private final GridLayout container;
    private final Map<String, Integer> itemLayouts = new LinkedHashMap<>();
    private final Map<String, Integer> featureLayouts = new LinkedHashMap<>();
    /**
     * One feature view per key, inflated on the first click and reused afterwards; it is never
     * attached to a parent here.
     */
    private final Map<String, MenuFeature> features = new LinkedHashMap<>();
    private final BuiltInItemListener builtInListener;
    private CustomMenuEventListener customListener;
    private final int builtInLayout;

    public MenuManager(GridLayout container, int builtInLayout, BuiltInItemListener builtInListener) {
        this.context = container.getContext();
        this.container = container;
        this.builtInLayout = builtInLayout;
        this.builtInListener = builtInListener;
    }

    /** featureLayout -1: the item has no panel of its own. */
    public void addCustomMenu(String key, int itemLayout, int featureLayout) {
        // Registering a key again replaces its item layout; a later call with -1 keeps any feature
        // layout registered earlier.
        itemLayouts.put(key, itemLayout);
        if (featureLayout != -1) {
            featureLayouts.put(key, featureLayout);
        }
    }

    public void setCustomMenuClickListener(CustomMenuEventListener listener) {
        this.customListener = listener;
    }

    public void setBottomMenu(Menu menu) {
        // Rebuilds the grid from scratch on each call, so it can be called again after new keys
        // are registered.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String key : menu.getBottom()) {
            MenuItem item = new MenuItem(context, key);
            Integer layout = itemLayouts.get(key);
            inflater.inflate(layout != null ? layout : builtInLayout, item, true);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Width 0 with a column weight of 1 splits each row's width evenly among the
            // container's columns.
            lp.width = 0;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            container.addView(item, lp);
            // Whether the item is custom is captured here from the layout lookup, so a later
            // addCustomMenu changes nothing until the grid is rebuilt.
            item.setOnClickListener(v -> onItemClick(key, item, layout != null));
        }
    }

    private void onItemClick(String key, MenuItem item, boolean custom) {
        if (!custom) {
            if (builtInListener != null) {
                builtInListener.onBuiltInItemClick(key);
            }
            return;
        }
        boolean handled = customListener != null && customListener.onMenuItemClick(key, item);
        Integer featureLayout = featureLayouts.get(key);
        if (!handled && featureLayout != null) {
            MenuFeature feature = features.get(key);
            if (feature == null) {
                feature = new MenuFeature(context);
                LayoutInflater.from(context).inflate(featureLayout, feature, true);
                features.put(key, feature);
            }
            if (customListener != null) {
                customListener.onMenuFeatureVisibilityChanged(android.view.View.VISIBLE, key, feature);
            }
        }
    }
}
