package com.norvatix.core;

/**
 * <p>
 * Description 会议过程中返回数据、各种状态
 */
public interface IConfControlNotify {

	/**
	 * 语音录制不可用回调函数
	 */
	void OnVoiceRecordDisabled();

	/**
	 * 创建语音播放函数
	 * 
	 * @param userId 用户ID
	 */
	void OnVoicePlayerCreated(long userId);

	/**
	 * 创建视频数据播放函数
	 * 
	 * @param memberId 成员ID
	 * @param width 视频宽度
	 * @param height 视频高度
	 */
	void OnVideoPlayerCreated(long memberId, short width, short height);

	/**
	 * 保持成员回调函数
	 * 
	 * @param memberId 成员ID
	 * @param meetingId 会议ID
	 */
	void OnHoldMember(long memberId, long meetingId);

	/**
	 * 其他人员退出会议回掉函数
	 * 
	 * @param memberId 成员ID
	 * @param meetingId 会议ID
	 * @param leaveType 退出原因
	 */
	void OnMemberLeaveMeeting(long memberId, long meetingId, long leaveType);

	/**
	 * 会议网络状况函数
	 *
	 * @param userId 用户ID
	 * @param netStatus 网络状态
	 */
	void OnNetStatusChanged(long userId, int netStatus);

}
