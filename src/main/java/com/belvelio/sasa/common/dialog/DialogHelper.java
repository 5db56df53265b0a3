/*
 * Static helpers for the app's common dialogs. One shared progress HUD is kept across calls:
 * showLoading reuses it while the caller's context matches the one it was made with and rebuilds
 * it otherwise, and hideLoading dismisses and drops it. The message and confirm helpers all go
 * through showDialog and buildDialog. These first hide the HUD, fill a ConfirmDialog with only the
 * non-empty texts, and dismiss it after passing OK or cancel to an optional callback. The
 * action-sheet helpers turn items into strings for an ActionDialog, and the location-permission
 * explainer is queued on DialogQueue instead of being shown directly.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.DialogShowBean;
import com.belvelio.sasa.common.friend.DialogQueue;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {

    private final static String TAG = "f";
    /**
     * This is shared by all callers, so only one loading HUD exists at a time.
     */
    private static KProgressHUD loadingHud;
    /**
     * Holds the toString() of the context the current HUD was created with, so a call from a
     * different context can be detected.
     */
    private static String lastContextKey;

    /**
     * 显示加载框
     */
    public static KProgressHUD showLoading(Context context, String msg) {
        try {
            // A different context means the existing HUD belongs to another window. It is
            // dismissed here, and a new one is built below with the new context.
            if (!context.toString().equals(lastContextKey)) {
                hideLoading();
            }

            if (loadingHud == null) {
                lastContextKey = context.toString();
                loadingHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(1).setLabel(msg);
                loadingHud.show();
            } else {
                // Same context: only the label changes, and the HUD is shown again if it is not
                // showing.
                loadingHud.setLabel(msg);
                if (!loadingHud.isShowing()) {
                    loadingHud.show();
                }

            }
            return loadingHud;
        } catch (Exception e) {
            // Any failure drops the HUD and returns null, so callers must allow for a null result.
            hideLoading();
            LogUtils.logFormatted("打开加载框报错");
            return null;
        }
    }

    /**
     * 隐藏加载框
     */
    public static void hideLoading() {
        try {
            if (loadingHud != null) {
                loadingHud.dismiss();
                // lastContextKey is left as it is, but with loadingHud null the next showLoading
                // builds a new HUD anyway.
                loadingHud = null;
            }
        } catch (Exception e) {
            // After a failed dismiss both fields are reset, so the next showLoading starts from
            // nothing.
            lastContextKey = "";
            loadingHud = null;
            LogUtils.logFormatted("关闭加载框报错");
        }
    }

    public static Dialog showMessage(Context context, String message) {
        return showDialog(context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_confirm), "", null);
    }

    public static Dialog showMessageWithCallback(Context context, String message, final OkCancelCallback callback) {
        return showDialog(context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_confirm), "", callback);
    }

    public static Dialog showConfirmWithCallback(Context context, String message, final OkCancelCallback callback) {
        return showDialog(context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2.getString(R.string.common_ctrl_cancel), callback);
    }

    /**
     * title and content must be non-null because replace() is called on them. The two-character
     * sequence backslash-n becomes a real line break, so "a\nb" written literally shows as two
     * lines. A failure in show() is only logged, and the built dialog is still returned.
     */
    public static Dialog showDialog(Context context, int iconRes, String title, String content, String okText, String cancelText, final OkCancelCallback callback) {
        title = title.replace("\\n", "\n");
        content = content.replace("\\n", "\n");

        Dialog dialog = buildDialog(context, iconRes, title, content, okText, cancelText, callback);

        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }

        return dialog;
    }

    public static Dialog buildDialog(Context context, int iconRes, String title, String content, String okText, String cancelText, final OkCancelCallback callback) {
        // Building any confirm dialog hides the loading HUD first, so the HUD is not left open
        // alongside it.
        hideLoading();
        ConfirmDialog dialog = new ConfirmDialog(context);
        // Negative icon ids are mapped to 0, the value the message helpers pass when they want no
        // icon.
        dialog.setIconRes(iconRes > 0 ? iconRes : 0);
        // Only non-empty texts are passed on; for an empty one the matching ConfirmDialog setter
        // is never called.
        if (!TextUtils.isEmpty(title))
            dialog.setTitle(title);

        if (!TextUtils.isEmpty(content))
            dialog.setContent(content);

        if (!TextUtils.isEmpty(cancelText))
            dialog.setCancelText(cancelText);

        if (!TextUtils.isEmpty(okText))
            dialog.setOkText(okText);

        // The callback runs before dismiss(), so it sees the dialog still open. With a null
        // callback the dialog is still dismissed.
        dialog.setListener(new com.belvelio.sasa.common.dialog.ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(com.belvelio.sasa.common.dialog.ConfirmDialog dialog) {
                if (callback != null) {
                    callback.onOk();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(com.belvelio.sasa.common.dialog.ConfirmDialog dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
                dialog.dismiss();
            }
        });

        return dialog.buildDialog();
    }

    public static Dialog showViewDialog(Activity activity, View view) {
        // Unlike the confirm helpers, this wraps any given view. The dialog closes on an outside
        // tap and is widened to the full screen width.
        Dialog dialogStyle = new Dialog(activity, R.style.ConfirmDialogStyle);
        dialogStyle.setContentView(view);
        adjustDialogWidth(dialogStyle, activity);
        dialogStyle.setCanceledOnTouchOutside(true);
        try {
            dialogStyle.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialogStyle;
    }

    public static interface OkCancelCallback {
        public void onOk();

        public void onCancel();
    }

    /**
     * context must be an Activity, since it is cast. The width is written into the window's
     * attribute object before showViewDialog calls show(), so the window is added with it.
     */
    private static void adjustDialogWidth(Dialog dialog, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect visibleFrame = new Rect();
        //get current app visible view frame，exclude the status bar.
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // For example, on a display 1080 px wide the dialog window becomes 1080 px wide.
        dialog.getWindow().getAttributes().width = metrics.widthPixels;
    }

    public static void showActionSheet(Context context, ArrayList<?> items, OnSelectListener listener) {
        // Each item's toString() becomes its row label. The listener gets this derived String[]
        // rather than the original list, with the same positions.
        String[] str = new String[items.size()];
        for (int a = 0; a < items.size(); a++) {
            str[a] = items.get(a).toString();
        }
        showActionDialog(context, "", "", str, true, listener);
    }

    public static void showActionSheetArray(Context context, String[] str, OnSelectListener listener) {
        showActionDialog(context, "", "", str, true, listener);
    }

    /**
     * title and message are optional, and the cancel text always comes from resources. An
     * exception while building or showing is only printed.
     */
    public static void showActionDialog(Context context, String title, String message, String[] items, boolean cancelable, final OnSelectListener listener) {
        try {
            ActionDialog dialog = new ActionDialog(context);
            if (!TextUtils.isEmpty(title))
                dialog.setTitleText(title);

            if (!TextUtils.isEmpty(message))
                dialog.setMessageText(message);

            dialog.setItems(items);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
            dialog.setListener(new ActionDialog.ActionDialogListener() {
                @Override
                public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                    if (listener != null) {
                        listener.onSelect(items, position);
                    }
                }

                @Override
                public void onCancel(ActionDialog dialog) {
                    // Cancel is reported only to listeners that also implement
                    // SelectCancelListener; a plain OnSelectListener gets no call.
                    if (listener == null) {
                        return;
                    }

                    if (listener instanceof SelectCancelListener) {
                        ((SelectCancelListener) listener).onCancel();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PermissionCallback {
        void onResult(boolean granted);

        void onDenied();
    }

    public interface OnSelectListener {
        void onSelect(String[] items, int position);
    }

    /**
     * For a listener that also wants to know when the sheet is cancelled; showActionDialog checks
     * for this type at cancel time.
     */
    public interface SelectCancelListener extends OnSelectListener {
        void onCancel();
    }

    /**
     * Same explainer and location permission request as showContactsUploadDialog.
     */
    public static void showPermissionDialog(final Activity activity, final PermissionCallback callback) {
        showContactsUploadDialog(activity, callback);
    }

    /**
     * The explainer cannot be closed by back or an outside tap, so the user must press one of its
     * buttons. callback must be non-null, since both paths call it directly.
     */
    public static void showContactsUploadDialog(final Activity activity, final PermissionCallback callback) {

        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(StringUtils2.getString(R.string.me_tip_upload_mobile_contacts_title));
        confirmDialog.setContent(StringUtils2.getString(R.string.me_tip_wifi_policy));

        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_continue));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.me_tip_upload_mobile_contacts_not_now));

        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog current) {
                if (current != null) {
                    // The explainer is dismissed before the system permission prompt is requested.
                    current.dismiss();
                }
                XXPermissions.with(activity)
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // onResult(true) is sent whenever hasPermission fires, without
                            // checking isAll. Any denial, permanent or not, goes to onDenied.
                            callback.onResult(true);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            callback.onDenied();
                        }
                    });
            }

            @Override
            public void onCancelClick(ConfirmDialog current) {
                // "Not now" reports a denial without ever requesting the permission.
                callback.onDenied();

                if (current != null) {
                    current.dismiss();
                }
            }
        });

        try {
            // The dialog is built but not shown here; the global queue decides when it appears. If
            // building or enqueuing throws, the error is reported and neither callback method is
            // called.
            Dialog dialog = confirmDialog.buildDialog();

            // 加入到全局队列中, 等待显示
            DialogShowBean dialogShowBean = new DialogShowBean(activity, dialog, 3);
            DialogQueue.getInstance().enqueue(dialogShowBean);
        } catch (Exception e) {
            LogUtils.reportMyError(e);
        }
    }

}
