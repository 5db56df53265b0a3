/*
 * Stores the phone's address-book contacts in the SQLite table named after MobileContact, and
 * tracks whether each one has been uploaded and registered. saveContacts syncs the table with a
 * fresh contact list in one transaction: it upserts every entry, flags rows whose phone is gone,
 * then deletes the flagged rows. getPendingUploads hands out rows whose statue is 0.
 * updateRegisterStatus later sets statue 1 on uploaded phones and copies registered-user details
 * onto rows with matching phones. The query and status methods run on the RxJava io scheduler and
 * report through a LitePal callback on the Android main thread; saveContacts runs on the calling
 * thread.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.bean.UploadMobileBean;
import com.belvelio.sasa.common.bean.WhoRegisterBean;
import com.belvelio.sasa.common.db.CursorMapper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class MobileContactDao {

    /**
     * Used only by saveContacts, so two overlapping saves on the shared instance run their
     * transactions one after the other instead of interleaving their upsert, flag and delete
     * steps.
     */
    private Object lock = new Object();

    /**
     * Returns the single instance that Holder creates when the JVM loads it, which happens on the
     * first call here.
     */
    public static MobileContactDao getInstance() {
        return MobileContactDao.Holder.INSTANCE;
    }

    private static class Holder {

        private static final MobileContactDao INSTANCE = new MobileContactDao();

    }

    /**
     * 统计指定用户未删除的通讯录联系人数量
     */
    public void countContacts(String userId, final UpdateOrDeleteCallback callback) {
        // Emits one count on the io thread; the callback receives it on the main thread and is
        // skipped when null.
        Observable.create((ObservableEmitter<Integer> e) -> {
            int contactCount = 0;
            SQLiteDatabase database = LitePal.getDatabase();
            // Counts only rows with del 0 and the given userId. The two selected columns are never
            // read; the loop just steps through the rows, so no match gives 0.
            Cursor userRecords = database.query(MobileContact.class.getSimpleName(), new String[]{"mobilecontactphone", "mobilecontactname"}, "del=0 and userId=?",
                    new String[]{userId}, null, null, null);
            while (userRecords.moveToNext()) {
                ++contactCount;
            }
            userRecords.close();
            e.onNext(contactCount);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            if (callback != null) {
                callback.onFinish(value);
            }
        });
    }

    /**
     * Collects name-and-phone pairs from rows whose statue is 0, for one upload batch of at most
     * AppConfig.pageSize entries.
     */
    public void getPendingUploads(final FindMultiCallback<UploadMobileBean> callback) {
        Observable.create((ObservableEmitter<List<UploadMobileBean>> e) -> {
            SQLiteDatabase database = LitePal.getDatabase();
            // The limit "0," + pageSize means offset 0 and at most pageSize rows; if pageSize were
            // 100 it reads "0,100". The size check in the loop applies the same cap.
            Cursor userRecords = database.query(MobileContact.class.getSimpleName(), new String[]{"mobilecontactphone", "mobilecontactname"}, "statue=0", null, null, null, null,
                    "0," + AppConfig.pageSize);
            List<UploadMobileBean> contactsList = new ArrayList<>();
            while (userRecords.moveToNext()) {
                if (contactsList.size() < AppConfig.pageSize) {
                    contactsList.add(new UploadMobileBean(userRecords.getString(userRecords.getColumnIndex("mobilecontactname")),
                            userRecords.getString(userRecords.getColumnIndex("mobilecontactphone"))));
                }
            }
            userRecords.close();
            e.onNext(contactsList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            if (callback != null) {
                callback.onFinish(value);
            }
        });
    }

    /**
     * Loads every row whose del is not 1 and rebuilds a MobileContact from each column, including
     * the del and statue flags; an empty table yields an empty list.
     */
    public void getAllContacts(FindMultiCallback<MobileContact> callback) {
        Observable.create((ObservableEmitter<List<MobileContact>> e) -> {
            String[] columns = new String[]{"userid", "userimage", "usernickname", "mobilecontactid", "mobilecontactname", "mobilecontactphone", "del", "statue"};
            SQLiteDatabase database = LitePal.getDatabase();
            Cursor userRecords = database.query(MobileContact.class.getSimpleName(), columns, "del!=1", null, null, null, null);
            List<MobileContact> contactsList = new ArrayList<>();
            while (userRecords.moveToNext()) {
                MobileContact contact = new MobileContact();
                contact.setMobileContactId(userRecords.getInt(userRecords.getColumnIndex("mobilecontactid")));
                contact.setMobileContactName(userRecords.getString(userRecords.getColumnIndex("mobilecontactname")));
                contact.setMobileContactPhone(userRecords.getString(userRecords.getColumnIndex("mobilecontactphone")));
                contact.setUserId(userRecords.getString(userRecords.getColumnIndex("userid")));
                contact.setUserImage(userRecords.getString(userRecords.getColumnIndex("userimage")));
                contact.setUserNickname(userRecords.getString(userRecords.getColumnIndex("usernickname")));
                contact.setDel(userRecords.getInt(userRecords.getColumnIndex("del")));
                contact.setStatue(userRecords.getInt(userRecords.getColumnIndex("statue")));
                contactsList.add(contact);
            }
            userRecords.close();
            e.onNext(contactsList);
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(value -> {
                if (callback != null) {
                    callback.onFinish(value);
                }
            });
    }

    /**
     * Exceptions from upsertContact are caught per contact and do not stop the loop. An exception
     * from the flag or purge step skips setTransactionSuccessful, so endTransaction rolls back the
     * whole save and success stays false. The callback runs in finally in both cases.
     */
    public void saveContacts(List<MobileContact> contactList, SaveCallback callback) {
        synchronized(lock) {
            SQLiteDatabase database = LitePal.getDatabase();
            database.beginTransaction();
            StringBuilder builder = new StringBuilder();
            boolean success = false;

            try {
                for (MobileContact mobileContact : contactList) {
                    upsertContact(database, mobileContact);
                    if (builder.length() > 0) {
                        builder.append(",");
                    }

                    // Builds a SQL list of quoted phone literals with single quotes doubled, e.g.
                    // phones 111 and O'1 give '111','O''1'; String.valueOf turns a null phone into
                    // the text null.
                    builder.append("'" + String.valueOf(mobileContact.getMobileContactPhone()).replace("'", "''") + "'");
                }

                // Runs after every upsert so the list covers all incoming phones. Purging comes
                // next so the rows flagged here are removed in the same transaction.
                markDeletedExcept(database, builder);
                purgeDeleted(database);

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                LogUtils.logWithTag("DB", "saveMobileContact__事务失败" + e.getMessage());
            } finally {
                database.endTransaction();
                LogUtils.logWithTag("DB", "saveMobileContact__事务成功");
                callback.onFinish(success);
            }

        }
    }

    /**
     * Inserts the contact with conflict algorithm 4, CONFLICT_IGNORE. A result of 0 or less means
     * no row went in; then every row with the same phone but a different name takes the new name,
     * and its statue and del go back to 0. Example: stored 111 named Ann, incoming 111 named Bo:
     * if the insert is ignored, the row becomes Bo with statue 0, so getPendingUploads returns it
     * again. If the name is unchanged, the name!= condition matches nothing and the flags stay as
     * they were.
     */
    private void upsertContact(SQLiteDatabase database, MobileContact contact) {
        try {
            ContentValues values = CursorMapper.toContentValues(contact);

            long result = database.insertWithOnConflict(MobileContact.class.getSimpleName(), (String)null, values, 4);
            if (result <= 0L) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("statue", 0);
                updateValues.put("del", 0);
                updateValues.put("mobileContactName", contact.getMobileContactName());
                String where = "mobileContactPhone=? and mobileContactName!=?";
                database.updateWithOnConflict(MobileContact.class.getSimpleName(), updateValues, where, new String[]{contact.getMobileContactPhone(), contact.getMobileContactName()}, 4);
            }
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("DB", "保存手机通讯录失败" + e.getMessage());
        }

    }

    /**
     * Sets del 1 on every live row whose phone is not in builder. With phones 111 and 222 the
     * where reads del=0 and mobileContactPhone not in ( '111','222' ). An empty builder, as from
     * an empty contact list, leaves just del=0, so every live row is flagged and then purged.
     */
    private void markDeletedExcept(SQLiteDatabase database, StringBuilder builder) {
        StringBuilder sqlBuilder = new StringBuilder();
        if (StringUtils2.isNotEmpty(builder.toString())) {
            sqlBuilder.append("del=0 and mobileContactPhone not in ( ");
            sqlBuilder.append(builder.toString());
            sqlBuilder.append(" ) ");
        } else {
            sqlBuilder.append("del=0 ");
        }

        LogUtils.logFormattedWithTag("DB", "delMobileContact__where=====" + sqlBuilder.toString());
        ContentValues deletedStatus = new ContentValues();
        deletedStatus.put("del", 1);
        database.updateWithOnConflict(MobileContact.class.getSimpleName(), deletedStatus, sqlBuilder.toString(), (String[])null, 4);
    }

    /**
     * Physically deletes every row flagged del 1, including rows flagged before this save.
     */
    private void purgeDeleted(final SQLiteDatabase database) {
        database.delete(MobileContact.class.getSimpleName(), "del=1", (String[])null);
    }


    /**
     * Runs one transaction on the io thread. First it sets statue 1 on every phone in successful,
     * so getPendingUploads stops returning those rows. Then it copies each registered friend's
     * userId, nickname and image onto rows with that phone. An exception in the first step is only
     * printed; the second step still runs and commits. An exception escaping the second block
     * skips setTransactionSuccessful, so both steps roll back.
     */
    public void updateRegisterStatus(List<UploadMobileBean> successful, List<WhoRegisterBean.RegisterFriend> registerList, final UpdateOrDeleteCallback callback) {
        Observable.create((ObservableEmitter<Integer> e) -> {
            SQLiteDatabase database = LitePal.getDatabase();
            database.beginTransaction();
            if (successful != null && successful.size() > 0) {
                try {
                    StringBuilder mobiles = new StringBuilder();
                    for (UploadMobileBean mobile : successful) {
                        if (mobiles.length() > 0) {
                            mobiles.append(",");
                        }
                        // Same quoting as in saveContacts: each phone is wrapped in single quotes
                        // with inner quotes doubled.
                        mobiles.append("'" + String.valueOf(mobile.getMobile()).replace("'", "''") + "'");
                    }
                    ContentValues values = new ContentValues();
                    values.put("statue", 1);
                    database.update(MobileContact.class.getSimpleName(), values, "mobileContactPhone in ( " + mobiles + " ) ", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (registerList != null && registerList.size() > 0) {
                    for (WhoRegisterBean.RegisterFriend friend : registerList) {
                        updateRegisterFriend(database, friend);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                LogUtils.logWithTag("DB", "updateRegisterMobileContactList__事务失败" + ex.getMessage());
            } finally {
                database.endTransaction();
                LogUtils.logWithTag("DB", "updateRegisterMobileContactList__事务成功");
            }
            // Emits the size of registerList, not the number of rows changed; 0 when the list is
            // null.
            e.onNext(registerList != null ? registerList.size() : 0);
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(value -> {
            if (callback != null) {
                callback.onFinish(value);
            }
        });
    }

    /**
     * Updates, with CONFLICT_IGNORE, every row whose phone equals the friend's mobile. Returns the
     * number of rows changed, 0 when none match, or -1 after logging an exception.
     */
    private long updateRegisterFriend(final SQLiteDatabase database, WhoRegisterBean.RegisterFriend registerList) {
        int result = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("userId", registerList.getUserId());
            values.put("userNickname", registerList.getNickName());
            values.put("userImage", registerList.getImage());
            result = database.updateWithOnConflict(MobileContact.class.getSimpleName(), values, "mobilecontactphone=?", new String[]{registerList.getMobile()}, 4);
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("DB", "updateRegisterMobileContact 失败" + e.getMessage());
            return -1L;
        }

        return (long)result;
    }

    /**
     * Deletes all rows for userId in the background, whatever their del or statue, and passes the
     * deleted count to the callback.
     */
    public void deleteContactsByUser(String userId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(MobileContact.class, "userId=?", userId).listen(callback);
    }

}
