/*
 * Describes one payment card type as a LitePal row, unique by openPaymentId, which WalletBindCard
 * looks up to show a card's name and country. Fields cover the currency (type, name, colour), the
 * card's name, logos, images, background, sort key and status, and the country the card is
 * registered for. Apart from getOpenPaymentName, which joins name and country short name for
 * display, the members are plain getters and setters. Integer fields such as status, display,
 * pinFreePay, isActivate and defaultCurrency are stored as ints, and this class does not check
 * their range.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 支付卡信息
 */
public class WalletCardInfo extends LitePalSupport implements Serializable{
    //支付卡id
    @Column(unique = true)
    private String openPaymentId;
    //支付货币类型
    private int currencyType;
    //支付货币名称
    private String currencyName;
    //支付货币标识色
    private String currencyColor;

    //支付卡类型
    private int bankCardType;
    //支付卡名称
    private String bankCardName;
    //支付卡片logo
    private String bankCardLogo;

    //支付平台图片
    private String bankCardImage;
    //支付卡图标
    private String bankCardIcon;
    //支付卡背景色
    private String bankCardBackground;
    //支付卡序号
    private String bankCardSort;
    //支付卡状态
    private int bankCardStatus;


    /**
     * Stored as an int; its values are not interpreted anywhere in this class.
     */
    private int display;
    //是否可以设置为默认的支付方式
    private int defaultCurrency;
    //支付卡与币种拼接图
    private String bankCardAndCurImage;

    //支付卡选择后显示的图片
    private String newBankCardLogo;

    //区域签约国家区号
    private int countryCode;
    //区域签约国家简称
    private String countryShortName;

    /**
     * An int flag, like isActivate below; this class only stores and returns it.
     */
    private int pinFreePay;

    //小额免密激活状态
    private int isActivate;

    //签约时填写的昵称
    private String nickName;

    public WalletCardInfo () {
    }

    /**
     * Returns the stored int unchanged; it is 0 until set.
     */
    public int getIsActivate () {
        return isActivate;
    }

    public void setIsActivate (int isActivate) {
        this.isActivate = isActivate;
    }

    public int getDefaultCurrency () {
        return defaultCurrency;
    }

    public void setDefaultCurrency (int defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getOpenPaymentId () {
        return openPaymentId;
    }

    public void setOpenPaymentId (String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public int getCurrencyType () {
        return currencyType;
    }

    public void setCurrencyType (int currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyName () {
        return currencyName;
    }

    public void setCurrencyName (String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyColor () {
        return currencyColor;
    }

    public void setCurrencyColor (String currencyColor) {
        this.currencyColor = currencyColor;
    }

    public int getBankCardType () {
        return bankCardType;
    }

    public void setBankCardType (int bankCardType) {
        this.bankCardType = bankCardType;
    }

    public String getBankCardName () {
        return bankCardName;
    }

    public void setBankCardName (String bankCardName) {
        this.bankCardName = bankCardName;
    }

    public String getBankCardLogo () {
        return bankCardLogo;
    }

    public void setBankCardLogo (String bankCardLogo) {
        this.bankCardLogo = bankCardLogo;
    }

    public String getBankCardImage () {
        return bankCardImage;
    }

    public void setBankCardImage (String bankCardImage) {
        this.bankCardImage = bankCardImage;
    }

    public String getBankCardBackground () {
        return bankCardBackground;
    }

    public void setBankCardBackground (String bankCardBackground) {
        this.bankCardBackground = bankCardBackground;
    }

    public int getDisplay () {
        return display;
    }

    public void setDisplay (int display) {
        this.display = display;
    }

    public String getBankCardAndCurImage () {
        return bankCardAndCurImage;
    }

    public void setBankCardAndCurImage (String bankCardAndCurImage) {
        this.bankCardAndCurImage = bankCardAndCurImage;
    }

    /**
     * Kept as an int, so leading zeros are not kept, and WalletBindCard adds the '+' itself when
     * it displays the code.
     */
    public int getCountryCode () {
        return countryCode;
    }

    public void setCountryCode (int countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryShortName () {
        return countryShortName;
    }

    public void setCountryShortName (String countryShortName) {
        this.countryShortName = countryShortName;
    }

    public int getPinFreePay () {
        return pinFreePay;
    }

    public void setPinFreePay (int pinFreePay) {
        this.pinFreePay = pinFreePay;
    }

    /**
     * Gives the same text that WalletBindCard.getWrapperFirstStr builds; for example, name "Card
     * A" and short name "HK" give "Card A HK". A null name or short name appears as the text null.
     */
    public String getOpenPaymentName () {
        StringBuilder stringBuilder = new StringBuilder ();
        stringBuilder.append (getBankCardName ()).append (" ").append (getCountryShortName ());
        return stringBuilder.toString ();
    }

    public String getBankCardIcon () {
        return bankCardIcon;
    }

    public void setBankCardIcon (String bankCardIcon) {
        this.bankCardIcon = bankCardIcon;
    }

    /**
     * The sort key is kept as a String, not a number, so any ordering by it compares it as text.
     */
    public String getBankCardSort () {
        return bankCardSort;
    }

    public void setBankCardSort (String bankCardSort) {
        this.bankCardSort = bankCardSort;
    }

    /**
     * Returns the stored int unchanged; it is 0 until set.
     */
    public int getBankCardStatus () {
        return bankCardStatus;
    }

    public void setBankCardStatus (int bankCardStatus) {
        this.bankCardStatus = bankCardStatus;
    }

    public String getNewBankCardLogo () {
        return newBankCardLogo;
    }

    public void setNewBankCardLogo (String newBankCardLogo) {
        this.newBankCardLogo = newBankCardLogo;
    }

    public String getNickName () {
        return nickName;
    }

    public void setNickName (String nickName) {
        this.nickName = nickName;
    }
}
