/*
 * Keeps customer service state for each target in a process-wide singleton and ends that state
 * automatically. addStatus creates a target's entry. The getters and setters act only on an
 * existing entry, and return defaults for unknown or empty ids. scheduleAutoQuit posts a delayed
 * main-thread message, and its delay comes from the stored auto-quit time. When the message fires,
 * clearStatus sends a service status packet and drops the entry. For the delay to take effect,
 * setAutoQuitCustomerServiceTime must follow addStatus and come before scheduleAutoQuit.
 */
package com.belvelio.sasa.common.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.bean.CustomerServiceStatusBean;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;

import java.util.HashMap;

public class CustomerServiceStatusManager {
    /**
     * What-code that tags auto-quit messages, used both to post them and to remove them.
     */
    private static final int HANDLER_MESSAGE_TYPE = 0x1111;
    /**
     * volatile, so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile CustomerServiceStatusManager instance;
    /**
     * Keyed by target id, with at most one entry per target, because put replaces any earlier
     * entry.
     */
    private final HashMap<String, CustomerServiceStatusBean> statusBeans;
    private final Handler handler;

    private CustomerServiceStatusManager() {
        super();
        this.statusBeans = new HashMap<>();

        // Bound to the main looper, so the callback and its clearStatus call run on the main
        // thread whatever thread scheduled them.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                // Auto quit delay for the target has elapsed
                if (message.what == HANDLER_MESSAGE_TYPE) {
                    final String targetId = (String) message.obj;
                    clearStatus(targetId);
                }
                return true;
            }
        });
    }

    public static CustomerServiceStatusManager getInstance() {
        if (instance == null) {
            synchronized (CustomerServiceStatusManager.class) {
                if (instance == null) {
                    instance = new CustomerServiceStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * The delay is the stored auto-quit time for the target. For a target with no entry that time
     * is 0, so the clear is posted at once. Each call posts its own message, and earlier messages
     * for the same target are removed first.
     */
    public void scheduleAutoQuit(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // Handler matches the message object by reference, so the id is interned to turn equal
        // strings from different callers into one object. Without the intern, an older message for
        // this target would survive and fire as well.
        handler.removeMessages(HANDLER_MESSAGE_TYPE, targetId.intern());
        Message message = Message.obtain();
        message.what = HANDLER_MESSAGE_TYPE;
        message.obj = targetId.intern();
        handler.sendMessageDelayed(message, getAutoQuitCustomerServiceTime(targetId));
    }

    public void cancelAllScheduled() {
        // A null token removes every pending message and posted callback on this handler, for all
        // targets at once.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isIdle(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        // A target with no entry counts as idle, which matches getCurStatus returning 0 for it. An
        // empty id gives false.
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return true;
        }
        return statusBean.getCurStatus() == 0;
    }

    public boolean isInService(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return false;
        }
        int curStatus = statusBean.getCurStatus();
        // Only statuses 1 and 2 count. For example, status 0 or 3 gives false, and so does a
        // target with no entry.
        return curStatus == 1 || curStatus == 2;
    }

    /**
     * Always builds a fresh bean, so calling this again for a target resets its chat id, times and
     * status to the bean's defaults. It does not check for an empty id. Without this call, every
     * setter below does nothing for the target.
     */
    public void addStatus(String targetId, int fromModule) {
        CustomerServiceStatusBean statusBean = new CustomerServiceStatusBean();
        statusBean.setTargetId(targetId);
        statusBean.setFromModule(fromModule);
        statusBeans.put(targetId, statusBean);
    }

    public void setLastSendMsgTime(String targetId, long time) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        statusBean.setLastSendMsgTime(time);
    }

    public void setLastRecvMsgTime(String targetId, long time) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        statusBean.setLastRecvMsgTime(time);
    }

    public String getChatId(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return "";
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return "";
        }
        return statusBean.getChatId();
    }

    public void setChatId(String targetId, String chatId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        statusBean.setChatId(chatId);
    }

    public boolean hasPendingReply(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return false;
        }
        // Uses a strict comparison, so equal receive and send times count as no pending reply.
        return statusBean.getLastRecvMsgTime() > statusBean.getLastSendMsgTime();
    }

    public long getAutoQuitCustomerServiceTime(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return 0;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return 0;
        }
        // Already in milliseconds, because the setter converts from minutes. For an unknown
        // target, 0 makes scheduleAutoQuit fire at once.
        return statusBean.getAutoQuitCustomerServiceTime();
    }

    public void setAutoQuitCustomerServiceTime(String targetId, long autoQuitCustomerServiceTime) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        // Zero or negative minutes become 1, so the shortest stored delay is 60000 ms. For
        // example, an input of 5 is stored as 300000 ms. The product is computed as a long.
        if (autoQuitCustomerServiceTime <= 0) {
            autoQuitCustomerServiceTime = 1;
        }
        // minutes to milliseconds
        statusBean.setAutoQuitCustomerServiceTime(autoQuitCustomerServiceTime *60 * 1000);
    }

    public String getSubTargetId(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return "";
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return "";
        }
        return statusBean.getSubTargetId();
    }

    public void setSubTargetId(String targetId, String subTargetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        statusBean.setSubTargetId(subTargetId);
    }

    public int getFromModule(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            // -1 marks an empty id or a target with no entry.
            return -1;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return -1;
        }
        return statusBean.getFromModule();
    }

    public int getCurStatus(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return 0;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return 0;
        }
        return statusBean.getCurStatus();
    }

    public void setCurStatus(String targetId, int curStatus) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomerServiceStatusBean statusBean = statusBeans.get(targetId);
        if (statusBean == null) {
            return;
        }
        statusBean.setCurStatus(curStatus);
    }

    /**
     * Sends a packet for the target and removes its status.
     */
    public void clearStatus(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }

        // The packet is sent before the entry is removed, and it is sent even when the target has
        // no entry.
        PacketSender.send(PacketFactory.serviceStatusPacket(targetId, 4));//發包

        statusBeans.remove(targetId);
    }
}
