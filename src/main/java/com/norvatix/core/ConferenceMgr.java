/*
 * Exposes the native conference library as static JNI methods: connecting, callback registration,
 * camera frame input, surface binding, broadcast membership and audio statistics. The library
 * loads when the class is first initialized. getInstance only creates the singleton on first call,
 * because every method is static.
 */
package com.norvatix.core;

import android.view.Surface;

/*
 * 会议管理
 */
public class ConferenceMgr {

    private static ConferenceMgr conferenceMgr;
    public static ConferenceMgr getInstance(){
        if (conferenceMgr == null)
            conferenceMgr = new ConferenceMgr();
        return conferenceMgr;
    }

    static {
        // Runs on first use of the class, so a missing library surfaces as UnsatisfiedLinkError on
        // the first call.
        System.loadLibrary("clientsess");
    }

    /*
     * 会议连接
     */
    public native static void MeetingConnect(Object obj);

    /*
     * 设置回调接口
     */
    public native static void MeetingSetCaptureAndControlNotify(Object obj,
                                                               Object obj2, Object obj3);

    /*
     * 保持会议成员，不断掉
     */
    public native static void HoldMember(long ulMemberID);

    /*
     * 离开会议
     */
    public native static void LeaveMeeting();

    /*
     * 回传数据到底层
     */
    public native static void MTAVVideoCaptureNotifyFrame(byte[] data, int len,
                                                          int angel);

    /*
     * 获取会议组员视频数据
     */
    public native static void MeetingSetSurface(Surface Aobj, long Alen);
    /**
     * CameraHelper calls this on every preview frame, passing true when its current camera index
     * equals the front constant.
     */
    public native static void MeetingSetIsCameraFront(boolean isCameraFront);

    /*
     * 释放surface
     */
    public native static void ReleaseMeetingSurface(long Alen);

    /*
     * 通知底层网络类型已改变
     */
    public native static void NetTypeChanged();

    /*
     * 获取丢包率
     */
    public native static long GetAudioLostRateTotal(long ulMemberID);

    /*
     * 获取累计语音包
     */
    public native static long GetAudioTotalPacketReceived(long ulMemberID);

    /*
     * 设置广播成员
     *
     * 第一个成员 UserID 第二个成员 BrocastState value: 0-非广播成员 1-广播成员
     */
    public native static void SetBrocastMember(long ulMemberID,
                                               int otherBrocastType);

}
