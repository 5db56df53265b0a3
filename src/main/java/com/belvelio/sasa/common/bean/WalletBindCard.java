/*
 * Represents one payment card bound to an account (phone or email), stored as a LitePal row with a
 * unique bindCardId and shown as a row in ChooseOneDialog. The card's details live in a separate
 * WalletCardInfo that is not saved with this row. getCardInfo loads it lazily from
 * WalletCardInfoDao by openPaymentId and caches it. The two display strings read that info and
 * fall back to the mobile number alone when none is found. getFormatCard groups a list of bound
 * cards by account on an IO thread and passes the map to a callback on the main thread.
 */
package com.belvelio.sasa.common.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.dialog.ChooseOneDialog;
import com.belvelio.sasa.common.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 支付绑定卡
 */
public class WalletBindCard extends LitePalSupport implements ChooseOneDialog.SelectableItem,Serializable{
    //支付卡id
    private String openPaymentId;
    //绑定账号（手机,邮箱）
    private String bingId;
    //手机号
    private String mobile;
    //绑定卡余额
    private String money;
    //绑定卡二维码
    private String qrCode;

    //唯一绑定卡id
    @Column(unique = true)
    private String bindCardId;

    //支付卡信息
    @Column(ignore = true)
    private WalletCardInfo cardInfo;

    private String updateTime;

    private int isSelect;
    private int isTop;
    /***
     * 是否选中
     */
    @Column(ignore = true)
    private boolean isWrapperSelect;

    public WalletBindCard () {
    }

    @Override
    public String getWrapperFirstStr () {
        // Starts the lazy lookup. When no info is found the result is an empty string; otherwise
        // it is the card name, a space, then the country short name.
        WalletCardInfo cardInfo = getCardInfo();
        StringBuilder stringBuilder = new StringBuilder ();
        if (cardInfo != null) {
            stringBuilder.append (cardInfo.getBankCardName ());
            stringBuilder.append(" ");
            stringBuilder.append(cardInfo.getCountryShortName());
        }
        return stringBuilder.toString ();
    }

    @Override
    public String getWrapperSecondStr () {
        WalletCardInfo cardInfo = getCardInfo();
        if (cardInfo != null) {
            StringBuilder stringBuilder = new StringBuilder ();
            // Builds '+', the country code, a space and the formatted mobile; for example, country
            // code 86 gives "+86 " followed by the number.
            stringBuilder.append ("+").append (cardInfo.getCountryCode ());
            stringBuilder.append (" ").append (StringUtils2.formatMobile (mobile));
            return stringBuilder.toString ();
        }
        // With no card info there is no country prefix, only the formatted mobile.
        return StringUtils2.formatMobile (mobile);
    }

    @Override
    public void setWrapperSelect (boolean select) {
        this.isWrapperSelect = select;
    }

    @Override
    public boolean isWrapperSelect () {
        return isWrapperSelect;
    }

    public String getBindCardId () {
        return bindCardId;
    }

    public void setBindCardId (String bindCardId) {
        this.bindCardId = bindCardId;
    }

    public String getOpenPaymentId () {
        return openPaymentId;
    }

    public void setOpenPaymentId (String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public String getBingId () {
        return bingId;
    }

    public void setBingId (String bingId) {
        this.bingId = bingId;
    }

    public String getMobile () {
        return mobile;
    }

    public void setMobile (String mobile) {
        this.mobile = mobile;
    }

    public String getMoney () {
        return money;
    }

    public void setMoney (String money) {
        this.money = money;
    }

    public String getQrCode () {
        return qrCode;
    }

    public void setQrCode (String qrCode) {
        this.qrCode = qrCode;
    }

    public String getUpdateTime () {
        return updateTime;
    }

    public void setUpdateTime (String updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsSelect () {
        return isSelect;
    }

    public void setIsSelect (int isSelect) {
        this.isSelect = isSelect;
    }


    public int getIsTop () {
        return isTop;
    }

    public void setIsTop (int isTop) {
        this.isTop = isTop;
    }

    public WalletCardInfo getCardInfo () {
        if(cardInfo == null){
            // The DAO is queried only while the cache is null, so a lookup that finds nothing is
            // repeated on every call.
            cardInfo = WalletCardInfoDao.getInstance().getByOpenPaymentId(openPaymentId);
        }
        return cardInfo;
    }

    public void setCardInfo (WalletCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * 生成绑定卡唯一id
     */
    public String createBindCardId () {
        // Joins account and payment id with '*'; for example, account 5551 and payment id P9 give
        // "5551*P9". A null part appears as the text null.
        return this.getBingId () + "*" + this.getOpenPaymentId ();
    }

    @SuppressLint("CheckResult")
    public static void getFormatCard(List<WalletBindCard> objects,final ResultCallback2 callback){
        Observable.<Map<String, ArrayList<WalletBindCard>>>create(emitter -> {
            Map<String, ArrayList<WalletBindCard>> bindCardMap = new HashMap<>();

            for (WalletBindCard bindCard : objects) {
                String bingId = bindCard.getBingId();
                // Called only for its side effect. It fills the cardInfo cache on the IO thread,
                // so when a card is found, later display calls on the main thread need no database
                // lookup.
                bindCard.getCardInfo();
                // Cards with a null or empty account are left out of the map, although their card
                // info has already been loaded above.
                if (TextUtils.isEmpty(bingId)) {//空数据
                    continue;
                }
                // Cards are appended in input order, so each account's list keeps the order of the
                // given list.
                if (bindCardMap.containsKey(bingId)) {
                    bindCardMap.get(bingId).add(bindCard);
                } else {
                    // 4 is only the starting capacity; the list grows when an account has more
                    // cards.
                    ArrayList<WalletBindCard> bindCardList = new ArrayList<>(4);
                    bindCardList.add(bindCard);
                    bindCardMap.put(bingId, bindCardList);
                }

            }
            // The map is emitted once; a list with no usable accounts gives an empty map.
            emitter.onNext(bindCardMap);
        })
                .subscribeOn (io.reactivex.schedulers.Schedulers.io())
                .observeOn (AndroidSchedulers.mainThread())
                .subscribe (map -> {
                    // The callback may be null; the grouping still runs and its result is then
                    // discarded.
                    if (callback != null) {
                        callback.onResult(map);
                    }
                });
    }

    /**
     * Receives the account-to-cards map on the main thread.
     */
    public interface ResultCallback2 {
        void onResult(Map<String, ArrayList<WalletBindCard>> map);
    }

}
