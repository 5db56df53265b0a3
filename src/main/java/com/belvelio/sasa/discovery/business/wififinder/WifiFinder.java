/*
 * Connects the device to a chosen Wi-Fi network, then signs in to its captive portal over HTTP and
 * reports progress to a StateListener as integer codes. The single instance registers a broadcast
 * receiver on the application context. After connectWifi stores the target SSID, credentials and
 * listener, network-state broadcasts drive the rest. A CONNECTED broadcast for the target starts a
 * worker thread that probes for a 302 redirect, reads the LoginURL tag from the portal page, posts
 * the credentials and keeps the returned LogoffURL for logout. Disconnecting or connecting
 * broadcasts interrupt that thread, and release unregisters the receiver and drops the instance.
 */
package com.belvelio.sasa.discovery.business.wififinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TaskExecutor;
import com.belvelio.sasa.common.util.ThrowableFormatter;
import com.belvelio.sasa.discovery.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receiver callbacks run on the main thread while runLogin runs on its own thread, and both read
 * targetSsid, listener and the credential fields.
 */
public class WifiFinder {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WifiFinder instance;

    private final WifiManager wifiManager;
    /**
     * Every scan broadcast reaches each entry; addScanListener appends without a duplicate check,
     * so a listener added twice is called twice per scan.
     */
    private List<ScanResultListener> scanListeners = new ArrayList<>();
    /**
     * Compared against the connected SSID after its surrounding double quotes are removed, so it
     * must hold the bare network name.
     */
    private String targetSsid;
    /**
     * Emptied when Wi-Fi is fully disabled and when the network disconnects.
     */
    private HashMap<String, Boolean> blockedSsids = new HashMap<>();

    private Activity activity;
    private BroadcastReceiver wifiStateReceiver;
    private StateListener listener;
    /**
     * Set when handleConnected starts a login and cleared by handleLoginResult or by a
     * DISCONNECTED or CONNECTING broadcast; while it is set, repeated CONNECTED broadcasts start
     * no second login.
     */
    private AtomicBoolean isLoginWifiThreadRunning;
    /**
     * The current login thread, replaced by each startLoginThread; stopLoginThread interrupts it
     * only while it is alive.
     */
    private Thread túdàiThread;
    /**
     * Sent as the UserName form field by getLoginBody; connectWifi and connectDefault overwrite
     * both credential fields before connecting.
     */
    private String umcUserName = "wifi_user_placeholder";
    private String umcPwd = "wifi_password_placeholder";
    /**
     * Counts failed redirect probes across the recursive retries in fetchRedirectLocation;
     * handleLoginResult resets it to 0 for the next run.
     */
    private int numberOfRequests = 0;
    /**
     * Written by both the main thread and the login thread, so appendLog appends under this
     * builder's monitor.
     */
    private StringBuilder autoLoginLog = new StringBuilder();

    /**
     * Private so getInstance is the only way to build one; the receiver registered here stays
     * active until release unregisters it.
     */
    private WifiFinder() {
        isLoginWifiThreadRunning = new AtomicBoolean();
        wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerWifiReceiver();
    }

    public String getTargetSsid() {
        return targetSsid;
    }

    public void setTargetSsid(String targetSsid) {
        this.targetSsid = targetSsid;
    }

    /**
     * Used as the context for connectToNetwork, the loading indicator, dialogs and settings
     * screens; connectToNetwork returns early on a null context, so connecting does nothing until
     * this is set.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    /**
     * Returns the live builder, not a copy; appendLog synchronizes on this same object while
     * writing.
     */
    public StringBuilder getLog() {
        return autoLoginLog;
    }

