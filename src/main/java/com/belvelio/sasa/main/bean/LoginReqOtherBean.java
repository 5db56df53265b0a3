/*
 * Gathers device and client details for register or login requests, filling every field once in
 * the constructor from DeviceUtils, AppConfig and the platform SDK level.
 */
package com.belvelio.sasa.main.bean;

import android.os.Build;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.DeviceUtils;

import java.io.Serializable;

/**
 * 作用: 注册或者登录时的其它信息集合
 **/
public class LoginReqOtherBean implements Serializable{
    private String deviceId;    //设备唯一码
    private String deviceName;  //设备名称
    private String clientVer;   //客户端版本
    private String osVer;       //操作系统版本
    private String appType;     //应用类型
    private String country;     //国家代码
    private String language;    //语言代码
    private String timeZone;    //时区


    public LoginReqOtherBean() {
        // The assignments run in order inside one try, so an exception stops at that step and
        // leaves the later fields null; for example, a failing getLocaleInfo leaves country,
        // language and timeZone unset.
        try {
            deviceId = DeviceUtils.getDeviceId();
            deviceName = DeviceUtils.getDeviceName();
            clientVer = AppConfig.runMode + "";
            osVer = Build.VERSION.SDK_INT + "";
            appType = AppConfig.platformType;//客户端类型ios,android
            country = DeviceUtils.getLocaleInfo()[0];
            language = DeviceUtils.getLocaleInfo()[1];
            timeZone = DeviceUtils.getTimeZone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
