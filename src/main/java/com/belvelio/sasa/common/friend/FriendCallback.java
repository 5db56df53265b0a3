package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.bean.Friend;

/**
 * FriendInfoManager delivers results on the main thread.
 */
public interface FriendCallback {
    void onResult(Friend friend);
}
