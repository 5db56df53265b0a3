/*
 * A received-payment notice. The orderId is read-only, and every other field can be set.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * A payment into the receive code, pushed as a notice; status "1" paid, "0" pending.
 */
public class WalletReceiveModel implements Serializable {

    private String orderId;
    private String money;
    /**
     * The status is a String, so compare it with equals("1") or equals("0"). The int 1 never
     * matches it.
     */
    private String status;
    private String userId;
    private String userName;
    private String userImage;

    public String getOrderId() {
        return orderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
