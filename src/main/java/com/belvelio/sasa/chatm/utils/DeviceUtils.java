/*
 * Exposes the device brand string from Build.BRAND as a static helper.
 */
package com.belvelio.sasa.chatm.utils;

import android.os.Build;

public class DeviceUtils {
    /**
     * 获取设备的编号(厂商品牌)
     */
    public static String getBrand(){
        return Build.BRAND;
    }
}
