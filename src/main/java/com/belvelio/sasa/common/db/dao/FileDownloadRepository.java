/*
 * Stores the local file path of downloaded URLs, keyed by the MD5 hex of the URL rather than the
 * URL itself. findByUrl looks up by that hash synchronously. saveLocalPath updates the path
 * asynchronously and inserts a new row only when the update changed no rows.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.FileDownloadBean;
import com.belvelio.sasa.common.util.CryptoUtils;

import org.litepal.LitePal;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class FileDownloadRepository {

    private static final FileDownloadRepository INSTANCE = new FileDownloadRepository();

    private FileDownloadRepository() {
    }

    public static FileDownloadRepository getInstance() {
        return INSTANCE;
    }

    public FileDownloadBean findByUrl(String url) {
        String md5 = CryptoUtils.md5Hex(url);
        // Returns null when no row has this hash. The same URL always hashes the same, so the
        // lookup finds what saveLocalPath stored.
        return LitePal.where("fileurlmd5 = ?", md5).findFirst(FileDownloadBean.class);
    }

    public void saveLocalPath(String url, final String localPath) {
        final String md5 = CryptoUtils.md5Hex(url);
        ContentValues values = new ContentValues();
        values.put("filelocalpath", localPath);
        LitePal.updateAllAsync(FileDownloadBean.class, values, "fileurlmd5 = ?", md5)
                .listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int i) {
                        // A positive count means an existing row already got the new path. Only
                        // when nothing matched is a fresh row built and saved.
                        if (i > 0) {
                            return;
                        }

                        FileDownloadBean bean = new FileDownloadBean();
                        bean.setFileUrlMd5(md5);
                        bean.setFileLocalPath(localPath);
                        bean.saveAsync().listen(FileDownloadRepository::onSaved);
                    }
                });
    }

    private static void onSaved(boolean b) {

    }

}
