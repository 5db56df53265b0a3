package com.belvelio.sasa.post.business.photoeditor.base;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the photo editor screens: a permission check that asks for a missing permission.
 */
public class BaseActivity extends com.belvelio.sasa.common.base.BaseActivity {
    private static final int REQUEST_PERMISSION = 52;

    /** True when granted; otherwise asks the user for it and returns false. */
    public boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        return false;
    }
}
