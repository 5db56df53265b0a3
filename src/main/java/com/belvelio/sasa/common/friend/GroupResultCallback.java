/*
 * Callback that receives one group result item.
 */
package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.bean.GroupBean;

public interface GroupResultCallback {
    void onResult(GroupBean item);
}
