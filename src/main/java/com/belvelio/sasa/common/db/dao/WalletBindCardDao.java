/*
 * Keeps the local LitePal table of WalletBindCard rows in step with lists from the caller and
 * answers the app's questions about them. Writes go through saveOrUpdate, keyed by the bindCardId
 * each card gets from createBindCardId, and deleteAllExcept builds on it to drop rows whose id is
 * not in the given list. The selected and top flags are changed by two chained async updates,
 * always clearing before setting. Many reads collapse rows by bingId with a TreeSet comparator,
 * keeping the first row met for each bingId and returning them ordered by bingId. Async variants
 * run the blocking work on the io scheduler and hand results to callbacks on the Android main
 * thread.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.manager.CountryManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;

/**
 * 钱包绑定的银行卡数据访问类
 */
public class WalletBindCardDao {

    /**
     * Lazily built singleton: the holder class is initialised by the JVM on the first call, so the
     * instance is created once without explicit locking.
     */
    public static WalletBindCardDao getInstance() {
        return WalletBindCardDao.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final WalletBindCardDao INSTANCE = new WalletBindCardDao();
    }

    /**
     * 异步保存或更新银行卡列表，并删除不在列表中的记录
     */
    public void replaceAll(final List<WalletBindCard> removeList,final SaveCallback callback) {
        // The saves and deletes run on the io scheduler, and the callback fires on the main thread
        // only after the single value has been emitted.
        Observable.create(emitter -> replaceAllSubscribed(removeList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> notifySaved(callback, o));
    }

    private void replaceAllSubscribed(List removeList, ObservableEmitter emitter) throws Exception {
        deleteAllExcept(removeList);
        // Emits one value so the subscriber runs once; notifySaved does not look at the value.
        emitter.onNext(true);
    }

    private static void notifySaved(SaveCallback callback, Object o) throws Exception {
        if (callback != null) {
            // Reports true whenever the emission arrives; the emitted object is not consulted.
            callback.onFinish(true);
        }
    }

    /**
     * 保存或更新列表中的数据，删除所有除了这些数据；列表为空时删除全部
     */
    public void deleteAllExcept(List<WalletBindCard> removeList) {
        // A null or empty list clears the whole table, since there is no id to keep.
        if(removeList==null||removeList.size()==0){
            LitePal.deleteAll(WalletBindCard.class);
        }else {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            int size = removeList.size();
            // 第一个元素是条件语句，其余为占位符参数
            String[] conditions = new String[size + 1];
            // Each card is saved or updated before its id is read, because saveOrUpdate sets the
            // derived bindCardId on the object. Example: three cards with ids a, b, c give the
            // clause "bindCardId not in (?,?,?)" with conditions {clause, a, b, c}.
            for (int i = 0; i < size; i++) {
                saveOrUpdate(removeList.get(i));
                sb.append("?");
                conditions[i + 1] = String.valueOf(removeList.get(i).getBindCardId());
                if (i == (size - 1)) {
                    sb.append(")");
                } else {
                    sb.append(",");
                }
            }
            // Index 0 is filled last because the clause is complete only after the loop has closed
            // the parenthesis.
            conditions[0] = "bindCardId not in " + sb.toString();
            LitePal.deleteAll(WalletBindCard.class, conditions);
        }
    }

    /**
     * 有就更新，没有就保存
     */
    public void saveOrUpdate(WalletBindCard data) {
        // The key is recomputed through createBindCardId and stored back on the object before the
        // lookup, so the count, update and insert all use the same id.
        final String bindCardId = data.createBindCardId();
        data.setBindCardId(bindCardId);
        int count = LitePal.where("bindCardId=?", bindCardId).count(WalletBindCard.class);
        // An existing row has only money, qrCode and updateTime rewritten, so its other columns,
        // such as isSelect and isTop, keep their stored values. A new row is inserted whole.
        if (count > 0) {
            ContentValues values = new ContentValues();
            values.put("money", data.getMoney());
            values.put("qrCode", data.getQrCode());
            values.put("updateTime", data.getUpdateTime());
            LitePal.updateAll(WalletBindCard.class, values, "bindCardId=?", bindCardId);
        } else {
            data.save();
        }
    }

    /**
     * 比如卡的余额更新了等非关键信息更新
     */
    public void updateFieldsAsync(WalletBindCard data) {
        // Uses the same key as saveOrUpdate but does not check whether the row exists. When no row
        // has this bindCardId, the update changes nothing and nothing is inserted. listen(null)
        // starts the update without waiting for the row count.
        final String bindCardId = data.createBindCardId();
        data.setBindCardId(bindCardId);
        ContentValues values = new ContentValues();
        values.put("money", data.getMoney());
        values.put("qrCode", data.getQrCode());
        values.put("updateTime", data.getUpdateTime());
        LitePal.updateAllAsync(WalletBindCard.class, values, "bindCardId=?", bindCardId).listen(null);
    }

    /**
     * 当前绑卡选择某张支付卡（全部置为未选择，指定选中）
     */
    public void selectCard(String bingId, String openPaymentId) {
        // isSelect is scoped per bingId: only rows with this bingId are cleared, and then those
        // that also match openPaymentId are set to 1. Selections under other bingIds are left
        // alone.
        ContentValues values = new ContentValues();
        values.put("isSelect", 0);
        ContentValues selectedValues = new ContentValues();
        selectedValues.put("isSelect", 1);
        // The set is issued only after the clear has finished. If the set were applied first, the
        // clear would wipe the new selection under this bingId.
        LitePal.updateAllAsync(WalletBindCard.class, values, "bingId=?", bingId).listen(rowsAffected ->
                LitePal.updateAllAsync(WalletBindCard.class, selectedValues, "bingId=? and openPaymentId=?", bingId, openPaymentId).listen(null));
    }

    /**
     * 当前选择绑定当前卡的支付卡作为首选（全部置为未置顶，指定置顶）
     */
    public void setTopCard(String bingId) {
        ContentValues values = new ContentValues();
        values.put("isTop", 0);
        ContentValues topValues = new ContentValues();
        topValues.put("isTop", 1);
        // Unlike selectCard, the clear has no condition, so isTop is reset on every row in the
        // table before the rows of this bingId are marked. Once the chain finishes, only those
        // rows hold isTop=1.
        LitePal.updateAllAsync(WalletBindCard.class, values).listen(rowsAffected ->
                LitePal.updateAllAsync(WalletBindCard.class, topValues, "bingId=?", bingId).listen(null));
    }

    /**
     * 根据绑定卡ID找出主要的支付卡（已选择的，没有则按默认币种选取）
     */
    public WalletBindCard findSelectedCard(String bindId) {
        // A row already flagged isSelect=1 is returned as is; otherwise a row is picked from all
        // rows of this bingId.
        WalletBindCard data = LitePal.where("bingId=? and isSelect=?", bindId, "1").findFirst(WalletBindCard.class);
        if (data == null) {
            // Only the card info of the first row (the highest openPaymentId) drives the choice.
            // With one row or no card info, the first row is kept; defaultCurrency 1 also keeps
            // it; any other value takes the second row. Example: rows 7 and 3 with defaultCurrency
            // 2 return row 3.
            List<WalletBindCard> list = LitePal.where("bingId=?", bindId).order("openPaymentId desc").find(WalletBindCard.class);
            data = list.get(0);
            WalletCardInfo cardInfo = data.getCardInfo();
            if (list.size() == 1 || cardInfo == null) {
                data = list.get(0);
            } else if (cardInfo.getDefaultCurrency() == 1) {
                data = list.get(0);
            } else {
                data = list.get(1);
            }
        }

        return data;
    }

    /***
     * 获取去重所有绑定卡列表（按bingId去重）
     */
    public List<WalletBindCard> getDistinctCards() {
        // Rows arrive ordered by mobile, and the TreeSet keeps the first row it meets for each
        // bingId, so the survivor is the one with the lowest mobile. The result is then ordered by
        // bingId. Example: (B, mobile 1), (A, 2), (B, 3) gives [A/2, B/1].
        List<WalletBindCard> list = getAllOrdered();
        Set<WalletBindCard>  mSet = new TreeSet<WalletBindCard>(new Comparator<WalletBindCard>() {
            //指定排序规则
            @Override
            public int compare(WalletBindCard o1, WalletBindCard o2) {
                return o1.getBingId().compareTo(o2.getBingId());
            }
        });
        mSet.addAll(list);
        return new ArrayList<WalletBindCard>(mSet);
    }

    /***
     * 获取本地默认国家绑定卡列表
     * 如删除重复记录
     */
    public List<WalletBindCard> getDistinctCountryCards() {
        // Same bingId collapse as getDistinctCards, applied only to the current country's rows.
        List<WalletBindCard> list = getCountryCards();
        Set<WalletBindCard>  mSet = new TreeSet<WalletBindCard>(new Comparator<WalletBindCard>() {
            //指定排序规则
            @Override
            public int compare(WalletBindCard o1, WalletBindCard o2) {
                return o1.getBingId().compareTo(o2.getBingId());
            }
        });
        mSet.addAll(list);
        return new ArrayList<WalletBindCard>(mSet);
    }

    /***
     * 获取去重的所有绑定卡列表（异步获取）
     */
    public void loadDistinctCards(FindMultiCallback<WalletBindCard> callback) {
        // A null callback skips the query, since nothing would receive the result.
        if (callback == null) return;
        // Emits the TreeSet itself; deliverCards copies it into an ArrayList on the main thread.
        Observable.create(emitter -> emitDistinctCards(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverCards(callback, o));
    }

    private void emitDistinctCards(ObservableEmitter emitter) throws Exception {
        List<WalletBindCard> list = getAllOrdered();
        Set<WalletBindCard>  mSet = new TreeSet<WalletBindCard>(new Comparator<WalletBindCard>() {
            //指定排序规则
            @Override
            public int compare(WalletBindCard o1, WalletBindCard o2) {
                return o1.getBingId().compareTo(o2.getBingId());
            }
        });
        mSet.addAll(list);
        emitter.onNext(mSet);
    }

    private static void deliverCards(FindMultiCallback callback, Object o) throws Exception {
        // The cast matches what emitDistinctCards emits into this pipeline.
        callback.onFinish(new ArrayList<WalletBindCard>(((TreeSet<WalletBindCard>) o)));
    }

    /**
     * 异步获取当前国家的绑定卡列表（每张绑定卡取已选择的支付卡）
     */
    public void loadCountryCards(FindMultiCallback<WalletBindCard> callback) {
        if (callback == null) return;
        final List<WalletBindCard> list = new ArrayList<>();
        // The country query runs on the calling thread before the observable is created; only
        // resolving each bingId's selected card happens on the io scheduler.
        List<WalletBindCard> tmp = getCountryCards();
        Observable.create(emitter -> resolveSelectedCards(tmp, list, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverList(callback, o));
    }

    /**
     * 处理已选择所有卡列表
     */
    private void resolveSelectedCards(List<WalletBindCard> tmp, List<WalletBindCard> list, ObservableEmitter emitter) throws Exception {
        TreeSet<WalletBindCard> mSet = new TreeSet<WalletBindCard>(new Comparator<WalletBindCard>() {
            //指定排序规则
            @Override
            public int compare(WalletBindCard o1, WalletBindCard o2) {
                return o1.getBingId().compareTo(o2.getBingId());
            }
        });
        mSet.addAll(tmp);
        // For each bingId, the collapsed row is kept if it is already selected. Otherwise
        // findSelectedCard is asked, and it searches all rows of that bingId without the country
        // filter.
        for (WalletBindCard item : mSet) {
            if (item.getIsSelect() == 1) {
                list.add(item);
            } else {
                list.add(findSelectedCard(item.getBingId()));
            }
        }

        emitter.onNext(list);
    }

    private static void deliverList(FindMultiCallback callback, Object o) throws Exception {
        callback.onFinish((List<WalletBindCard>) o);
    }

    /**
     * 异步获取所有列表
     */
    public void loadAllAsync(FindMultiCallback<WalletBindCard> callback) {
        // Uses the same mobile-ascending order as getAllOrdered, but delivers through LitePal's
        // own async listener.
        LitePal.order("mobile asc").findAsync(WalletBindCard.class).listen(callback);
    }

    public void loadNone(FindMultiCallback<WalletBindCard> callback) {

    }


    /**
     * 获取所有列表
     */
    public List<WalletBindCard> getAllOrdered() {
        return LitePal.order("mobile asc").find(WalletBindCard.class);
    }

    /**
     * 获取当前国家的绑定卡列表
     */
    public List<WalletBindCard> getCountryCards() {
        // The subquery takes the openPaymentIds of WalletCardInfo rows whose countrycode equals
        // CountryManager's current code. Bind cards whose openPaymentId has no such card info row
        // are excluded.
        return LitePal.where("openPaymentId in (select openPaymentId from WalletCardInfo where countrycode = ?)",
                CountryManager.getInstance().getCountryCode()).order("mobile asc").find(WalletBindCard.class);
    }

    /**
     * 根据支付卡开通ID找出绑定列表
     */
    public void loadByOpenPaymentId(String openPaymentId, FindMultiCallback<WalletBindCard> callback) {
        // Among cards sharing this openPaymentId, top rows come first, then selected ones.
        LitePal.where("openPaymentId=?", openPaymentId).order("isTop desc,isSelect desc").findAsync(WalletBindCard.class).listen(callback);
    }

    /**
     * 获取主要的绑定卡（置顶或已选择优先，没有则按手机号排序取第一条）
     */
    public WalletBindCard getPrimaryCard() {
        // Rows with isTop 1 sort ahead, then rows with isSelect 1. Among ties, the database's row
        // order decides which comes first.
        WalletBindCard data = LitePal.order("isTop desc,isSelect desc").findFirst(WalletBindCard.class);
        if (data == null) {
            data = LitePal.order("mobile asc").findFirst(WalletBindCard.class);
        }
        return data;
    }

    /**
     * 获取置顶绑定卡
     */
    public WalletBindCard getTopCard() {
        // With no row marked top, falls back to the row with the lowest mobile.
        WalletBindCard data = LitePal.where("isTop=?", "1").findFirst(WalletBindCard.class);
        if (data == null) {
            data = LitePal.order("mobile asc").findFirst(WalletBindCard.class);
        }
        return data;
    }

    /**
     * 获取置顶的绑定卡（异步获取）
     */
    public void loadTopCardAsync(FindCallback<WalletBindCard> callback) {
        // Async form of getTopCard. The fallback query starts only inside the first listener, so
        // the two reads run in sequence and callback is called once with whichever result applies.
        LitePal.where("isTop=?", "1").findFirstAsync(WalletBindCard.class).listen(new FindCallback<WalletBindCard>() {
            @Override
            public void onFinish(WalletBindCard topCard) {
                if (topCard == null) {
                    LitePal.order("mobile asc").findFirstAsync(WalletBindCard.class).listen(new FindCallback<WalletBindCard>() {
                        @Override
                        public void onFinish(WalletBindCard data) {
                            callback.onFinish(data);
                        }
                    });
                } else {
                    callback.onFinish(topCard);
                }
            }
        });
    }

    /**
     * 根据支付卡ID获取可绑定的银行卡（去除一个支付卡多个签约的）
     */
    public List<WalletBindCard> getDistinctCardsByOpenPaymentId(String openPaymentId) {
        // Same bingId collapse, limited to one openPaymentId. The query has no order clause, so
        // which duplicate survives follows the database's row order.
        List<WalletBindCard> list = LitePal.where("openPaymentId=?", openPaymentId).find(WalletBindCard.class);
        Set<WalletBindCard>  mSet = new TreeSet<WalletBindCard>(new Comparator<WalletBindCard>() {
            //指定排序规则
            @Override
            public int compare(WalletBindCard o1, WalletBindCard o2) {
                return o1.getBingId().compareTo(o2.getBingId());
            }
        });
        mSet.addAll(list);
        return new ArrayList<WalletBindCard>(mSet);
    }

    /**
     * 根据支付卡ID判断是否存在
     */
    public boolean existsByOpenPaymentId(String openPaymentId) {
        return LitePal.isExist(WalletBindCard.class, "openPaymentId=?", openPaymentId);
    }

    /**
     * 根据支付卡ID获取已绑定银行卡（异步）
     */
    public void loadByOpenPaymentIds(FindMultiCallback<WalletBindCard> callback, String... openPaymentId) {
        // A null or empty array, or an empty first id, loads every row with no filter; ids after
        // the first are not checked here.
        if (openPaymentId == null || openPaymentId.length <= 0 || TextUtils.isEmpty(openPaymentId[0])) {
            LitePal.findAllAsync(WalletBindCard.class).listen(callback);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        int size = openPaymentId.length;
        // 第一个元素是条件语句，其余为占位符参数
        String[] conditions = new String[size + 1];
        // Builds one placeholder per id. Example: ids "4" and "9" give "openPaymentId in (?,?)"
        // with conditions {clause, "4", "9"}.
        for (int i = 0; i < size; i++) {
            sb.append("?");
            conditions[i + 1] = String.valueOf(openPaymentId[i]);
            if (i == (size - 1)) {
                sb.append(")");
            } else {
                sb.append(",");
            }
        }
        conditions[0] = "openPaymentId in " + sb.toString();

        LitePal.where(conditions).findAsync(WalletBindCard.class).listen(callback);
    }

    /**
     * 按国家代码过滤当前国家的绑定卡列表（异步）
     */
    public void loadFilteredByCountry(FindMultiCallback<WalletBindCard> callback, String... countryCode) {

        // Chains two async stages. loadCountryCards delivers each bingId's selected card on the
        // main thread; then deliverFilteredCards filters that list on the io scheduler and
        // delivers again on the main thread.
        loadCountryCards(list -> deliverFilteredCards(countryCode, callback, list));
    }

    private static void deliverFilteredCards(String[] countryCode, FindMultiCallback callback, List list) {
        Observable.create(emitter -> filterByCountry(countryCode, list, emitter) )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverResults(callback, o));
    }

    private static void filterByCountry(String[] countryCode, List list, ObservableEmitter emitter) throws Exception {
        // No codes, or a single empty code, means no filter, and the list is passed through
        // unchanged.
        if (countryCode.length == 0 || (countryCode.length == 1 && TextUtils.isEmpty(countryCode[0]))) {
            emitter.onNext(list);
        } else {
            List<WalletBindCard> tmp = new ArrayList<>();
            List<String> codes = Arrays.asList(countryCode);
            if (list != null) {
                for (Object item : list) {
                    WalletBindCard card = (WalletBindCard) item;
                    // Country codes are compared as strings, so getCountryCode() is joined with ""
                    // to match the caller's values. Cards without card info never pass.
                    if (card.getCardInfo() != null && codes.contains(card.getCardInfo().getCountryCode() + "")) {
                        tmp.add(card);
                    }
                }
            }
            emitter.onNext(tmp);
        }
    }

    private static void deliverResults(FindMultiCallback callback, Object o) throws Exception {
        callback.onFinish((List) o);
    }
}
