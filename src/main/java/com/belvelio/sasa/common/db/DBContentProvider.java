/*
 * Exposes five LitePal tables through a ContentProvider so other components can query and change
 * them by URI. A static UriMatcher maps each path under AUTHORITY, the lowercased simple name of a
 * bean class, to a code. getTableName turns that code back into the class's simple name as the
 * table name, and insert, delete, update and query run directly on LitePal's current database, the
 * one DbManager.switchDb selects. A URI with no match raises IllegalArgumentException, and writes
 * notify observers of the same URI through the context saved in onCreate.
 */
package com.belvelio.sasa.common.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.AvInviteMsg;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;

import org.litepal.LitePal;

public class DBContentProvider extends ContentProvider {

    /**
     * These codes only tell matches apart. They are what UriMatcher.match returns and must stay
     * unique and different from NO_MATCH.
     */
    public static final int FRIEND_URI_CODE = 0;
    public static final int MESSAGE_URI_CODE = 1;
    public static final int AV_CALL_HIS_URI_CODE = 101;
    public static final int AV_MEMBER_URI_CODE = 102;
    public static final int AV_INVITE_MSG_URI_CODE = 103;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private Context context;

    /**
     * Resolver calls reach this provider only if this string equals the authority the provider is
     * declared with.
     */
    public static final String AUTHORITY = AppConfig.appPackage + ".DBContentProvider";

    static {
        uriMatcher.addURI(AUTHORITY, Friend.class.getSimpleName().toLowerCase(), FRIEND_URI_CODE);
        uriMatcher.addURI(AUTHORITY, MyMessage.class.getSimpleName().toLowerCase(), MESSAGE_URI_CODE);

        uriMatcher.addURI(AUTHORITY, AvCallHis.class.getSimpleName().toLowerCase(), AV_CALL_HIS_URI_CODE);
        uriMatcher.addURI(AUTHORITY, AvMemberBean.class.getSimpleName().toLowerCase(), AV_MEMBER_URI_CODE);
        uriMatcher.addURI(AUTHORITY, AvInviteMsg.class.getSimpleName().toLowerCase(), AV_INVITE_MSG_URI_CODE);
    }

    /**
     * Returns null for an unmatched URI, which every caller turns into IllegalArgumentException.
     * Table names keep the class's case, such as "Friend", while the URI path is lowercase.
     */
    private String getTableName(Uri uri){
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case FRIEND_URI_CODE:
                tableName = Friend.class.getSimpleName();
                break;
            case MESSAGE_URI_CODE:
                tableName = MyMessage.class.getSimpleName();
                break;
            case AV_CALL_HIS_URI_CODE:
                tableName = AvCallHis.class.getSimpleName();
                break;
            case AV_MEMBER_URI_CODE:
                tableName = AvMemberBean.class.getSimpleName();
                break;
            case AV_INVITE_MSG_URI_CODE:
                tableName = AvInviteMsg.class.getSimpleName();
                break;
            default:
                break;
        }

        return tableName;
    }

    @Override
    public boolean onCreate() {
        // Every write method uses this saved context for notifyChange.
        context = getContext();
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if(tableName != null){
            // The row id that insert returns is discarded and the incoming URI is returned, so
            // callers cannot learn the new row's id from the result.
            LitePal.getDatabase().insert(tableName,null,values);
            context.getContentResolver().notifyChange(uri,null);
            return uri;
        }
        else{
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteRows = 0;
        String tableName = getTableName(uri);
        if(tableName != null){
            // A null selection deletes every row of the table. Observers are notified only when at
            // least one row went.
            deleteRows = LitePal.getDatabase().delete(tableName,selection,selectionArgs);
            if (deleteRows > 0) {
                // 如果删除的记录条数大于 0 说明删除生效，我们就通过方法获取当前操作的工具类对象，调用notify
                // 方法将变化通知出去
                context.getContentResolver().notifyChange(uri,null);
            }
        }
        else{
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }

        return deleteRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateRows = 0;
        String tableName = getTableName(uri);
        if(tableName != null){
            updateRows = LitePal.getDatabase().update(tableName,values,selection,selectionArgs);
            if (updateRows > 0) {
                // 如果更新的记录条数大于 0 说明更新生效，我们就通过方法获取当前操作的工具类对象，调用notify
                // 方法将变化通知出去
                context.getContentResolver().notifyChange(uri,null);
            }
        }
        else{
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }

        return updateRows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if(tableName != null){
            // No groupBy, having or limit is applied, and the caller owns the returned cursor and
            // must close it.
            return LitePal.getDatabase().query(tableName,projection,selection,selectionArgs,null,null, sortOrder,null);
        }else{
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

}
