/*
 * Base class for the auth activities. In onCreate it records which package started the activity
 * and computes an upper-case hex MD5 of that package's first signing certificate. The login dialog
 * sends the user to LoginActivity in mode 1 or 0 depending on the stored user. Subclasses must
 * call super.onCreate before reading callingPackage or packageSignature.
 */
package com.belvelio.sasa.main.business.auth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.main.business.user.login.LoginActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseAuthActivity extends BaseActivity {

    /**
     * getCallingPackage returns null unless the activity was started with startActivityForResult.
     */
    public String callingPackage;
    public String packageSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callingPackage = getCallingPackage();
        packageSignature = getPackageSignature(callingPackage);
    }

    public void showLoginDialog() {
        DialogHelper.showMessageWithCallback(context, "Please Login Fendano", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // Mode 1 is used only when a stored user has both a user id and a mobile number,
                // and all other cases use mode 0.
                if (UserManager.getUser() != null && !TextUtils.isEmpty(UserManager.getUser().getUserId()) && !TextUtils.isEmpty(UserManager.getUser().getMobile())) {
                    LoginActivity.startLogin(context, 1);
                } else {
                    LoginActivity.startLogin(context, 0);
                }
                // The page finishes only on OK; cancel leaves it open and still invisible.
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private String getPackageSignature(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed; if the package is not found, the
            // method returns "".
            return md5Hex(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each digest byte becomes two hex digits, so MD5's 16 bytes give 32 upper-case characters. If
     * MD5 is unavailable, the result is "".
     */
    private String md5Hex(byte[] s) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest alga = MessageDigest.getInstance("MD5");
            alga.reset();
            alga.update(s);
            byte[] md5 = alga.digest();
            for (int i = 0; i < md5.length; i++) {
                // Bytes below 0x10 give a single hex digit, so a leading "0" is added: 0x0A
                // becomes "0a" and then "0A".
                if (Integer.toHexString(0xFF & md5[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & md5[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & md5[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString().toUpperCase();
    }
}
