package com.gavin.com.library.group;

import android.view.View;

/**
 * Returns a view
 */
public interface GroupViewProvider extends GroupNameProvider {

    /**
     * @param position Position of the item.
     * @return A View instance.
     */
    View getView(int position);
}
