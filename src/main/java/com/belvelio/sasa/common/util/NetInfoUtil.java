/*
 * Reads the device's connection state through the Android connectivity, telephony and Wi-Fi
 * services and turns it into numeric codes, text labels and addresses. getNetworkCategory yields a
 * code from 0 to 5 that getNetTypeName maps to a label, and getNetLog ties these together: it
 * picks the code, chooses Wi-Fi or interface helpers for the IP and signal text, and fills a
 * NetLogBean with these plus device, app and operator details. Every method is static and no state
 * is kept between calls; helpers that take a manager rely on the caller to supply it, while
 * getNetLog fetches its own from BaseApplication.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.log.NetLogBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.convert.NumberConverter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 功能：网络信息工具类
 */
public class NetInfoUtil {

    /**
     * 取sim卡运营商
     */
    public static String getSimOperator(TelephonyManager mTelManager) {
        String SimOperator = "";
        SimOperator = mTelManager.getSimOperatorName();
        return SimOperator;
    }

    /**
     * 获取当前网络类型
     */
    public static int getNetworkCategory(ConnectivityManager mConncetManager, TelephonyManager mTelManager) {
        // A null connectivity manager, or no active network that is available, gives 0, meaning no
        // connection.
        if (mConncetManager == null) return 0;

        NetworkInfo mNetworkInfo = mConncetManager.getActiveNetworkInfo();
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            return 0;
        }
        // WiFi
        NetworkInfo mWifi = mConncetManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            NetworkInfo.State state = mWifi.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED ||
                        state == NetworkInfo.State.CONNECTING) return 1;
            }
        }
        // Every other case falls to the cellular radio type, even when the active network is not
        // cellular, so mTelManager must be non-null once this point is reached. Example:
        // NETWORK_TYPE_HSPAP gives 3, LTE gives 4, and any type not listed, including unknown,
        // gives 5.
        int subType = mTelManager.getNetworkType();
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: //2g
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:// 3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP://3+wcdma 3.5g
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE://4g lte
                return 4;
            default:
                return 5;
        }
    }

    /**
     * 网络连接是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Both isConnected and an explicit CONNECTED state are required; no connectivity
                // service or no active network gives false.
                return mNetworkInfo.isConnected() && (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        }
        return false;
    }

    /**
     * 是否WiFi网络连接
     */
    public static synchronized boolean isWifiConnected(Context context) {
        // Ethernet counts as Wi-Fi here; the synchronized modifier makes concurrent callers take
        // turns on the class lock.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                int type = mNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                    return mNetworkInfo.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * 将int形式的IP转为点分字符串
     */
    public static String intToIp(int i) {
        // The int holds the address with its lowest byte first, so each byte is masked out from
        // the low end. Example: 0x0101A8C0 gives 192.168.1.1. Shift binds tighter than &, so the
        // last term is (i >> 24) & 0xFF, and the masks keep every byte of a negative int within 0
        // to 255.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /*获取当前WiFiIP*/
    public static String getWifiIp(WifiManager wifiManager) {
        String ip = "";
        // Any exception is printed and leaves the empty string as the result.
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取当前WiFi信号强度
     */
    public static String getWifiSignalInfo(WifiManager wifiManager) {
        StringBuffer signalInfo = new StringBuffer();
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int rssi = wifiInfo.getRssi();  //获取接收信号强度指示
            signalInfo.append(rssi);
            // Each band is half-open: -50 to -1 is strongest, -70 to -51 strong, -80 to -71 weak,
            // -100 to -81 faint; 0 and above, or below -100, get the number with no label.
            // Example: -65 gives "-65较强(-100最弱，0最强)".
            if (rssi >= -50 && rssi < 0) {
                signalInfo.append("最强");
            } else if (rssi >= -70 && rssi < -50) {
                signalInfo.append("较强");
            } else if (rssi >= -80 && rssi < -70) {
                signalInfo.append("较弱");
            } else if (rssi >= -100 && rssi < -80) {
                signalInfo.append("微弱");
            }
            signalInfo.append("(-100最弱，0最强)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signalInfo.toString();
    }

    /**
     * 获取当前手机ip
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only loopback addresses are skipped, so the first remaining address of the
                    // first interface that has one is returned, and it may be IPv6 or link-local;
                    // null means none was found or the interfaces could not be listed.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtils.logFormatted("WifiPreference IpAddress" + ex.getMessage());
        }
        return null;
    }

    /**
     * 获取基站信息
     */
    public static String getCellInfo(TelephonyManager mTelManager) {
        int lac = 0, cellId = 0;
        try {
            CellLocation mCellLocation = mTelManager.getCellLocation();
            // The phone type decides which CellLocation subclass to cast to; a null location or a
            // mismatched class throws, and the catch turns that into an empty string.
            if (mTelManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                lac = ((CdmaCellLocation) mCellLocation).getBaseStationId();
                cellId = ((CdmaCellLocation) mCellLocation).getNetworkId();
            } else {
                lac = ((GsmCellLocation) mCellLocation).getCid();
                cellId = ((GsmCellLocation) mCellLocation).getLac();
            }
            return "cid=" + lac + ",lac" + cellId;
        } catch (Exception e) {
            return "";
        }
    }

    // 获取网络以及设备日志信息
    public static NetLogBean getNetLog() {
        // With AppConfig.enableSplash off, an empty bean is returned and no system service is
        // queried.
        if (!AppConfig.enableSplash) {
            return new NetLogBean();
        }
        NetLogBean mNetLog = new NetLogBean();
        try {
            StringBuffer strNetLog = new StringBuffer();
            TelephonyManager mTelManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager mConncetManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager mWifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // The category code chooses the IP source below: 1 reads the Wi-Fi connection, 2 to 5
            // enumerate network interfaces, and 0 leaves IP and signal empty.
            int NetType = NetInfoUtil.getNetworkCategory(mConncetManager, mTelManager);
            String strNetType = getNetTypeName(NetType);
            String strLocalIP = "";
            String strSignalStrength = "";
            if (NetType == 1) { //如果当前使用WIFI
                strLocalIP = NetInfoUtil.getWifiIp(mWifiManager);
                strSignalStrength = "[WIFI]" + NetInfoUtil.getWifiSignalInfo(mWifiManager);
            } else if (NetType >= 2) { //如果当前使用基站网络
                // getLocalIpAddress can return null, so the IP stored in the bean may be null on a
                // non-Wi-Fi connection.
                strLocalIP = NetInfoUtil.getLocalIpAddress();
                strSignalStrength = "[基站]";
            }

            strNetLog.append("\n\n");
            strNetLog.append("当前用户 = " + UserCookies.getUserInfo().getUserId() + "(" + UserCookies.getUserInfo().getToken() + ")").append("\n");
            strNetLog.append("手机型号 = " + Build.BRAND + "-" + Build.MODEL).append("\n");
            strNetLog.append("手机系统 = " + "Android-" + Build.VERSION.RELEASE + " API-" + Build.VERSION.SDK_INT).append("\n");
            strNetLog.append("App版本 = " + AppConfig.appVersion + "(Build" + AppConfig.runMode + ")").append("\n");
            strNetLog.append("手机IP  = " + strLocalIP).append("\n");
            strNetLog.append("网络类型(" + NetType + ") = " + strNetType).append("\n");
            strNetLog.append("信号强度=" + strSignalStrength).append("\n");
            strNetLog.append("运营商  = " + NetInfoUtil.getSimOperator(mTelManager)).append("\n");
            strNetLog.append("基站信息 = " + NetInfoUtil.getCellInfo(mTelManager)).append("\n");
            strNetLog.append("基站信号 = " + "").append("\n");
            strNetLog.append("\n\n");

            mNetLog.setTime(TimeUtil.currentSeconds());
            mNetLog.setMobileIP(strLocalIP);
            mNetLog.setOsType(NumberConverter.convert(AppConfig.osTypeCode));
            mNetLog.setUdid(DeviceUtils.getDeviceId());
            mNetLog.setServiceCompany(NetInfoUtil.getSimOperator(mTelManager) + "");
            mNetLog.setMobileModle(Build.BRAND + "-" + Build.MODEL);
            // Combines app version, run mode and SDK level as "<version>(Build<mode>)
            // [Android-<sdk>]".
            mNetLog.setSystemVersion(AppConfig.appVersion + "(Build" + AppConfig.runMode + ")" + " [Android-" + Build.VERSION.SDK_INT + "]");
            mNetLog.setNetType(strNetType + "(" + NetType + ")");
            mNetLog.setSignalStrength(strSignalStrength);
            mNetLog.setBaseStationInfo(NetInfoUtil.getCellInfo(mTelManager));
            mNetLog.setgPSInfo("");
        } catch (Exception e) {
            // Any exception stops the filling midway and the partly filled bean is still returned,
            // so the result is never null.
            e.printStackTrace();
        }
        return mNetLog;
    }

    /**
     * 打开wifi设置
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /*
    * 网络类型说明
    * */
    public static String getNetTypeName(int NetType) {
        String strNetType = "";
        // Codes match getNetworkCategory's 0 to 5, where 5 is cellular of an unlisted type; any
        // other number gives the unknown label.
        switch (NetType) {
            case 0:
                strNetType = "没有网络连接";
                break;
            case 1:
                strNetType = "WIFI";
                break;
            case 2:
                strNetType = "2G";
                break;
            case 3:
                strNetType = "3G";
                break;
            case 4:
                strNetType = "4G";
                break;
            case 5:
                strNetType = "手机流量";
                break;
            default:
                strNetType = "未知";
                break;
        }
        return strNetType;
    }
}
