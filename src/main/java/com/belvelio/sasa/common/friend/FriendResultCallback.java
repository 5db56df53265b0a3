package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.bean.Friend;

/**
 * Receives the friend FriendManager looked up.
 */
public interface FriendResultCallback {
    void onResult(Friend friend);
}
