package com.norvatix.core;

/*
 * 会话管理: JNI binding of the clientsess library (connection, login, meetings, members).
 * Results come back through IC2SNotify.
 */
public class ClientSessMgr {

    static {
        // Same native library as ConferenceMgr; a missing library fails the first use of the class.
        System.loadLibrary("clientsess");
    }

    /*
     * 连接服务器
     */
    public native static void CSMConnect(int type);

    /*
     * 登录
     */
    public native static void CSMLogin(int type, String userId, String password, String source, String extra);

    /*
     * 登出
     */
    public native static void CSMLogout();

    /*
     * 处理APP原始数据
     */
    public native static void CSMProcessRawMessage(long msgID, long seq, long dataID);

    /*
     * 创建会议
     */
    public native static void CreateRoomMetting(String name, long meetingType, long mainMedia, long confHost);

    /*
     * 进入会议房间
     */
    public native static void CSMJoinMeetingRoom(int type, long meetingId);

    /*
     * 接受邀请
     */
    public native static void CSMAcceptInvitation(int type, long meetingId, long userId);

    /*
     * 拒绝邀请
     */
    public native static void CSMRejectInvitation(int type, long meetingId, long userId, long reason);

    /*
     * 添加会议成员
     */
    public native static void AddMeetingMember(long meetingId, long userId, int memberType);

    /*
     * 删除会议成员
     */
    public native static void DeleteMeetingMember(long meetingId, long userId);

    /*
     * 邀请成员进入会议
     */
    public native static void InviteMemberToMeeting(long userId, long meetingId, String extra);

    /*
     * 查询会议成员
     */
    public native static void CSMGetMeetingMembersByMeetingID(long meetingId);

    /*
     * 退出会议
     */
    public native static void ExitMeeting(long meetingId);
}
