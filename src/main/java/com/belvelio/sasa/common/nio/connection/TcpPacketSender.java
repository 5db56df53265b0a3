/*
 * Queues outgoing IM packets onto one background HandlerThread and writes them there, one after
 * another, to the active MINA session. send() only posts the packet; dispatchPacket decides
 * whether it may go out yet, and writePacket does the blocking write with one retry. A packet that
 * is written is first registered with PendingSendManager, so the reply can be matched by reqId. A
 * packet that cannot be written goes to ResendQueue, and if it was already registered its pending
 * request is failed with code -1.
 */
package com.belvelio.sasa.common.nio.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.nio.packet.Packet;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class TcpPacketSender {

    private static TcpPacketSender instance;

    public static synchronized TcpPacketSender getInstance() {
        if (instance == null) {
            synchronized (TcpPacketSender.class) {
                if (instance == null) {
                    instance = new TcpPacketSender();
                }
            }
        }
        return instance;
    }

    private HandlerThread sendThread;
    private Handler sendHandler;

    private TcpPacketSender() {
        initHandler();
    }

    /**
     * Runs from the constructor, so sendHandler is normally set before any send() call; getHandler
     * covers the case where it is still null.
     */
    private void initHandler() {
        if (sendThread == null) {
            sendThread = new HandlerThread("tcp_send_handler");
            sendThread.start();
        }
        if (sendThread != null && !sendThread.isAlive()) {
            sendThread.start();
        }
        sendHandler = new Handler(sendThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 carrying a SendPacket is handled, which is exactly what send()
                // posts.
                if (msg.what == 0 && msg.obj instanceof SendPacket) {
                    dispatchPacket((SendPacket) msg.obj);
                }
            }
        };
    }

    private Handler getHandler() {
        if (sendHandler == null) {
            synchronized (ConnectionManager.class) {
                if (sendHandler == null) {
                    initHandler();
                }
            }
        }
        return sendHandler;
    }

    /**
     * Returns at once; the write and its waits happen on the send thread, so callers such as the
     * main thread never block on the socket.
     */
    public void send(SendPacket packet) {
        Handler handler = getHandler();
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = packet;
        handler.sendMessage(msg);
    }

    private void dispatchPacket(SendPacket packet) {

        // The login packet must pass even when GlobalFlags.enabled is false, otherwise a
        // connection that needs login could never log in; everything else waits in ResendQueue
        // until then.
        if (GlobalFlags.enabled || packet.getUri() == PacketFactory.cmdLoginTcp) {
            // Registered before writing, so failPacket below finds the entry when the write fails.
            PendingSendManager.getInstance().addSendPacket(packet);
            writePacket(packet, false);
        } else {
            ResendQueue.getInstance().cachePacket(packet);
            NioLogger.log("tcp没有登录成功。。。加入到失败队列" + packet.toString());
        }
    }

    /**
     * lastTry is false on the first call and true only on the single retry made from inside this
     * method.
     */
    private void writePacket(SendPacket packet, boolean lastTry) {
        if (packet == null) return;

        IoSession session = TcpSessionHandler.getInstance().getActiveSession();

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(packet.toString());

        if (session != null && session.isConnected()) {
            WriteFuture writeFuture = session.write(packet);
            // Waits up to retryDelayMs, and twice that on the retry; for example, 500 gives at
            // most 500 ms, then 1000 ms, before the packet counts as failed.
            writeFuture.awaitUninterruptibly(lastTry ? AppConfig.retryDelayMs * 2 : AppConfig.retryDelayMs);

            boolean writeSuccess = writeFuture.isWritten();
            logBuilder.append("tcp连接正常").append(",发送结果：").append(writeSuccess);

            if (!writeSuccess) {
                // The retry runs and finishes, including its own queueing and failure, before this
                // first attempt logs and returns.
                if (!lastTry) {
                    writePacket(packet, true);
                    logBuilder.append("，重发第一次,cmd=").append(StringUtils2.formatCmd((long) packet.getUri()));
                    LogUtils.logWithTag("Tcp", "【发送消息】Uri=" + StringUtils2.formatCmd((long) packet.getUri()) + "第一次写入失败");
                    NioLogger.log(logBuilder.toString());
                    return;
                }
                LogUtils.logFormattedWithTag("Tcp", "发送失败--写入失败" + StringUtils2.formatCmd((long) packet.getUri()));
                logBuilder.append("，重发第二次失败，写入失败队列,cmd==").append(StringUtils2.formatCmd((long) packet.getUri()));
                NioLogger.log(logBuilder.toString());

                // After both attempts fail the packet is kept for resending, and the caller's
                // observer gets a -1 reply carrying the error text.
                ResendQueue.getInstance().cachePacket(packet);
                BaseResp baseResp = new BaseResp(-1, StringUtils2.getString(R.string.common_tip_on_error));
                PendingSendManager.getInstance().failPacket(packet.getReqId(), baseResp);
                return;
            }

            NioLogger.log(logBuilder.toString());

            if (BaseApplication.isDebug()) {
                if (packet instanceof Packet) {
                    // A reqId of 0 is logged as a heartbeat; other packets are logged by command.
                    if (packet.getReqId() == 0) {
                        LogUtils.logWithTag("Tcp", "【心跳】---->>>" + HeartbeatMonitor.getInstance().isQuickCheck());
                    } else {
                        LogUtils.logWithTag("Tcp", "【发送消息】Uri=" + StringUtils2.formatCmd((long) packet.getUri()));
                    }
                } else {
                    LogUtils.logFormattedWithTag("Tcp", "发送了未知消息：" + packet.toString());
                }
            }

        } else {
            // Without a connected session the packet is queued and failed at once with no write
            // attempt, and then a reconnect is started.
            logBuilder.append("当前tcp连接断开，包加入到失败队列。tcp尝试重新连接:cmd:").append(StringUtils2.formatCmd((long) packet.getUri()));

            LogUtils.logFormattedWithTag("Tcp", "发送失败--无连接" + StringUtils2.formatCmd((long) packet.getUri()));
            ResendQueue.getInstance().cachePacket(packet);
            BaseResp baseResp = new BaseResp(-1, StringUtils2.getString(R.string.common_tip_on_error));
            PendingSendManager.getInstance().failPacket(packet.getReqId(), baseResp);

            NioLogger.log(logBuilder.toString());

            // 连接已断开，尝试重新连接
            ConnectionManager.getInstance().tryConnect();
        }
    }

}
