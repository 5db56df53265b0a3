/*
 * Checks whether a fixed package is installed and whether the MD5 of its signing certificate
 * matches an expected hex value. The constructor does the lookup once, and both query methods only
 * read the stored results.
 */
package com.belvelio.exchange.sdk.verify;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belvelio.exchange.sdk.util.PackageSignatures;

/**
 * 验证签名
 */
public class SignatureVerifier {
    private PackageInfo packageInfo;
    private String signatureHash;

    public SignatureVerifier(Context context) {
        packageInfo = PackageSignatures.getPackageInfo2(context, "com.belvelio.exchange");
        if(packageInfo != null){
            signatureHash = PackageSignatures.getSignatureMd5(packageInfo);
        }
    }

    public boolean isInstalled(){
        return packageInfo != null;
    }

    public boolean isSignatureValid(){
        // equalsIgnoreCase returns false for null, so a missing package, or "" from a failed hash,
        // is reported as invalid.
        return "48C26671B6E34E5505733F9A13173539".equalsIgnoreCase(signatureHash);
    }
}
