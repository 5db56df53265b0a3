/*
 * Backs up the local data to Google Drive and restores the newest backup from there. onCreate
 * shows the local backup size and starts Google sign-in with the drive.file scope; the result
 * comes back through onActivityResult under request code 1. A successful sign-in builds a
 * credential, gives it to the shared GoogleDriveManager and checks the login before listing the
 * backups. The backup button is enabled after sign-in, and restore only once a backup archive is
 * found. Both ask for confirmation, and restore uses the archive stored in selectedBackup.
 */
package com.belvelio.sasa.main.business.google;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.google.comparator.DriveFileComparator;
import com.belvelio.sasa.main.business.google.client.model.DriveFile;
import com.belvelio.sasa.main.business.google.client.callback.TransferListener;
import com.belvelio.sasa.main.business.google.client.callback.UploadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleDriveHomeActivity extends BaseActivity {

    /**
     * Visible while no account is signed in; hidden once sign-in succeeds.
     */
    private View emptyView;

    private TextView backupTimeView;
    private TextView backupSizeView;
    private TextView backupConfirmView;

    private TextView restoreTimeView;
    private TextView restoreSizeView;
    private TextView restoreConfirmView;

    /**
     * Local backup size, computed once in onCreate.
     */
    private String sizeText;
    /**
     * Newest archive found by queryBackups; null until one is found, and restore does nothing
     * while it is null.
     */
    private DriveFile selectedBackup;

    /**
     * Null until sign-in succeeds; each action checks it before touching Drive.
     */
    private GoogleDriveManager driveManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive_home);
        initViews();

        sizeText = FileUtils2.getBackupSize(context);
        backupSizeView.setText(sizeText);

        startSignIn();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.google_drive_txt_title));
        emptyView = findViewById(R.id.emptyLL);
        emptyView.setVisibility(View.VISIBLE);

        backupTimeView = (TextView) findViewById(R.id.backupTimeTv);
        backupSizeView = (TextView) findViewById(R.id.backupSizeTv);
        backupConfirmView = (TextView) findViewById(R.id.backupConfirmTv);
        restoreTimeView = (TextView) findViewById(R.id.restoreTimeTv);
        restoreSizeView = (TextView) findViewById(R.id.restoreSizeTv);
        restoreConfirmView = (TextView) findViewById(R.id.restoreConfirmTv);

        // Both actions start disabled: backup is enabled in onSignedIn, and restore in
        // queryBackups when an archive exists.
        backupConfirmView.setEnabled(false);
        backupConfirmView.setClickable(false);
        restoreConfirmView.setEnabled(false);
        restoreConfirmView.setClickable(false);

        restoreConfirmView.setOnClickListener(v -> onRestoreClick(v));
        backupConfirmView.setOnClickListener(v -> onBackupClick(v));
    }

    private void onRestoreClick(View v) {
        DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.google_drive_toast_restore_tips), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // Both must be set, because the dialog can be confirmed before any archive has
                // been found.
                if(driveManager != null && selectedBackup != null) {
                    startRestore(selectedBackup);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onBackupClick(View v) {
        DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.google_drive_toast_backup_tips), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                if(driveManager != null) {
                    startBackup();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //-----------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches startSignIn. A cancelled sign-in or missing data does nothing, so the
        // empty view stays and no failure dialog is shown.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startSignIn() {
        emptyView.setVisibility(View.VISIBLE);

        // drive.file limits Drive access to files this app created or opened, which is why listing
        // only finds archives uploaded from here.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), 1);
    }

    private void handleSignInResult(Intent data) {
        // Success and failure of the sign-in task both finish asynchronously through the listeners
        // below.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(account -> onSignedIn(account))
                .addOnFailureListener(e -> onSignInFailed(e));
    }

    private void onSignedIn(GoogleSignInAccount account) {
        emptyView.setVisibility(View.GONE);

        backupConfirmView.setEnabled(true);
        backupConfirmView.setClickable(true);

        // Same scope string as the sign-in request, so the credential asks only for what the user
        // granted.
        Set<String> set = new HashSet<>();
        set.add("https://www.googleapis.com/auth/drive.file");
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, set);
        credential.setSelectedAccount(account.getAccount());

        // The manager is a process-wide singleton; initClient replaces its client on every
        // sign-in.
        driveManager = GoogleDriveManager.getInstance();
        driveManager.initClient(credential);
        //check wheather login successed
        driveManager.getClient().checkLogin(new TransferListener() {
            @Override
            public void onComplete() {
                queryBackups();
            }

            @Override
            public void onFailure(String msg) {
                notifyLoginFailed();
            }
        });
    }

    private void onSignInFailed(Exception e) {
        notifyLoginFailed();
    }

    private void notifyLoginFailed() {
        // Posted to the UI thread so the dialog can be shown from the sign-in callback or from the
        // Drive client's callback alike.
        runOnUiThread(() -> {
            showLoginFailDialog();
        });
    }

    private void showLoginFailDialog() {
        // Only OK closes the screen; cancelling leaves the user on it with actions still disabled.
        DialogHelper.showMessageWithCallback(context, StringUtils2.getString(R.string.google_drive_toast_login_fail), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Looks up the newest "backup*.zip" on the drive
    private void queryBackups() {
        if (driveManager != null) {
            restoreTimeView.setText(StringUtils2.getString(R.string.google_drive_toast_querying));
            // The "backup" query is narrowed again locally to names that start with "backup" and
            // end in ".zip".
            GoogleDriveManager.getInstance().getClient().listFiles("backup", new UploadCallback() {
                @Override
                public void onSuccess(DriveFile[] files) {
                    List<DriveFile> list = new ArrayList<>();
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (fileName.startsWith("backup") && fileName.endsWith(".zip")) {
                            list.add(files[i]);
                        }
                    }
                    DriveFile lastDrive = null;
                    if (list.size() > 0) {
                        // The element the comparator sorts first is taken as the backup to restore
                        // and display.
                        Collections.sort(list, new DriveFileComparator());
                        lastDrive = list.get(0);
                    }

                    if (lastDrive != null) {
                        selectedBackup = lastDrive;
                        restoreConfirmView.setEnabled(true);
                        restoreConfirmView.setClickable(true);
                        // Stripping the prefix and suffix leaves the yyyyMMddHHmm stamp that
                        // GoogleDriveManager writes into the name; it is reformatted to
                        // "yyyy-MM-dd HH:mm" for the labels.
                        String nameFormat = lastDrive.getName().replace("backup", "").replace(".zip", "");
                        String backupTime = TimeUtil.reformatDateTime(nameFormat, "yyyy-MM-dd HH:mm");

                        backupTimeView.setText(StringUtils2.getString(R.string.google_drive_txt_backup_sync_date) + backupTime);
                        restoreTimeView.setText(StringUtils2.getString(R.string.google_drive_txt_restore_sync_date) + backupTime);
                        restoreSizeView.setText(backupTime);
                    } else {
                        // No matching archive leaves selectedBackup and the restore button as they
                        // were and shows "never" in both labels.
                        backupTimeView.setText(StringUtils2.getString(R.string.google_drive_txt_backup_sync_date) + StringUtils2.getString(R.string.google_drive_txt_never));
                        restoreTimeView.setText(StringUtils2.getString(R.string.google_drive_txt_restore_sync_date) + StringUtils2.getString(R.string.google_drive_txt_never));
                        restoreSizeView.setText("");
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed listing changes only the restore labels; the backup time label
                    // keeps its previous text.
                    restoreTimeView.setText(StringUtils2.getString(R.string.google_drive_toast_query_fail));
                    restoreSizeView.setText("");
                }
            });
        }
    }

    private void startBackup() {
        if (driveManager != null) {
            DialogHelper.showLoading(context, StringUtils2.getString(R.string.google_drive_toast_backup_progress));
            // The manager archives and uploads on its own thread. On success the list is queried
            // again so the labels show the new archive.
            GoogleDriveManager.getInstance().backup(new TransferListener() {
                @Override
                public void onComplete() {
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastRes(R.string.google_drive_toast_backup_success);
                    queryBackups();
                }

                @Override
                public void onFailure(String error) {
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastRes(R.string.google_drive_toast_backup_fail);
                }
            });
        }
    }

    private void startRestore(DriveFile driveFile) {
        if (driveManager != null) {
            DialogHelper.showLoading(context, StringUtils2.getString(R.string.google_drive_toast_restore_progress));
            // The downloaded archive replaces the local database files; the screen only shows a
            // toast for the outcome.
            driveManager.restore(driveFile, new TransferListener() {
                @Override
                public void onComplete() {
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastRes(R.string.google_drive_toast_restore_success);
                }

                @Override
                public void onFailure(String error) {
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastRes(R.string.google_drive_toast_restore_fail);
                }
            });
        }
    }
}
