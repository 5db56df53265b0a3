/*
 * Produces one device identifier and keeps it stable across calls and restarts. getUniqueId checks
 * the in-memory cache, then default SharedPreferences, then a text file under the storage dir.
 * Only after that does it derive a new value from the IMEI, android_id, the build serial or a
 * random UUID, in that order. Each derive step returns at once when uniqueId is already set, so
 * the first source that yields a value wins, and the result is then saved to SharedPreferences.
 */
package com.belvelio.sasa.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stores a unique identifier the first time it is requested.<br>
 * 优先获取IMEI作为用户ID.<br>
 * 如果无法获取IMEI,则优先尝试获取android_id作为用户ID,次优先级则尝试获取serial作为用户ID。<br>
 */
public class UniqueIdHelper {
    /**
     * Process-wide cache; once it is non-empty, getUniqueId returns it without touching storage.
     */
    private static String uniqueId;      //User unique id
    // 唯一ID存储到SharedPreferences、和文件。
    private static String uniqueIdKey = "unique_id";
    /**
     * Evaluated once when the class loads, so FileUtils2 must be usable by then.
     */
    private static String storageDir = FileUtils2.getStorageDir().getAbsolutePath();
    private static String fileName = "unique.txt";

    public static String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        //第一次运行时，尝试从sp中读取唯一ID
        uniqueId = PreferenceManager.getDefaultSharedPreferences(context).getString(uniqueIdKey, "");
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        //sp中读取不到才从文件中读取
        loadUniqueIdFromFile(context);
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        //尝试读取IMEI作为用户ID
        setDeviceIdFromTelephony(context);

        //尝试读取android_id作为用户ID
        setAndroidIdAsId(context);

        //尝试读取serialNumber作为用户ID
        setSerialAsId();

        //以上都无法读取,则生成UUID并保存到文件
        saveUniqueIdToFile(context);

        // commit writes synchronously, so the value is persisted before it is returned, whichever
        // source produced it.
        PreferenceManager
                .getDefaultSharedPreferences(context).edit().putString(uniqueIdKey, uniqueId).commit();
        return uniqueId;
    }

    @SuppressLint("MissingPermission")
    private static void setDeviceIdFromTelephony(Context context) {
        //uniqueId未获取到,尝试getDeviceId()
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }

        // O_MR1 is API 27, so from API 28 on the IMEI is never tried.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService
                    (Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws a SecurityException, which the catch
            // below turns into a fall-through to android_id.
            String deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            uniqueId = deviceId;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAndroidIdAsId(Context context) {
        //readPhoneState权限未获取到,尝试android_id
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }

        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                return;
            }

            // This fixed value is rejected so it is not used as an id, and the search continues
            // with the serial.
            if ("9774d56d682e549c".equals(androidId)) {
                // 判定为设备异常
                return;
            }
            uniqueId = androidId;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setSerialAsId() {
        //readPhoneState权限和android_id均未获取到,尝试serialNumber
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }

        String serial = Build.SERIAL;
        // Build.UNKNOWN is the placeholder the platform reports when no serial is available, so it
        // is treated like an empty one.
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            return;
        }
        uniqueId = serial;
    }

    private static void saveUniqueIdToFile(Context context) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }

        // Reached only when every earlier source failed. Unlike the other sources, only this UUID
        // is written to the file, and it is still returned if the write fails.
        uniqueId = UUID.randomUUID().toString();

        //尝试保存到文件
        File dir = null;
        File file = null;
        FileOutputStream fOut = null;
        // The file lives at storageDir/<package name>/unique.txt, the same path
        // loadUniqueIdFromFile reads.
        dir = new File(storageDir + File.separator + context.getApplicationContext()
                .getPackageName());
        if (!dir.exists()) {
            dir.mkdir();
        }
        file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fOut = new FileOutputStream(file);
            // Written with the default charset, which matches the decoding in
            // loadUniqueIdFromFile.
            fOut.write(uniqueId.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void loadUniqueIdFromFile(Context context) {
        File dir = new File(storageDir + File.separator + context.getApplicationContext()
                .getPackageName());
        File file = new File(dir, fileName);
        FileInputStream fis = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // The buffer is sized to the file length; an empty file yields "", which
                // getUniqueId treats as missing.
                byte[] buffer = new byte[(int) file.length()];
                fis.read(buffer);
                uniqueId = new String(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
