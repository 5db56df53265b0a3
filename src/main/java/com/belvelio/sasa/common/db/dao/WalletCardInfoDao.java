/*
 * Stores and queries WalletCardInfo rows in the local LitePal database and groups them by bank
 * card name for display. replaceAll swaps the whole table asynchronously, deleting first and
 * saving the new list only after the delete finishes. Reads either return lists directly or run on
 * the io scheduler and post results to callbacks on the Android main thread. Both grouped loaders
 * feed groupByBankCardName, whose map keeps the order in which names first appear in its input.
 */
package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.WalletCardInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;

/**
 * 钱包关联的银行卡数据访问类
 */
public class WalletCardInfoDao {

    /**
     * Lazily built singleton through the holder class, created once on the first call.
     */
    public static WalletCardInfoDao getInstance() {
        return WalletCardInfoDao.SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static final WalletCardInfoDao INSTANCE = new WalletCardInfoDao();
    }


    /**
     * 删除所有银行卡列表并往本地数据库新增
     */
    public void replaceAll(final List<WalletCardInfo> list) {
        // The save is started from the delete's listener, so the newly inserted rows cannot be
        // removed by the clear.
        LitePal.deleteAllAsync(WalletCardInfo.class).listen(rowsAffected -> saveAllInternal(list, rowsAffected));
    }

    private static void saveAllInternal(List list, int rowsAffected) {
        LitePal.saveAllAsync(list).listen(success -> onSaveComplete(success));
    }

    private static void onSaveComplete(boolean success) {

    }

    /**
     * 根据支付卡ID获取支付卡详情
     */
    public WalletCardInfo getByOpenPaymentId(String openPaymentId) {
        return LitePal.where("openPaymentId=?", openPaymentId).findFirst(WalletCardInfo.class);
    }

    /**
     * 根据支付卡ID获取支付卡详情（异步）
     */
    public void loadByOpenPaymentId(String openPaymentId, FindCallback<WalletCardInfo> callback) {
        LitePal.where("openPaymentId=?", openPaymentId).findFirstAsync(WalletCardInfo.class).listen(callback);
    }

    /**
     * 获取所有展示的支付卡
     */
    public List<WalletCardInfo> getDisplayedCards() {
        // Reads only display=1 rows in bankCardSort order. The TreeSet keeps the first row for
        // each country code plus card type key, so the lowest bankCardSort wins, then reorders the
        // result by that key as a string. Example: keys "861" and "862" both stay, and a second
        // "861" row is dropped.
        List<WalletCardInfo> list = LitePal.where("display=?", "1").order("bankCardSort asc").find(WalletCardInfo.class);
        Set<WalletCardInfo> mSet = new TreeSet<WalletCardInfo>(new Comparator<WalletCardInfo>() {
            //指定排序规则
            @Override
            public int compare(WalletCardInfo o1, WalletCardInfo o2) {
                return (String.valueOf(o1.getCountryCode()) + o1.getBankCardType()).compareTo(String.valueOf(o2.getCountryCode()) + o2.getBankCardType());
            }
        });
        mSet.addAll(list);
        return new ArrayList<WalletCardInfo>(mSet);
    }

    /**
     * 获取多支付卡详情
     */
    public List<WalletCardInfo> getCardsByOpenPaymentIds(String... openPaymentId) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        int size = openPaymentId.length;
        // An empty id array returns an empty list without querying, since the clause would
        // otherwise end in an empty "()".
        if (size == 0) {
            return new ArrayList<WalletCardInfo>();
        }
        // 第一个元素是条件语句，其后是display和bankCardStatus的参数，再后为支付卡ID
        String[] conditions = new String[size + 3];
        conditions[1] = "1";
        conditions[2] = "1";
        // Ids start at index 3 because indexes 1 and 2 hold the display and bankCardStatus values.
        // Example: ids "5" and "8" give conditions {clause, "1", "1", "5", "8"}.
        for (int i = 0; i < size; i++) {
            sb.append("?");
            conditions[i + 3] = String.valueOf(openPaymentId[i]);
            if (i == (size - 1)) {
                sb.append(")");
            } else {
                sb.append(",");
            }
        }
        conditions[0] = "display=? and bankCardStatus=? and openPaymentId in " + sb.toString();

        return LitePal.where(conditions).find(WalletCardInfo.class);
    }

    /**
     * 根据支付卡ID获取分组处理之后的支付卡集合
     */
    public void loadGroupedCards(FindCallback<Map<String, List<WalletCardInfo>>> callback, String... openPaymentId) {
        // The query and grouping run on the io scheduler; the callback receives the map on the
        // main thread.
        Observable.create(emitter -> emitGroupedCards(openPaymentId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverGroupedCards(callback, o));
    }

    private void emitGroupedCards(String[] openPaymentId, ObservableEmitter emitter) throws Exception {
        emitter.onNext(groupByBankCardName(getCardsByOpenPaymentIds(openPaymentId)));
    }

    private static void deliverGroupedCards(FindCallback callback, Object o) throws Exception {
        callback.onFinish((Map<String, List<WalletCardInfo>>) o);
    }

    /**
     * 获取分组处理的可展示的支付卡
     */
    public void loadGroupedDisplayCards(FindCallback<Map<String, List<WalletCardInfo>>> callback) {
        Observable.create(emitter -> emitGroupedDisplayCards(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverGroups(callback, o));
    }

    private void emitGroupedDisplayCards(ObservableEmitter emitter) throws Exception {
        List<WalletCardInfo> list = getDisplayedCards();
        // Re-sorting replaces the country and type order left by getDisplayedCards, so groups
        // appear in the order of their first card by sort value.
        Collections.sort(list, (o1, o2) -> compareBySortThenId(o1, o2));
        emitter.onNext(groupByBankCardName(list));
    }

    private static int compareBySortThenId(WalletCardInfo o1, WalletCardInfo o2) {
        // Ties in bankCardSort are broken by openPaymentId, and both are compared as integers by
        // subtraction. Example: equal sorts with ids 10 and 3 give 7, so id 3 comes first.
        int value = Integer.valueOf(o1.getBankCardSort()) - Integer.valueOf(o2.getBankCardSort());
        return (value == 0) ? Integer.valueOf(o1.getOpenPaymentId()) - Integer.valueOf(o2.getOpenPaymentId()) : value;
    }

    private static void deliverGroups(FindCallback callback, Object o) throws Exception {
        callback.onFinish((Map<String, List<WalletCardInfo>>) o);
    }

    /**
     * 结合相同银行卡名称的卡对象
     */
    private Map<String, List<WalletCardInfo>> groupByBankCardName(List<WalletCardInfo> list) {
        // LinkedHashMap keeps groups in the order their first card appears in the list, and cards
        // inside a group keep their input order.
        Map<String, List<WalletCardInfo>> map = new LinkedHashMap<>();
        for (WalletCardInfo item : list) {
            String key = item.getBankCardName();
            if (map.containsKey(key)) {
                map.get(key).add(item);
            } else {
                List<WalletCardInfo> tmp = new ArrayList<>();
                tmp.add(item);
                map.put(key, tmp);
            }
        }
        return map;
    }
}
