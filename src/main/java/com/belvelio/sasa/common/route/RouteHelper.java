package com.belvelio.sasa.common.route;

import com.belvelio.sasa.common.router.RouteNavigator;

import java.util.ArrayList;

/**
 * Small routes used by the group screens.
 */
public class RouteHelper {

    /** Friend picker (contact list mode 2) without the given ids; null leaves out nobody. */
    public static void startSelectFriends(ArrayList<String> excludeIds) {
        RouteNavigator.toContactsExclude(excludeIds);
    }
}
