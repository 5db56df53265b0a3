/*
 * Serializable holder for the wallet fields of a chat message: transaction state, amounts,
 * currency display data, request data, links, and the title, icon and text shown for wallet
 * messages. Every field has a plain getter and, except status, a setter; nothing is computed,
 * converted or checked.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class MyMessageJson4Wallet implements Serializable {

    /**
     * A separate int from status; the two are read and written independently and nothing here
     * keeps them in agreement.
     */
    private int payState;
    /**
     * No setter is declared for this field in this class, unlike the others.
     */
    private int status;//对接：流水状态;1、初始化；2、待审核；3、成功；4、失败；5、退回；6、挂起；传入对应值
    private String openPaymentId;
    private String fromOrTo; //对接：该流水的发起方（也可能是接收方），这里是个人Id，如商务用户id
    private String role; //对接：当前展示账户的角色，取值Inner转账，In转入，out转出，payIn支付，refund退款
    /**
     * Amounts are kept as text, so the formatting and precision of the source are preserved and no
     * arithmetic or rounding happens in this class.
     */
    private String money;//对接：支付等金额类型
    /**
     * Also text, and set independently of money; nothing recomputes it when money changes.
     */
    private String balance;//对接：账户变动后余额
    private String balanceTime;
    /**
     * An int code that goes with the name and color below; the three are set separately and not
     * checked against each other.
     */
    private int currencyType;//对接：币种 USDT=1
    private int billerType;//对接：该流水的来源
    private String currencyName;//对接：币种名称
    private String balanceAccount;//对接：余额账户展示  如 包红包功能冻结的资产账户
    /**
     * Stored as the raw color string, so parsing it for display is left to the caller.
     */
    private String currencyColor;//对接：币种颜色如 #009ed8
    private String tradeId;
    private String payOrderId;//转账记录返回  订单号
    private int transferType;//对接：转账服务费用显示
    private String operateTime;//对接：日期显示
    private String tradeType;//对接：账号图标显示；钱包，请求，预约，红包，返现
    private String inviteTitle;//请求
    private String inviteText; //请求描述
    /**
     * Held as a long, unlike the string ids such as tradeId and payOrderId, so an id here must fit
     * a signed 64-bit value.
     */
    private long inviteId;//请求
    private String inviteName;
    private String questionUrl;//问题反馈
    private String detailUrl;//单据明细
    /**
     * Also a long id, kept together with recipientName.
     */
    private long recipientId;//支付密码错误处理
    private String recipientName;//支付密码错误处理
    /**
     * Title, icon and description are set independently; none falls back to another when it is
     * empty.
     */
    private String walletTitle;//这三个字段用于钱包消息显示
    private String walletIcon;
    private String textMessageDesc;

    public String getTextMessageDesc() {
        return textMessageDesc;
    }

    public void setTextMessageDesc(String textMessageDesc) {
        this.textMessageDesc = textMessageDesc;
    }

    public String getWalletIcon(){
        return walletIcon;
    }
    public void setWalletIcon(String icon){
        this.walletIcon = icon;
    }

    public String getWalletTitle() {
        return walletTitle;
    }

    public void setWalletTitle(String walletTitle) {
        this.walletTitle = walletTitle;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyColor() {
        return currencyColor;
    }

    public void setCurrencyColor(String currencyColor) {
        this.currencyColor = currencyColor;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Declared after its accessors but behaves like every other field.
     */
    private String payMethod;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(String balanceTime) {
        this.balanceTime = balanceTime;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getStatus() {
        return status;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public int getBillerType() {
        return billerType;
    }

    public void setBillerType(int billerType) {
        this.billerType = billerType;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public String getInviteText() {
        return inviteText;
    }

    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }

    public long getInviteId() {
        return inviteId;
    }

    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public void setOpenPaymentId(String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public String getBalanceAccount() {
        return balanceAccount;
    }

    public void setBalanceAccount(String balanceAccount) {
        this.balanceAccount = balanceAccount;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getFromOrTo() {
        return fromOrTo;
    }

    public void setFromOrTo(String fromOrTo) {
        this.fromOrTo = fromOrTo;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public void setQuestionUrl(String questionUrl) {
        this.questionUrl = questionUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
