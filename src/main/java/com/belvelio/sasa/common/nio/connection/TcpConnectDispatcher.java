/*
 * Runs connection work in order on one HandlerThread. Public methods post message codes, and
 * handleMessage on that thread calls into ConnectManager, ConnectionManager or LbsRequester.
 * postMessage and scheduleCheck first drop any queued message with the same code, so only the
 * newest connect, reconnect, result or check request waits. postAck and postResp skip that step,
 * so each LBS request and response is handled. An exception in any handler clears ConnectManager's
 * connecting flag so that later connect attempts are not blocked.
 */
package com.belvelio.sasa.common.nio.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.IpBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ThrowableFormatter;

public class TcpConnectDispatcher {
    private volatile static TcpConnectDispatcher instance;

    public static TcpConnectDispatcher getInstance() {
        if (instance == null) {
            synchronized (TcpConnectDispatcher.class) {
                if (instance == null) {
                    instance = new TcpConnectDispatcher();
                }
            }
        }
        return instance;
    }

    private HandlerThread connectThread = null;
    private Handler handler = null;

    public TcpConnectDispatcher() {
        initThread();
    }

    private void initThread() {
        if (connectThread == null) {
            connectThread = new HandlerThread("MinaSDK_" + BaseApplication.getInstance().getPackageName());
            connectThread.start();
            LogUtils.logWithTag("Tcp", "开启线程" + connectThread.getName() + "");
        }
        if (connectThread != null && !connectThread.isAlive()) {
            connectThread.start();
            LogUtils.logWithTag("Tcp", "重启线程" + connectThread.getName() + "");
        }
        if (handler == null) {
            // The handler is bound to connectThread's looper, so every case below runs on that
            // thread rather than the caller's.
            handler = new Handler(connectThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                        int msgWhat = msg.what;
                        // Only codes strictly between 0 and MSG_SEND_ACK are logged: the 100–111
                        // connection codes appear, while MSG_CLEAR (0) and the LBS codes 200 and
                        // 201 do not.
                        if (msgWhat > 0 && msgWhat < MSG_SEND_ACK) {
                            LogUtils.logFormattedWithTag("Tcp", "TcpNioConnectHandler-" + msgWhat);
                        }
                        switch (msgWhat) {
                            case MSG_CLEAR:
                                ConnectionManager.getInstance().checkConnection();
                                break;
                            case MSG_CONNECT:
                                ConnectManager.getInstance().connect2();
                                break;
                            case MSG_CHECK_NETWORK:
                                ConnectManager.getInstance().connectDefaultAddress();
                                break;
                            case MSG_RECONNECT:
                                ConnectManager.getInstance().connectToFastestLbs();
                                break;
                            case MSG_CONNECT_IP:
                                ConnectManager.getInstance().connectWithIpAddress((IpBean) msg.obj);
                                break;
                            case MSG_CONNECT_RESULT:
                                IpBean connResult = (IpBean) msg.obj;
                                ConnectManager.getInstance().onConnectResult(connResult);
                                break;
                            case MSG_SEND_ACK:
                                LbsRequester.requestLbs(msg.arg1);
                                break;
                            case MSG_RESP:
                                LbsRequester.handleResponse((BaseResp) msg.obj, msg.arg1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        ConnectManager.getInstance().setConnecting(false);
                        NioLogger.log("ConnectHandler exception 发生异常了。。。" +ThrowableFormatter.getFullStackTrace(e));
                    }
                }
            };
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (ConnectionManager.class) {
                if (handler == null) {
                    initThread();
                }
            }
        }
        return handler;
    }

    /**
     * Only one check stays pending: calling scheduleCheck(5000) twice leaves a single check about
     * 5 seconds after the second call. A zero interval runs it as soon as the thread is free.
     */
    public void scheduleCheck(long timeInterval) {
        if (getHandler().hasMessages(MSG_CLEAR)) {
            getHandler().removeMessages(MSG_CLEAR);
        }
        if (timeInterval == 0) {
            getHandler().sendEmptyMessage(MSG_CLEAR);
        } else {
            getHandler().sendEmptyMessageDelayed(MSG_CLEAR, timeInterval);
        }
    }

    /**
     * Removing queued messages with the same code means a newer connect request or result replaces
     * an older one that has not run yet.
     */
    private void postMessage(int msgWhat, Object msg) {
        Message handlerMessage = new Message();
        handlerMessage.what = msgWhat;
        if (msg != null) {
            handlerMessage.obj = msg;
        }
        if (getHandler().hasMessages(msgWhat)) {
            getHandler().removeMessages(msgWhat);
        }
        getHandler().sendMessage(handlerMessage);
    }

    /**
     * Ordering matters: handleMessage logs by numeric range, with MSG_SEND_ACK as the upper bound.
     */
    private final int MSG_CLEAR = 0;
    private final int MSG_CONNECT = 100;
    private final int MSG_CHECK_NETWORK = 101;
    private final int MSG_RECONNECT = 102;
    private final int MSG_CONNECT_IP = 110;
    private final int MSG_CONNECT_RESULT = 111;
    private final int MSG_SEND_ACK = 200;
    private final int MSG_RESP = 201;


    public void sendMsgConnect() {
        postMessage(MSG_CONNECT, null);
    }

    public void sendMsgCheckNetwork() {
        postMessage(MSG_CHECK_NETWORK, null);
    }

    public void sendMsgReconnect() {
        postMessage(MSG_RECONNECT, null);
    }

    public void connectTo(IpBean ip) {
        postMessage(MSG_CONNECT_IP, ip);
    }

    /**
     * ip must not be null. On failure the disconnect runs on the caller's thread before the result
     * is queued, and the success flag travels inside the IpBean to ConnectManager.onConnectResult.
     */
    public void onConnectResult(boolean success, IpBean ip) {
        LogUtils.logFormattedWithTag("Tcp", "结果" + ip.getIp() + " = " + success);
        if (!success) {
            ConnectManager.getInstance().disconnect();
        }
        ip.setConnectResult(success);
        postMessage(MSG_CONNECT_RESULT, ip);
    }

    /**
     * 异步请求状态接口
     */
    public void postAck(int arg1) {
        // Sent without removing earlier MSG_SEND_ACK messages, so each queued LBS request runs
        // with its own arg1.
        Message message = new Message();
        message.what = MSG_SEND_ACK;
        message.arg1 = arg1;
        getHandler().sendMessage(message);
    }

    /**
     * 异步请求结果
     */
    public void postResp(BaseResp resp, int arg1) {
        Message message = new Message();
        message.what = MSG_RESP;
        message.arg1 = arg1;
        message.obj = resp;
        getHandler().sendMessage(message);
    }

}
