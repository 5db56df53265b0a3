/*
 * Declares the callbacks an app object implements to receive session results; the interface holds
 * no state and fixes no call order. Ids, error codes and states arrive as raw long, short or int
 * values, and several results arrive as Object, so an implementer must cast them to whatever type
 * the caller passes.
 */
package com.norvatix.core;

/**
 * Callbacks of the session manager (ClientSessMgr) to the app: connection, login, meeting
 * invitations, members and signalling.
 */
public interface IC2SNotify {

    void OnRawMessage(long msgID, long seq, long dataID);

    void OnConnected();

    void OnDisconnected(int lost);

    void OnMemberLogin(short errCode, long relogin);

    void OnAcceptJoinMeeting(long ulMeetingID, long ulMemberID, long ulErrorCode);

    void OnExitMeeting();

    void OnMeetingBaseItem(Object ulMeetingID, long errcode);

    void OnRejectJoinMeeting(long ulMeetingID, long ulMemberID, long ulErrorCode);

    void OnSelfJoinMeetingRoom(short usError, long ulMeetingid);

    void OnIEMMeetingInvite(long ulMeetingID, long ulUserID, long type, String strNickName);

    void OnRoomMeetingCreateOver(Object obj);

    /**
     * Of the two overloads, this one carries a meeting id; the other, with two arguments, gives a
     * user's busy status with no meeting.
     */
    void OnUpdateUserStatus(long ulMeetingID, long userID, long status);

    void OnUpdateUserStatus(long userID, long busyStatus);

    void OnFindMeetingStatus(long ulMeetingID, long ulUserID, long ulMeetingExist, long ulCanAddMember);

    void OnRegisiterUser(int i);

    void OnEndMeeting(long ulMeetingID);

    void OnGetMeetingMemberBaseItem(Object obj);

    /**
     * Delivers one member's fields one by one, while OnGetMeetingMemberBaseItem passes its result
     * as a single Object.
     */
    void OnMemberBaseItem(long ulMeetingID, int ucMemberStatus, String strUserName, int ucMemberType, long ulUserID, String strNickName);

    void OnAddMeetingMember(long ulUserIDInvite, long ulUserIDBeInvite, long ulMeetingID);

    void OnBrocastMember(long uMeetingId, long uMemberid, long uBrocastState);

    void OnFirstBrocastSelect();

    void OnCurNetState(long state);

    void OnDeleteMeetingMember(short errCode, long ulMeetingID, long uMemberid);

    void OnHeldMeetingBaseItem(Object obj);

    void OnMeetingMemberInfo(long ulMeetingID, long ulHolderUserID, String strCreatorNickName, int ulEndTime);

    void OnSendSignalingData(String str, long Invite, long beInvite, int ulReLogin);
}
