/*
 * Holds the single Drive client and turns the current user's database into Drive backups and back.
 * backup copies the main database file, plus any WAL, SHM and journal side files, next to the key
 * file and zips them under a timestamped name. It then uploads the zip on a new thread and deletes
 * the local zip. restore downloads an archive, closes the database, extracts it and copies the
 * files back into the database path, then reopens through switchDb. initClient must run before
 * getClient, backup or restore, since the client is null until then.
 */
package com.belvelio.sasa.main.business.google;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ZipUtil;
import com.belvelio.sasa.main.business.google.client.DriveClient;
import com.belvelio.sasa.main.business.google.client.model.DriveFile;
import com.belvelio.sasa.main.business.google.client.callback.TransferListener;
import com.belvelio.sasa.main.business.google.client.util.FileCopier;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveManager {

    /**
     * Set only by initClient; backup and restore both go through it.
     */
    private DriveClient client;

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, with
     * initialization guarded by class loading.
     */
    private static class InstanceHolder {
        private static final GoogleDriveManager INSTANCE = new GoogleDriveManager();
    }

    public static GoogleDriveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initClient(GoogleAccountCredential credential) {
        client = new DriveClient(credential);
    }

    public DriveClient getClient() {
        return client;
    }

    /**
     * Returns the zip, or null when the main database copy or the compression fails.
     */
    private File createBackupArchive() {
        //back up db file
        String dbName = DbManager.buildDbName(UserCookies.getUserInfo().getUserId());
        File dbFile = BaseApplication.getInstance().getDatabasePath(dbName + ".db");
        File tempFile = new File(FileUtils2.getEncryptDir(), dbName + ".db.encrypt");
        // The main database copy is required; if FileCopier returns null, no archive is made.
        File backupDbFile = FileCopier.copyFileTo(dbFile.getAbsolutePath(), tempFile.getAbsolutePath());
        if (backupDbFile != null) {
            List<File> fileList = new ArrayList<>();
            fileList.add(tempFile);

            // Side files are optional; any exception while copying them is dropped so the archive
            // can still be made with the main database alone.
            try {
                File dbWalFile = BaseApplication.getInstance().getDatabasePath(dbName + ".db-wal");
                File copyDbTempFile = new File(FileUtils2.getEncryptDir(), dbName + ".db-wal.encrypt");
                if (dbWalFile.exists()) {
                    File destFile = FileCopier.copyFileTo(dbWalFile.getAbsolutePath(), copyDbTempFile.getAbsolutePath());
                    if (destFile != null) {
                        fileList.add(copyDbTempFile);
                    }
                }
                File dbShmFile = BaseApplication.getInstance().getDatabasePath(dbName + ".db-shm");
                File copyDbShmFile = new File(FileUtils2.getEncryptDir(), dbName + ".db-shm.encrypt");
                if (dbShmFile.exists()) {
                    File destShmFile = FileCopier.copyFileTo(dbShmFile.getAbsolutePath(), copyDbShmFile.getAbsolutePath());
                    if (destShmFile != null) {
                        fileList.add(copyDbShmFile);
                    }
                }

                File dbJournalFile = BaseApplication.getInstance().getDatabasePath(dbName + ".db-journal");
                File copyDbJournalFile = new File(FileUtils2.getEncryptDir(), dbName + ".db-journal.encrypt");
                if (dbJournalFile.exists()) {
                    File destJournalFile = FileCopier.copyFileTo(dbJournalFile.getAbsolutePath(), copyDbJournalFile.getAbsolutePath());
                    if (destJournalFile != null) {
                        fileList.add(copyDbJournalFile);
                    }
                }
            } catch (Exception e) {

            }

            // The key file goes into every archive and is excluded from the deletion loop below.
            fileList.add(FileUtils2.getKeyFile());

            //compress zip file
            String fileName = "backup" + TimeUtil.formatWithPattern(TimeUtil.serverSecondsString(), "yyyyMMddHHmm");
            File zipFile = new File(FileUtils2.getBackupDir(), fileName + ".zip");
            try {
                // When compression fails, the copies stay in the encrypt dir and null is returned.
                boolean result = ZipUtil.compress(fileList, zipFile);
                if (result) {
                    // The database copies are deleted here; the key file is left in place.
                    for (File copy : fileList) {
                        if (!copy.equals(FileUtils2.getKeyFile())) {
                            copy.delete();
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return zipFile;
        } else {
            return null;
        }
    }

    public void backup(TransferListener transferListener) {
        // Archiving and upload run on a new thread, so the failure callbacks raised directly in
        // this method run on that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = createBackupArchive();
                    if (file == null) {
                        if (transferListener != null) {
                            transferListener.onFailure("Backup failed");
                        }
                        return;
                    }

                    // The local zip is deleted whichever way the upload ends, so no archive is
                    // kept on the device.
                    GoogleDriveManager.getInstance().getClient().upload(file, "", new TransferListener() {
                        @Override
                        public void onComplete() {
                            file.delete();
                            if (transferListener != null) {
                                transferListener.onComplete();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            file.delete();
                            if (transferListener != null) {
                                transferListener.onFailure(error);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches anything thrown while archiving or starting the upload, such as a
                    // client that was never initialized.
                    if(transferListener != null) {
                        transferListener.onFailure("Backup failed");
                    }
                }
            }
        }).start();
    }

    public void restore(DriveFile driveFile, TransferListener transferListener) {
        // Saved locally as "restore" plus the Drive file name in the backup dir.
        final File restoreFile = new File(FileUtils2.getBackupDir(), "restore" + driveFile.getName());
        client.download(driveFile.getId(), restoreFile, new TransferListener() {
            @Override
            public void onComplete() {
                boolean successful = false;
                // A missing or zero-length download counts as failure and reports an empty
                // message.
                if (restoreFile != null && restoreFile.length() > 0) {//download successful.
                    try {
                        successful = restoreDatabase(restoreFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (successful) {//restore successful.
                        if (transferListener != null) {
                            transferListener.onComplete();
                        }
                    } else {//restore failed.
                        if (transferListener != null) {
                            transferListener.onFailure("");
                        }
                    }
                } else if (transferListener != null) {
                    transferListener.onFailure("");
                }
            }

            @Override
            public void onFailure(String error) {
                if (transferListener != null) {
                    transferListener.onFailure(error);
                }
            }
        });
    }

    //restore
    private boolean restoreDatabase(File restoreFile) throws Exception {
        // Closed before its files are overwritten; each normal return below reopens it through
        // switchDb.
        DbManager.close2();
        List<File> restoreFileList = ZipUtil.extract(restoreFile, FileUtils2.getRestoreDir());
        File encryptDbFile = null;
        File encryptDbWalFile = null;
        File encryptDbShmFile = null;
        File encryptJournalDbFile = null;
        // Archive entries are matched by exact name against the current user's database name, so
        // an archive made for another user id matches nothing and restore returns false.
        for (int i = 0; i < restoreFileList.size(); i++) {
            String dbName = DbManager.buildDbName(UserCookies.getUserInfo().getUserId());
            if ((dbName + ".db.encrypt").equals(restoreFileList.get(i).getName())) {
                encryptDbFile = restoreFileList.get(i);
            }

            if ((dbName + ".db-wal.encrypt").equals(restoreFileList.get(i).getName())) {
                encryptDbWalFile = restoreFileList.get(i);
            }

            if ((dbName + ".db-shm.encrypt").equals(restoreFileList.get(i).getName())) {
                encryptDbShmFile = restoreFileList.get(i);
            }

            if ((dbName + ".db-journal.encrypt").equals(restoreFileList.get(i).getName())) {
                encryptJournalDbFile = restoreFileList.get(i);
            }
        }

        //restore db files
        String dbName = DbManager.buildDbName(UserCookies.getUserInfo().getUserId()) + ".db";
        File dbFile = BaseApplication.getInstance().getDatabasePath(dbName);
        // The main database file is required; without it nothing is copied and the result is
        // false.
        if (encryptDbFile != null && encryptDbFile.length() > 0) {
            File destFile = FileCopier.copyFileInto(encryptDbFile.getAbsolutePath(), dbFile.getAbsolutePath());

            // Each side file is optional. When the archive lacked one, its variable is null, the
            // copy throws, and the catch lets the restore continue.
            try {
                String dbNameWal = DbManager.buildDbName(UserCookies.getUserInfo().getUserId()) + ".db-wal";
                File decryptDbFile = BaseApplication.getInstance().getDatabasePath(dbNameWal);
                FileCopier.copyFileInto(encryptDbWalFile.getAbsolutePath(), decryptDbFile.getAbsolutePath());
                encryptDbWalFile.delete();
            } catch (Exception e) {

            }

            try {
                String dbNameShm = DbManager.buildDbName(UserCookies.getUserInfo().getUserId()) + ".db-shm";
                File decryptDbShmFile = BaseApplication.getInstance().getDatabasePath(dbNameShm);
                FileCopier.copyFileInto(encryptDbShmFile.getAbsolutePath(), decryptDbShmFile.getAbsolutePath());
                encryptDbShmFile.delete();
            } catch (Exception e) {

            }

            try {
                String dbNameJournal = DbManager.buildDbName(UserCookies.getUserInfo().getUserId()) + ".db-journal";
                File decryptDbJournalFile = BaseApplication.getInstance().getDatabasePath(dbNameJournal);
                FileCopier.copyFileInto(encryptJournalDbFile.getAbsolutePath(), decryptDbJournalFile.getAbsolutePath());
                encryptJournalDbFile.delete();
            } catch (Exception e) {

            }

            // Success depends only on the main file copy being non-empty; side-file outcomes do
            // not change the return value.
            if (destFile != null && destFile.length() > 0) {
                restoreFile.delete();
                encryptDbFile.delete();
                DbManager.switchDb(UserCookies.getUserInfo().getUserId());
                return true;
            } else {
                // The database is reopened on failure too, so the app keeps a database to work
                // with whichever way the restore ends.
                DbManager.switchDb(UserCookies.getUserInfo().getUserId());
                return false;
            }
        } else {
            DbManager.switchDb(UserCookies.getUserInfo().getUserId());
            return false;
        }
    }
}
