/*
 * Base class for activities started by another app. onCreate records the calling package and an
 * uppercase MD5 hex digest of that package's first signing signature, and subclasses send both
 * with their server requests. showLoginPrompt offers a login screen and closes this activity once
 * the user agrees.
 */
package com.belvelio.sasa.main.business.auth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.user.login.LoginActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 第三方应用调用此Application验证基类
 */
public class BaseOpenActivity extends BaseActivity {
    //获取调用方包名
    public String callingPackage;
    public String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCallingPackage is null unless this activity was started for a result.
        callingPackage = getCallingPackage();
        signature = getAppSignature(callingPackage);
    }

    public void showLoginPrompt() {
        DialogHelper.showMessageWithCallback(context, "Please Login Fendano", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // If there is no stored user, no user id or no mobile number, startLogin gets 0;
                // otherwise it gets 1. The activity finishes after either call, while Cancel
                // leaves it open.
                if (UserCookies.getUserInfo() == null || TextUtils.isEmpty(UserCookies.getUserInfo().getUserId()) || TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                    LoginActivity.startLogin(context, 0, true);
                } else {//已登录，没退出登录
                    LoginActivity.startLogin(context, 1, true);
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * 获取应用发布版签名
     *
     * @param packageName 包名
     */
    private String getAppSignature(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed; if the package is not found, the exception is
            // logged and an empty string is returned.
            return md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 签名md5加密
     */
    private String md5Hex(byte[] by) {
        // Each digest byte is masked to 0-255 and written as two hex digits, padding a single
        // digit with 0: byte 0x0A gives "0a" and byte -1 gives "ff". The 16 MD5 bytes make 32
        // characters, uppercased at the end, and the result is empty if MD5 is unavailable.
        StringBuffer hexValue = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(by);
            byte[] md5 = messageDigest.digest();
            for (int i = 0; i < md5.length; i++) {
                int val = ((int) md5[i]) & 0xff;
                if (Integer.toHexString(val).length() == 1)
                    hexValue.append("0").append(Integer.toHexString(val));
                else
                    hexValue.append(Integer.toHexString(val));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexValue.toString().toUpperCase();
    }
}
