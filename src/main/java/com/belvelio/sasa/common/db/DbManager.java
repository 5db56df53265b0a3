/*
 * Chooses which LitePal database file is active. init sets LitePal up and, when a user is logged
 * in, calls switchDb. switchDb derives a per-user database name from the build's log level and the
 * user id, points LitePal at it, refreshes the keyboard-height cache for that user and tags Bugly
 * crash reports with the user.
 */
package com.belvelio.sasa.common.db;

import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

public class DbManager {

    /**
     * For example, logLevel 2 with uid "42" gives "Test42". Level 3 and any unlisted level both
     * give the "U" prefix.
     */
    public static String buildDbName(String uid){
        int logLevel = AppConfig.logLevel;
        String dbName;

        switch (logLevel){
            case 1: dbName = "Dev"; break;
            case 2: dbName = "Test"; break;
            case 3: dbName = "U"; break;
            case 4: dbName = "Beta"; break;
            default: dbName = "U"; break;
        }

        return dbName + uid;
    }

    /** 初始化默认数据库*/
    public static void init(Context ctx){
        LogUtils.logWithTag("DB", "initDefaultDB");
        LitePal.initialize(ctx);

        if(UserCookies.isLoggedIn()){
            switchDb(UserCookies.getUserInfo().getUserId());
        }
    }

    public static void switchDb(String uid){
        LogUtils.logWithTag("DB", "switchDb=" + buildDbName(uid));
        LitePal.use(LitePalDB.fromDefault(buildDbName(uid)));

        //判断有没有缓存过老版本的键盘高度,如果有,就清空并重新计算缓存
        int keyBoardHeightVersion = KeyboardHeightCache.getInstance().getCacheVersion(uid);
        // Only a cached version from 1 up to 19101600 triggers the clear. A version of 0 is left
        // alone.
        if( (keyBoardHeightVersion > 0) && (keyBoardHeightVersion < 19101601) ){
            KeyboardHeightCache.getInstance().clearCache(1);
        }

        //设置新的键盘高度
        KeyboardHeightCache.getInstance().updateCache(uid);

        // Setting the Bugly user id is guarded because it dereferences getUserInfo. A failure here
        // only loses the crash tag, since the database switch has already happened.
        try {
            CrashReport.setUserId(BaseApplication.getAppContext(), uid + "#" + UserCookies.getUserInfo().getMobileCode() + "#" + UserCookies.getUserInfo().getNickname() + "(" + AppConfig.logLevel + ")");
            // Outside log level 3 this second call replaces the first id with
            // runMode#logLevel#uid.
            if(AppConfig.logLevel != 3){
                CrashReport.setUserId(BaseApplication.getAppContext(), AppConfig.runMode + "#" +AppConfig.logLevel + "#" + uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close2(){
        if(LitePal.getDatabase().isOpen())
            LitePal.getDatabase().close();
    }

    public static long getDbFileSize(Context ctx) {
        String loginUserPhone = UserCookies.getUserInfo().getUserId();
        // The path is the database path for the current user's name plus ".db". File.length
        // returns 0 when the file does not exist.
        String dbPath = ctx.getDatabasePath(buildDbName(loginUserPhone)).getPath() + ".db";
        return new File(dbPath).length();
    }

}
