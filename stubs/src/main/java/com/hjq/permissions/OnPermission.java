// Stand-in for XXPermissions (old API, not served by Maven Central): the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** @param isAll every requested permission was granted */
    void hasPermission(List<String> granted, boolean isAll);

    /** @param quick at least one was denied for good ("don't ask again") */
    void noPermission(List<String> denied, boolean quick);
}
