/*
 * Persists upload and download progress records, each identified by the combination of type,
 * module, local file path and MD5. saveOrUpdate writes synchronously on the calling thread. The
 * find and delete methods without a module argument act on module 0.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.FileUpDownLoadBean;

import org.litepal.LitePal;

public class FileUpDownLoadRepository {

    public static FileUpDownLoadRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FileUpDownLoadRepository INSTANCE = new FileUpDownLoadRepository();
    }

    public void saveOrUpdate(FileUpDownLoadBean fileUpDownLoadBean) {
        ContentValues contentValues =new ContentValues();
        contentValues.put("didLength",fileUpDownLoadBean.getDidLength());
        contentValues.put("fileKey",fileUpDownLoadBean.getFileKey());
        // On a match only didLength and fileKey are written. The bean's other fields are not
        // copied, and the row's existing saveTime is kept.
        int cnt = LitePal.updateAll(FileUpDownLoadBean.class,contentValues, "type=? and locFilePath=? and MD5=? and module=?",
                String.valueOf(fileUpDownLoadBean.getType()),fileUpDownLoadBean.getLocFilePath(),
                fileUpDownLoadBean.getMD5(), String.valueOf(fileUpDownLoadBean.getModule()));
        // The insert path stamps saveTime with the current time and saves the whole bean.
        if(cnt <= 0) {
            fileUpDownLoadBean.setSaveTime(System.currentTimeMillis());
            fileUpDownLoadBean.save();
        }
    }

    public FileUpDownLoadBean findByKey(int type, String locFilePath, String MD5) {
        // Module 0 is the default, so findByKey(1, path, md5) equals findByKeyAndModule(1, 0,
        // path, md5).
        return findByKeyAndModule(type, 0, locFilePath, MD5);
    }

    public FileUpDownLoadBean findByKeyAndModule(int type, int module, String locFilePath, String MD5) {
        return LitePal.where("type=? and module=? and locFilePath=? and MD5=?",
                String.valueOf(type), String.valueOf(module), locFilePath, MD5)
                .findFirst(FileUpDownLoadBean.class);
    }

    public void deleteByKey(int type, String locFilePath, String MD5) {
        deleteByKeyAndModule(type, 0, locFilePath, MD5);
    }

    public void deleteByKeyAndModule(int type, int module, String locFilePath, String MD5) {
        // Removes every matching row synchronously, not just the first.
        LitePal.deleteAll(FileUpDownLoadBean.class, "type=? and module=? and locFilePath=? and MD5=?",
                String.valueOf(type), String.valueOf(module), locFilePath, MD5);
    }
}
