package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.bean.GroupMemberBean;

/**
 * GroupMemberCache.notifyMember delivers results on the main thread.
 */
public interface GroupMemberCallback {

    /**
     * 群成员返回的结果
     * @param bean 群成员信息
     * @param groupDisplay 所在群聊的display是否为1
     */
    void onResult(GroupMemberBean bean, boolean groupDisplay);

}
