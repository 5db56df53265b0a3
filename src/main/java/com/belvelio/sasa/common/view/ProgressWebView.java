/*
 * A WebView that draws a thin horizontal progress bar at its visible top-left and copies the page
 * title into an optional TextView. Its inner chrome client handles page requests for file upload,
 * camera capture, camera-backed media access, geolocation and JS alerts. An upload spans calls:
 * the client stores the page's callback in fileCallback and starts a picker with request code 1,
 * and the host Activity must pass its onActivityResult to handleActivityResult, which resolves the
 * picked or photographed file and answers that callback. cameraImagePath carries the camera's
 * target file from launchFileChooser to handleActivityResult, and the context is cast to Activity
 * in several places, so the host must be an Activity.
 */
package com.belvelio.sasa.common.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUriUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.UriPathUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class ProgressWebView extends WebView {
    private ProgressBar progressBar;
    private TextView titleView;
    private String title;
    /**
     * Absolute path the camera is told to write its photo to; set by launchFileChooser and read
     * back in handleActivityResult when the result Intent carries no Uri.
     */
    private String cameraImagePath;
    private Context context;
    /**
     * Raw-typed so it can hold either a ValueCallback<Uri> from openFileChooser or a
     * ValueCallback<Uri[]> from onShowFileChooser; it is set to null after each delivery so a page
     * request is answered once.
     */
    private ValueCallback fileCallback;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Bar is 3 px tall at offset (0,0); AbsoluteLayout params are used so onScrollChanged can
        // move its x and y with the content scroll.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_progress);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // Installs the inner client; another setWebChromeClient call would replace it and drop
        // progress, title, upload and permission handling.
        setWebChromeClient(new WebChromeClient());
    }

    public void setTitleTv(TextView textView) {
        titleView = textView;
    }

    /**
     * A non-empty value here stops onReceivedTitle from overwriting titleView; it does not set any
     * text itself.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with its content, so the bar is moved to the current scroll
        // offset to stay at the top of the visible area; after scrolling to y=800 the bar is
        // placed at y=800.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Request code 1 is the code used by both picker launches. The chosen Uri is the result
     * Intent's data when the result is OK; otherwise it is the camera file if that file exists.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (fileCallback == null) {
                return;
            }
            Uri path = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                path = data.getData();
            }
            // Camera apps that write to EXTRA_OUTPUT may return no data, so the preset camera path
            // is checked instead.
            if(path == null && !TextUtils.isEmpty(cameraImagePath)) {
                File images = new File(cameraImagePath);
                if(images.exists()) {
                    path = Uri.fromFile(images);
                    // On Android 10 and later the photo is registered with a MediaStore insert;
                    // earlier versions ask the media scanner through a broadcast, so gallery apps
                    // can list it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, cameraImagePath);
                        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "save image ---");
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        ((Activity)getContext()).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
                    }
                }
            }
            // Each exit with no usable file still calls onReceiveValue(null), so the page's
            // pending chooser request is completed rather than left open.
            if (path == null) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                return;
            }
            // The Uri is resolved to a filesystem path and rebuilt with FileUriUtils.getUri; if no
            // path can be resolved, the page gets null.
            String imagePath = UriPathUtils.getPath(getContext(), path);
            if (TextUtils.isEmpty(imagePath)) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                return;
            }

            File file = new File(imagePath);
            path = FileUriUtils.getUri(file);
            // From Lollipop on, the callback comes from onShowFileChooser and takes a Uri array;
            // before that it comes from openFileChooser and takes a single Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fileCallback.onReceiveValue(new Uri[]{path});
            } else {
                fileCallback.onReceiveValue(path);
            }
            fileCallback = null;
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only requests whose first resource is video capture are acted on; any other
                // request is neither granted nor denied here.
                if (request != null && request.getResources().length > 0 && request.getResources()[0].equals("android.webkit.resource.VIDEO_CAPTURE")) {
                    if (!XXPermissions.isHasPermission(context, Manifest.permission.CAMERA)) {
                        XXPermissions.with((Activity) context).permission(Manifest.permission.CAMERA).request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // When CAMERA had to be requested, the grant is made only on API
                                // 23 and later; when CAMERA is already held, the grant is made at
                                // once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    request.grant(request.getResources());
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                request.deny();
                            }
                        });
                    } else {
                        request.grant(request.getResources());
                    }
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String originTitle) {
            super.onReceivedTitle(view, originTitle);
            // The page title is shown only when no fixed title was set through setTitle.
            if (titleView != null && TextUtils.isEmpty(title)) {
                String newTitle = view.getTitle();
                titleView.setText(newTitle);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new page load brings
            // it back, e.g. progress 40 makes it visible at 40.
            if (progress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }


        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // The page alert becomes a native dialog; its key listener consumes every key and
            // setCancelable(false) is set, so only the Ok button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle("Tip")
                    .setMessage(message)
                    .setPositiveButton("Ok", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.i("wan", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            // confirm() runs right after show(), so the page's alert() returns without waiting for
            // the user to press Ok.
            result.confirm();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            Log.e("openFileChooser", "acceptType=" + acceptType);
        }

        @SuppressLint("NewApi")
        protected void chooserFile(ValueCallback<Uri[]> filePath, FileChooserParams params) {
            XXPermissions.with((Activity) getContext()).permission(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    if (all) {
                        launchFileChooser((Activity) getContext(), filePath, params);
                    } else {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                    ToastUtil.showCustomToastRes(R.string.common_tip_no_permission);
                }
            });
        }

        protected void chooserFile(ValueCallback<Uri> uploadFile, String acceptType) {
            fileCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "*/*";
            }
            intent.setType(acceptType);
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            chooserFile(uploadFile, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that filePathCallback will be answered; storing it
            // first lets the permission-failure branches reply null.
            fileCallback = filePathCallback;
            chooserFile(filePathCallback, fileChooserParams);
            return true;
        }

        /**
         * 网页请求定位时的处理
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {

            // Location off: a dialog is shown and the origin is denied without being remembered.
            // Location on: a permission request starts, but the origin is allowed at once without
            // waiting for its result, and retain=false means the page is asked again next time.
            if (!DeviceUtils.isLocationEnabled(context)) {
                // 显示未获取到位置权限的弹窗
                showLocationPermissionDialog();
                callback.invoke(origin, false, false);
            } else {
                // 请求定位权限
                requestLocationPermission();

                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin,
                        callback);
            }

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void launchFileChooser(Activity activity, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        // Builds the picker from the page's parameters, adding all accept types as
        // EXTRA_MIME_TYPES when the first is non-empty. It offers the camera as an extra entry;
        // both routes return to handleActivityResult with request code 1.
        Intent intent = fileChooserParams.createIntent();

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes != null && acceptTypes.length > 0) {
            if (acceptTypes[0] != null && !"".equals(acceptTypes[0])) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
            }
        }

        // The photo file is named after the current time in milliseconds, as <image
        // dir>/<millis>.jpg, so each launch gets a new path.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 提供获取或创建存储图片的 file
        cameraImagePath = FileUtils2.getImageDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // 前往相机拍照获取图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file Uris can't be passed to other apps, so a FileProvider Uri under
            // the app package plus ".provider" is used; older versions pass a file Uri directly.
            Uri contentUri = FileProvider.getUriForFile(getContext(), AppConfig.appPackage + ".provider", new File(cameraImagePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        }
        Intent intent1 = new Intent(Intent.ACTION_CHOOSER);
        intent1.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        intent1.putExtra(Intent.EXTRA_INTENT, intent);  // 文件
        intent1.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});  // 相机
        // The chooser built above is wrapped once more with createChooser, using the page-supplied
        // title.
        activity.startActivityForResult(Intent.createChooser(intent1, fileChooserParams.getTitle()), 1);
    }


    /**
     * 申请位置权限
     */
    private void requestLocationPermission() {
        // Asks for fine location only when it isn't held; both results are ignored, so the answer
        // already given to the page doesn't depend on this request.
        if (!XXPermissions.isHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            XXPermissions.with((Activity) context).permission(Manifest.permission.ACCESS_FINE_LOCATION).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                }
            });
        }
    }

    /**
     * 没有获取到权限的弹窗
     */
    private void showLocationPermissionDialog() {
        // Ok opens the system settings through DeviceUtils.openSettings so the user can turn
        // location on; both buttons dismiss the dialog, and touches outside it don't.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(StringUtils2.getString(R.string.common_oops));
        dialog.setContent(StringUtils2.getString(R.string.common_tip_no_loc_permission));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_ok));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                // 启动系统设置界面
                DeviceUtils.openSettings(context);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }

}
