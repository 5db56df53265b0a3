// Part of the Aria stand-in: the download task table (SQLite, aria_tasks.db).
package com.arialyy.aria.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.arialyy.aria.core.AriaManager;

import java.util.ArrayList;
import java.util.List;

public final class TaskStore extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";
    private static TaskStore instance;

    private TaskStore(Context context) {
        super(context, "aria_tasks.db", null, 1);
    }

    public static synchronized TaskStore get() {
        if (instance == null) {
            instance = new TaskStore(AriaManager.getInstance().getContext());
            // Tasks that were running or queued when the process ended are stopped now.
            ContentValues v = new ContentValues();
            v.put("state", DownloadEntity.STATE_STOP);
            instance.getWritableDatabase().update(TABLE, v, "state IN (?, ?, ?, ?)", new String[]{
                    String.valueOf(DownloadEntity.STATE_WAIT), String.valueOf(DownloadEntity.STATE_RUNNING),
                    String.valueOf(DownloadEntity.STATE_PRE), "6"});
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, real_url TEXT,"
                + " file_path TEXT, state INTEGER, current_progress INTEGER, file_size INTEGER, percent INTEGER,"
                + " str TEXT, headers TEXT, m3u8 INTEGER, complete INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void save(DownloadEntity e) {
        ContentValues v = new ContentValues();
        v.put("url", e.url);
        v.put("real_url", e.realUrl);
        v.put("file_path", e.filePath);
        v.put("state", e.state);
        v.put("current_progress", e.currentProgress);
        v.put("file_size", e.fileSize);
        v.put("percent", e.percent);
        v.put("str", e.str);
        v.put("headers", e.headers);
        v.put("m3u8", e.m3u8 ? 1 : 0);
        v.put("complete", e.complete ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        if (e.id == -1) {
            e.id = db.insert(TABLE, null, v);
        } else {
            db.update(TABLE, v, "id = ?", new String[]{String.valueOf(e.id)});
        }
    }

    synchronized void delete(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    synchronized DownloadEntity byId(long id) {
        List<DownloadEntity> list = query("id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    synchronized List<DownloadEntity> byUrl(String url) {
        return query("url = ?", new String[]{url});
    }

    /** Every task, newest first. */
    public synchronized List<DownloadEntity> all() {
        return query(null, null);
    }

    private List<DownloadEntity> query(String where, String[] args) {
        List<DownloadEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "id DESC")) {
            while (c.moveToNext()) {
                DownloadEntity e = new DownloadEntity();
                e.id = c.getLong(c.getColumnIndexOrThrow("id"));
                e.url = c.getString(c.getColumnIndexOrThrow("url"));
                e.realUrl = c.getString(c.getColumnIndexOrThrow("real_url"));
                e.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                e.state = c.getInt(c.getColumnIndexOrThrow("state"));
                e.currentProgress = c.getLong(c.getColumnIndexOrThrow("current_progress"));
                e.fileSize = c.getLong(c.getColumnIndexOrThrow("file_size"));
                e.percent = c.getInt(c.getColumnIndexOrThrow("percent"));
                e.str = c.getString(c.getColumnIndexOrThrow("str"));
                e.headers = c.getString(c.getColumnIndexOrThrow("headers"));
                e.m3u8 = c.getInt(c.getColumnIndexOrThrow("m3u8")) == 1;
                e.complete = c.getInt(c.getColumnIndexOrThrow("complete")) == 1;
                list.add(e);
            }
        }
        return list;
    }
}
