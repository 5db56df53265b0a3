package com.belvelio.sasa.post.business.user;

import android.content.Context;

/**
 * Opens a user's moments profile: personal accounts (type 0) on PostUserMomentsActivity, public
 * (official) accounts on PostPublicUserMomentsActivity.
 */
public class UserNavigator {

    private UserNavigator() {
    }

    public static boolean isOfficial(int userType) {
        return userType != 0;
    }

    public static void openUserPage(Context context, String userId, int userType) {
        if (context == null || userId == null) {
            return;
        }
        if (isOfficial(userType)) {
            PostPublicUserMomentsActivity.startWithUserType(context, userId, userType);
        } else {
            PostUserMomentsActivity.start(context, userId, userType);
        }
    }
}