    private void registerWifiReceiver() {
        // Runs on the main thread because registerReceiver is called without a Handler; each
        // broadcast action maps to one handler below.
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) { //WiFi开启状态，开启/关闭时都发广播
                        onWifiStateChanged(intent);
                    } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) { //WiFi扫描结果发生变化时
                        // A false EXTRA_RESULTS_UPDATED means the scan did not complete and
                        // getScanResults still holds older results, so listeners get them through
                        // onScanResultsNotUpdated.
                        boolean isWifiListChanged = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                        if (isWifiListChanged) {
                            notifyScanResults();
                        } else {
                            notifyScanStale();
                        }
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { //网络连接状态改变，（网络可用和不可用，网络断开，网络改变）
                        // The guard matches the RequiresApi annotation on
                        // handleNetworkStateChange; on older releases network changes are ignored
                        // and no automatic login starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            handleNetworkStateChange(intent);
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上：网络建议连接成功后的广播
            intentFilter.addAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
        }
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on the application context so broadcasts keep arriving while activities
        // change.
        BaseApplication.getInstance().getApplicationContext().registerReceiver(wifiStateReceiver, intentFilter);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void handleNetworkStateChange(Intent intent) {
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (netInfo == null) {
            return;
        }
        LogUtils.logWithTag("BelvelioWifiManager", "--NetworkInfo--" + netInfo.toString());
        // DISCONNECTED clears the login flag and interrupts any running login. Code 1 goes out
        // only if the connection info still names the target, and isConnectedToTarget returns
        // false without a listener, so the listener call never runs with none set.
        if (NetworkInfo.State.DISCONNECTED == netInfo.getState()) {
            Log.i("BelvelioWifiManager", "wifi没连接上");
            isLoginWifiThreadRunning.set(false);

            blockedSsids.clear();
            if (isConnectedToTarget()) {
                listener.onStateChanged(1);
            }
            stopLoginThread();
        } else if (NetworkInfo.State.CONNECTED == netInfo.getState()) {
            Log.i("BelvelioWifiManager", "wifi连接上了");
            // handleConnected decides whether this connection is to the target and, if so, starts
            // the portal login.
            handleConnected();
        } else if (NetworkInfo.State.CONNECTING == netInfo.getState()) {
            Log.i("BelvelioWifiManager", "wifi正在连接");
            // A CONNECTING broadcast also cancels a login in progress and reports code 2 when the
            // connection info names the target.
            isLoginWifiThreadRunning.set(false);
            if (isConnectedToTarget()) {
                listener.onStateChanged(2);
            }
            stopLoginThread();
        }
    }

    /**
     * The sleep in fetchRedirectLocation reacts to the interrupt by returning an empty string,
     * which handleLoginResult then ignores.
     */
    private void stopLoginThread() {
        try {
            if (túdàiThread != null && túdàiThread.isAlive()) {
                túdàiThread.interrupt();
                // The interrupted thread ends without reporting, so its loading is hidden here.
                DialogHelper.hideLoading();
                Log.i("BelvelioWifiManager", "STOP THE THREAD.");
            }
        } catch (Exception e) {
            Log.i("BelvelioWifiManager", "STOP THE THREAD.excetption" + ThrowableFormatter.getFullStackTrace(e));
        }
    }

    /**
     * Returns false whenever no listener is set, so callers use it as a guard before calling
     * listener.onStateChanged. Any exception during the SSID lookup counts as no connection.
     * Quotes are stripped because getSSID wraps UTF-8 names in double quotes; a reported quoted
     * Cafe becomes Cafe.
     */
    public boolean isConnectedToTarget() {
        if (listener == null || TextUtils.isEmpty(targetSsid)) {
            return false;
        } else {
            String connectedSsid = "";
            try {
                connectedSsid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(connectedSsid)) {
                return false;
            }
            return connectedSsid.equals(targetSsid);
        }
    }


    private void handleConnected() {
        final String currentSsid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        // The flag is set first so repeated CONNECTED broadcasts for the same network start no
        // second login; stopLoginThread then ends any thread left from an earlier run.
        if (TextUtils.equals(targetSsid, currentSsid) && !isLoginWifiThreadRunning.get()) {
            isLoginWifiThreadRunning.set(true);
            stopLoginThread();
            Log.i("BelvelioWifiManager", "auto login begin.");
            // The indicator stays up until performLogin or handleLoginResult hides it on the login
            // thread.
            DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
            appendLog("=========connect wifi:" + targetSsid + " success.");
            startLoginThread();
        } else {
            appendLog("current wifi is:" + currentSsid + ",target ssid is:" + targetSsid);
            Log.i("BelvelioWifiManager", "current wifi is：" + currentSsid + " ,target ssid is:" + targetSsid);
            // Any other connected network, with a target set and no login running, is reported as
            // code 4.
            if (!TextUtils.isEmpty(targetSsid) && !isLoginWifiThreadRunning.get()) {
                if (listener != null) {
                    listener.onStateChanged(4);
                }
            }
        }
    }

    private void appendLog(String log) {
        synchronized (autoLoginLog) {
            // Three CRLF pairs after each entry leave blank lines between entries in getLog.
            autoLoginLog.append(log).append("\r\n").append("\r\n").append("\r\n");
        }
    }

    private void startLoginThread() {
        // The login runs off the main thread because every step makes blocking HTTP calls.
        túdàiThread = new Thread(() -> runLogin());
        túdàiThread.start();
    }

    /**
     * Each step returns either a URL or one of the sentinels LOGIN_FAIL and LOGIN_SUCCESS, and
     * isValidUrl tells them apart; the first non-URL result goes straight to handleLoginResult.
     * For example, a probe answered with 200 returns LOGIN_SUCCESS, the portal steps are skipped
     * and code 3 is reported if the device is still on the target.
     */
    private void runLogin() {
        Log.i("BelvelioWifiManager", "开始登录wifi");
        String redirectUrl = fetchRedirectLocation();
        Log.i("BelvelioWifiManager", "1.登录地址：" + redirectUrl);
        if (isValidUrl(redirectUrl)) {
            String loginUrl = fetchLoginUrl(redirectUrl);
            Log.i("BelvelioWifiManager", "2.登录接口:" + loginUrl);
            if (isValidUrl(loginUrl)) {
                String result = performLogin(loginUrl);
                Log.i("BelvelioWifiManager", "3.自动登录结果:" + result);
                handleLoginResult(result);
            } else {
                handleLoginResult(loginUrl);
            }
        } else {
            handleLoginResult(redirectUrl);
        }

    }

    /**
     * POSTs the credentials to the portal's login URL; success is judged only by a non-empty
     * LogoffURL tag in the reply, not by the HTTP status.
     */
    private String performLogin(String urlPath) {
        DialogHelper.hideLoading();
        if (TextUtils.isEmpty(urlPath)) {
            return "LOGIN_FAIL";
        }

        StringBuilder response = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Two-minute connect and read timeouts, four times those of the other requests here.
            conn.setConnectTimeout(120000);
            conn.setReadTimeout(120000);
            // The header declares the boundary --testsssssss; getLoginBody puts two more hyphens
            // in front of it for each delimiter, as multipart requires, so the two strings must
            // change together.
            conn.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + "--testsssssss");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 连接；openConnection() 之后的配置必须在 connect 之前完成
            conn.connect();
            // The password is masked in this log line, while the username is written as it is.
            appendLog("real login wifi username:" + umcUserName + "----password:" + "******");
            OutputStream outputStream = conn.getOutputStream();
            String body = getLoginBody();
            outputStream.write(body.getBytes());
            // Reading the input stream sends the written body and waits for the reply; a status of
            // 400 or above throws an IOException here and ends as LOGIN_FAIL.
            inputStream = conn.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            // readLine drops line breaks, so the tags are searched in one joined string.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String content = response.toString();
            Log.d("BelvelioWifiManager", "login content result:" + content);
            appendLog("real login wifi content:" + content);
            String result = extractTagValue(content, "LogoffURL");
            Log.d("BelvelioWifiManager", "login result:" + result);
            // 只有拿到注销地址才算登录成功
            if (!TextUtils.isEmpty(result)) {
                // Stored under WIFI_FINDER_LOGOUT_URL, which logout reads later to sign out.
                KeyboardHeightCache.getInstance().put("WIFI_FINDER_LOGOUT_URL", result);
                return "LOGIN_SUCCESS";
            }
        } catch (IOException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            Log.e("BelvelioWifiManager", "login wifi fail:" + errorMessage);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached after a caught IOException or when the reply has no LogoffURL.
        return "LOGIN_FAIL";
    }

    /**
     * Receives either a sentinel or an unusable value from runLogin; codes 4 and 3 go out only if
     * the device still reports the target network. An empty value, as returned after an interrupt,
     * returns at once and leaves the running flag and the loading indicator to the broadcast
     * handler that interrupted the thread.
     */
    private void handleLoginResult(String locationUrl) {
        if (TextUtils.isEmpty(locationUrl)) {
            return;
        }
        if (locationUrl.equals("LOGIN_FAIL")) {
            if (isConnectedToTarget()) {
                listener.onStateChanged(4);
            }
        } else if (locationUrl.equals("LOGIN_SUCCESS")) {
            if (isConnectedToTarget()) {
                listener.onStateChanged(3);
            }
        }
        // These resets follow any non-empty result, so a later CONNECTED broadcast can start a
        // fresh login with a zeroed retry count.
        isLoginWifiThreadRunning.set(false);
        numberOfRequests = 0;
        DialogHelper.hideLoading();
    }

    /**
     * null, an empty string and either sentinel give false; any other text, even one that is not a
     * URL, gives true.
     */
    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !(url.equals("LOGIN_FAIL") || url.equals("LOGIN_SUCCESS"));
    }

    /**
     * GETs the portal page found in the redirect and returns the text of its first LoginURL tag,
     * or LOGIN_FAIL when the tag is missing or the request throws.
     */
    private String fetchLoginUrl(String url) {
        String content;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            Log.d("BelvelioWifiManager", "访问地址:" + url);
            URL baseUrl = new URL(url);
            conn = (HttpURLConnection) baseUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
            // The status is only logged; a status of 400 or above makes getInputStream throw,
            // which ends in LOGIN_FAIL.
            int responseCode = conn.getResponseCode();
            Log.i("BelvelioWifiManager", "responseCode:" + responseCode);
            inputStream = conn.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            content = response.toString();
            appendLog("Get Login Content is:" + content);
            Log.d("BelvelioWifiManager", "html content:" + content);
            String loginUrl = extractTagValue(content, "LoginURL");
            appendLog("Get Login url is:" + loginUrl);
            Log.d("BelvelioWifiManager", "login url is:" + loginUrl);
            if (!TextUtils.isEmpty(loginUrl)) {
                return loginUrl;
            } else {
                appendLog("Get Login url is empty");
                return "LOGIN_FAIL";
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, is logged with its stack trace and falls
            // through to LOGIN_FAIL.
            appendLog("Get Login url fail." + ThrowableFormatter.getFullStackTrace(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "LOGIN_FAIL";
    }

    /**
     * Detects a captive portal by requesting a plain HTTP page without following redirects: a 302
     * means the portal intercepted it and its Location header is the portal address.
     */
    private String fetchRedirectLocation() {
        HttpURLConnection connection = null;
        try {
            // Waits one second before each attempt, retries included; an interrupt during this
            // wait returns an empty string.
            Thread.sleep(1000);
            connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            // Asks the server to close the socket after the reply, so each retry opens a new
            // connection.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            Log.i("BelvelioWifiManager", "get location url responseCode is:" + responseCode);
            // Only 302 counts as a portal; any other code, including other redirect codes, is
            // taken as already online and returns LOGIN_SUCCESS.
            if (responseCode == 302) {
                String location = connection.getHeaderField("Location");
                Log.i("BelvelioWifiManager", "location url is:" + location);
                appendLog("Auto Login wifi url is:" + location);
                if (!TextUtils.isEmpty(location)) {
                    return location;
                } else {
                    Log.i("BelvelioWifiManager", "location is null");
                    appendLog("Auto Login wifi url is empty");
                    return "LOGIN_FAIL";
                }
            } else {
                appendLog("Auto Login wifi success." + "ResponseCode is:" + responseCode);
                return "LOGIN_SUCCESS";
            }
        } catch (IOException | InterruptedException e) {
            Log.e("BelvelioWifiManager", "exception :" + e.getMessage());
            e.printStackTrace();
            if (e instanceof InterruptedException) {
                // Restores the interrupt status that sleep cleared; the empty result tells
                // handleLoginResult to do nothing.
                Thread.currentThread().interrupt();
                return "";
            }
            // 最多重试 3 次
            if (numberOfRequests < 3) {
                numberOfRequests++;
                return fetchRedirectLocation();
            }
            appendLog("get login wifi url fail. requestsNumber is:" + numberOfRequests);
            appendLog(ThrowableFormatter.getFullStackTrace(e));
        } finally {
            if (connection != null) {
                // Each recursion level disconnects only its own connection in this finally block.
                connection.disconnect();
            }
        }
        return "LOGIN_FAIL";
    }


    /**
     * Does nothing unless a successful performLogin stored a logout URL; otherwise the GET runs on
     * the TaskExecutor and this method returns before the request ends.
     */
    public void logout() {
        final String logoutUrl = KeyboardHeightCache.getInstance().get("WIFI_FINDER_LOGOUT_URL");
        if (TextUtils.isEmpty(logoutUrl)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader reader = null;
                StringBuilder response = new StringBuilder();
                try {
                    URL url = new URL(logoutUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    Log.i("BelvelioWifiManager", "logout wifi responseCode:" + responseCode);
                    inputStream = conn.getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    reader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String content = response.toString();
                    Log.d("BelvelioWifiManager", "logout html content:" + content);
                    String statusCode = extractTagValue(content, "ResponseCode");
                    // Only a ResponseCode tag equal to 254 is logged as success; any other outcome
                    // is only logged, and the stored URL stays in place either way.
                    if (!TextUtils.isEmpty(statusCode) && statusCode.equals("254")) {
                        Log.i("BelvelioWifiManager", "logout wifi success.");
                    }
                } catch (Exception e) {
                    LogUtils.logFormattedWithTag("BelvelioWifiManager", e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a multipart/form-data body with UserName and Password parts from the current
     * credential fields. Each delimiter is two hyphens plus the boundary, the last one ends in two
     * more hyphens, lines end in CRLF, and a blank line separates each part's header from its
     * value.
     */
    private String getLoginBody() {
        StringBuffer var_body = new StringBuffer();
        String rn = "\r\n";
        var_body.append("--").append("--testsssssss").append(rn)
                .append("Content-Disposition: form-data; name=\"UserName\"")
                .append(rn)
                .append(rn).append(umcUserName).append(rn)
                .append("--").append("--testsssssss").append(rn)
                .append("Content-Disposition: form-data; name=\"Password\"")
                .append(rn)
                .append(rn).append(umcPwd).append(rn)
                .append("--").append("--testsssssss").append("--").append(rn);
        return var_body.toString();
    }

    /**
     * Returns the text between the first opening and first closing tag of key, or an empty string.
     * Example: data "<LoginURL>abc</LoginURL>" with key LoginURL gives startIndex 0, a tag length
     * of 10 and stopIndex 13, so substring(10, 13) is "abc". A missing closing tag (index -1), or
     * one found before the end of the opening tag, returns empty.
     */
    private String extractTagValue(String data, String key) {
        if (TextUtils.isEmpty(data) || !data.contains(key)) {
            return "";
        }
        String startTag = "<" + key + ">";
        String endTag = "</" + key + ">";
        LogUtils.logWithTag(key, data);
        int startIndex = data.indexOf(startTag);
        int stopIndex = data.indexOf(endTag);
        if (startIndex < 0 || stopIndex < startIndex + startTag.length()) {
            return "";
        }
        return data.substring(startIndex + startTag.length(), stopIndex);
    }

    private void onWifiStateChanged(Intent intent) {
        // A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it is only logged.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED: //WIFI网卡不可用
                LogUtils.logWithTag("BelvelioWifiManager", "已经关闭");
                // Only the fully disabled state changes anything, by emptying blockedSsids; the
                // other states just log.
                blockedSsids.clear();
                break;
            case WifiManager.WIFI_STATE_DISABLING: //WIFI网卡正在关闭
                LogUtils.logWithTag("BelvelioWifiManager", "正在关闭");
                break;
            case WifiManager.WIFI_STATE_ENABLED: //WIFI网卡可用
                LogUtils.logWithTag("BelvelioWifiManager", "已经打开");
                break;
            case WifiManager.WIFI_STATE_ENABLING: //WIFI网卡正在打开
                LogUtils.logWithTag("BelvelioWifiManager", "正在打开");
                break;
            case WifiManager.WIFI_STATE_UNKNOWN: //未知网卡状态
                LogUtils.logWithTag("BelvelioWifiManager", "未知状态");
                break;
            default:
                break;
        }
    }

    private void notifyScanStale() {
        // These are the system's last stored results, which the broadcast marked as not refreshed
        // by the latest scan.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResultListener listener : scanListeners) {
            listener.onScanResultsNotUpdated(scanResults);
        }
    }

    private void notifyScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResultListener listener : scanListeners) {
            listener.onScanResultsUpdated(scanResults);
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from building two finders, each registering its own receiver.
     */
    public static WifiFinder getInstance() {
        if (instance == null) {
            synchronized (WifiFinder.class) {
                if (instance == null)
                    instance = new WifiFinder();
            }
        }
        return instance;
    }

    /**
     * Starts a system scan on every call, even when listener is null; results arrive later through
     * the SCAN_RESULTS_AVAILABLE broadcast, not from this method.
     */
    public void addScanListener(ScanResultListener listener) {
        if (listener != null) {
            scanListeners.add(listener);
        }
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }


    /**
     * 使用默认账号连接默认wifi
     */
    public void connectDefault() {
        // Resets both credential fields; targetSsid is left as it was, so the login after
        // connecting depends on whatever target an earlier connectWifi set.
        umcUserName = "wifi_user_placeholder";
        umcPwd = "wifi_password_placeholder";
        // The empty password, together with createConfiguration's non-hidden branch, sets up an
        // open network with no key.
        connectToNetwork(activity, "#ExampleWiFiFinder", "", new ConnectCallback() {
            @Override
            public void onConnectResult(boolean isSuccess) {
                DialogHelper.hideLoading();
                LogUtils.logWithTag("BelvelioWifiManager", "connectResult:" + isSuccess);
            }
        });
    }

    public void checkConnection() {
        // Reports code 1 when a target is set and the device is not on it; with no listener
        // nothing is reported.
        if (!TextUtils.isEmpty(targetSsid) && !isConnectedToTarget()) {
            if (listener != null) {
                listener.onStateChanged(1);
            }
        }
    }

    public void connectWifi(String ssid, String username, String pwd, StateListener stateListener) {
        // Fields are set before connecting because the broadcast handlers and the login thread
        // read the target, credentials and listener after this method has returned.
        targetSsid = ssid;
        umcUserName = username;
        umcPwd = pwd;
        listener = stateListener;
        // pwd is not passed on; the network is configured as open, and a failed attempt offers the
        // system Wi-Fi settings.
        connectToNetwork(activity, targetSsid, "", new ConnectCallback() {
            @Override
            public void onConnectResult(boolean isSuccess) {
                DialogHelper.hideLoading();
                if (!isSuccess) {
                    showManualConnectDialog(ssid);
                }

            }
        });
    }

    private void showManualConnectDialog(String ssid) {
        DialogHelper.showDialog(activity, 0, "",
                StringUtils2.getString(R.string.wifi_finder_pop_manual_connection) + ssid,
                StringUtils2.getString(R.string.common_ctrl_confirm),
                StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        openWifiSettings();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Tries the Settings app's Wi-Fi screen by explicit component and, when that launch throws,
     * falls back to NetInfoUtil.openWifiSettings.
     */
    public void openWifiSettings() {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setClassName(comp.getPackageName(), comp.getClassName());
            activity.startActivity(intent);
        } catch (Exception e) {
            NetInfoUtil.openWifiSettings(activity);
        }
    }

    /**
     * 连接到wifi
     */
    public void connectToNetwork(Context context, String ssid, String pwd, ConnectCallback callBack) {
        // With a null context or callback it ends early after hiding the loading indicator,
        // without calling back.
        if (context == null || callBack == null) {
            LogUtils.logWithTag("BelvelioWifiManager", "context == null || callBack == null");
            DialogHelper.hideLoading();
            return;
        }
        // Below Android 10 the network is added and enabled through WifiManager; from Android 10
        // on, the user is sent to system screens instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            appendLog("begin connect wifi:" + targetSsid + "----VERSION_CODES:" + Build.VERSION.SDK_INT);
            int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.disableNetwork(currentNetworkId);
            WifiConfiguration configuration = createConfiguration(ssid, pwd, false);
            int newNetworkId = wifiManager.addNetwork(configuration);
            // addNetwork returns -1 on failure; a second attempt builds a fresh configuration,
            // which again removes any saved entry with the same SSID, before giving up with a
            // false callback.
            if (newNetworkId == -1) {
                WifiConfiguration configuration2 = createConfiguration(ssid, pwd, false);
                newNetworkId = wifiManager.addNetwork(configuration2);
                if (newNetworkId == -1) {
                    appendLog("Auto connect wifi fail.Please connect to wifi manually. Error code is -1");
                    LogUtils.logWithTag("BelvelioWifiManager", "操作失败,需要您到手机wifi列表中取消对设备连接的保存");
                    callBack.onConnectResult(false);
                    return;
                }
            }
            LogUtils.logWithTag("BelvelioWifiManager", "newNetworkId is:" + newNetworkId);
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            if (!isWifiEnabled) {
                wifiManager.setWifiEnabled(true);
            }
            // Passing true also disables the other saved networks so the system joins this one; a
            // true result only means the request was accepted, and the connection itself is seen
            // later through NETWORK_STATE_CHANGED and handleConnected.
            boolean state = wifiManager.enableNetwork(newNetworkId, true);
            if (!state) {
                LogUtils.logFormattedWithTag("BelvelioWifiManager", "切换到指定wifi失败");
                appendLog("Auto connect wifi fail.Please connect to wifi manually. Error code is -2");
                callBack.onConnectResult(false);
                return;
            }
            appendLog("Notify the system that the wifi connection operation has been successfully performed.");
            appendLog("Wait for the system to connect to wifi.");
            LogUtils.logFormattedWithTag("BelvelioWifiManager", "切换到指定wifi成功");
            callBack.onConnectResult(true);
        } else {
            appendLog("You need to connect to wifi manually, because it's Android 10 or above.");
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            if (!isWifiEnabled) {
                LogUtils.logFormattedWithTag("BelvelioWifiManager", "用户需要打开wifi开关");
                // With Wi-Fi off, the internet connectivity panel lets the user turn it on; the
                // false callback makes connectWifi show its manual-connect dialog as well.
                context.startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                callBack.onConnectResult(false);
                return;
            }
            // When the device is already on the requested SSID, handleConnected is called directly
            // so the portal login starts without waiting for a broadcast.
            if (wifiManager.getConnectionInfo() != null && ssid.equals(wifiManager.getConnectionInfo().getSSID().replaceAll("\"", ""))) {
                DialogHelper.hideLoading();
                handleConnected();
                return;
            }
            // Otherwise the user is asked to join the network by hand; the callback is not called
            // on this path, so connectWifi shows no second dialog.
            DialogHelper.showDialog(activity, 0, "",
                    StringUtils2.getString(R.string.wifi_finder_pop_manual_connection) + ssid,
                    StringUtils2.getString(R.string.common_ctrl_confirm),
                    StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            openWifiSettings();
                            appendLog("Wait for the system to connect to wifi.");
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
            DialogHelper.hideLoading();
        }
    }

    /**
     * Builds a configuration for the quoted SSID and first removes any saved configuration with
     * the same SSID, so the new one replaces it.
     */
    private WifiConfiguration createConfiguration(String ssid, String pwd, boolean isHidden) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        configuration.SSID = "\"" + ssid + "\"";
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        if (isHidden) {
            configuration.preSharedKey = "\"" + pwd + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        } else {
            configuration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
        }
        return configuration;
    }

    /**
     * Returns the first saved configuration whose quoted SSID matches, or null when none matches
     * or the system returns no list.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
        if (configuredWifis == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : configuredWifis) {
            if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Unregisters the receiver, clears the target and credentials and nulls the singleton, so the
     * next getInstance builds a new finder that registers again.
     */
    public void release() {
        if (scanListeners != null) {
            for (ScanResultListener listener : scanListeners) {
            }
        }
        if (wifiStateReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        targetSsid = "";
        umcPwd = "";
        umcUserName = "";
        activity = null;
        instance = null;

    }

    /**
     * Codes sent here: 1 when not on or disconnected from the target, 2 when connecting while on
     * the target, 3 when the portal login succeeded or was not needed, 4 when the login failed or
     * another network connected. Codes from handleLoginResult arrive on the login thread; the
     * others arrive on the broadcast or caller thread.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * onScanResultsUpdated follows a completed scan; onScanResultsNotUpdated gets the older list
     * when the scan did not refresh it.
     */
    public interface ScanResultListener {
        void onScanResultsUpdated(List<ScanResult> results);

        void onScanResultsNotUpdated(List<ScanResult> results);
    }

    /**
     * 连接Wifi的结果
     */
    public interface ConnectCallback {
        /**
         * Below Android 10, true only means the system accepted enableNetwork; false follows a
         * failed add or enable, or Wi-Fi being off on Android 10 and above.
         */
        void onConnectResult(boolean isSuccess);
    }
}
