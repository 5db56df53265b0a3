/*
 * Receives the list of friends once a friend load or contact sync finishes.
 */
package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.bean.Friend;

import java.util.List;

public interface FriendListCallback {
    void onFriendsLoaded(boolean success, List<Friend> friends);
}
