package com.gavin.com.library.group;

/**
 * Returns a group name
 */
public interface GroupNameProvider {

    /**
     * @param position Position of the item whose group name to return.
     * @return The group name text
     */
    String getGroupName(int position);
}
