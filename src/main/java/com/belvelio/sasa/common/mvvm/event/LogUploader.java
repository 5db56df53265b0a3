/*
 * Uploads one Logan log file by HTTP POST, as the SendLogRunnable that LoganUtils gives to
 * Logan.s. sendLog streams the file through postRequest with headers from buildHeaders. The upload
 * counts as a success only when the server answers 200 with a JSON object whose success field is
 * true. sendLog then logs that result with the URL, calls finish, and removes .copy files. The URL
 * must be set through setUploadUrl before Logan runs the task.
 */
package com.belvelio.sasa.common.mvvm.event;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.logan.SendLogRunnable;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader extends SendLogRunnable {
    /**
     * Stays empty unless setUploadUrl is called. An empty URL makes new URL throw
     * MalformedURLException, so the upload reports false.
     */
    private String uploadUrl = "";

    @Override
    public void sendLog(File file) {
        // upload runs synchronously on this thread, so finish is reached only after the request
        // has completed or failed.
        LogUtils.logFormattedWithTag("onLogSendCompleted", upload(file) + " 日志上传测试结果：" + uploadUrl);
        finish();

        //删除上传用的副本文件
        if (file.getName().contains(".copy")) {
            file.delete();
        }
    }

    public void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /**
     * 构建上传日志的请求头参数
     *
     * @param file
     * @return
     */
    private HashMap<String, String> buildHeaders(File file) {
        // The date comes from the file name through LoganUtils.toDateString. It falls back to
        // today when the file is null or its name is not a millisecond timestamp: 123.copy yields
        // a date from 123, while abc.log yields today.
        String date = null;
        if (file != null) {
            date = LoganUtils.toDateString(file.getName());
        }

        if (TextUtils.isEmpty(date)) {
            date = LoganUtils.formatDate(System.currentTimeMillis());
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "binary/octet-stream");
        headers.put("client", "android");
        // The server receives the log's day as fendano_ followed by a yyyy-MM-dd string.
        headers.put("appId", "fendano_" + date);
        headers.put("unionId", UserCookies.getUserInfo().getUserId());
        headers.put("deviceId", DeviceUtils.getDeviceId());//设备唯一码
        headers.put("buildVersion", Build.VERSION.SDK_INT + "");
        // The version name and version code are joined with a dash.
        headers.put("appVersion", DeviceUtils.getVersionName(BaseApplication.getAppContext()) + "-" + DeviceUtils.getVersionCode(BaseApplication.getAppContext())); //显示的版本号
        headers.put("platform", "1");

        return headers;
    }

    /**
     * Every handled failure becomes false: a missing file, a null body from postRequest, or a body
     * that is not a JSON object.
     */
    private boolean upload(File file) {
        try {
            //将文件输入为流
            InputStream in = new FileInputStream(file);
            byte[] result = postRequest(uploadUrl, in, buildHeaders(file));

            return isSuccess(result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the response body only for HTTP 200. Any other status, or a protocol, URL or IO
     * error, yields null after cleanup.
     */
    private byte[] postRequest(String uploadUrl, InputStream in, Map<String, String> headers) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream ins = null;

        try {
            URL url = new URL(uploadUrl);

            conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // Read and connect timeouts of 15 seconds each limit how long the uploading thread can
            // block.
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            out = conn.getOutputStream();
            // The file is copied into the request body in 2048-byte chunks until read returns -1.
            byte[] bb = new byte[2048];
            int len;
            while ((len = in.read(bb)) != -1) {
                out.write(bb, 0, len);
            }
            out.flush();

            byte[] result = null;
            // The body is read only on status 200; any other code leaves result null.
            if (conn.getResponseCode() == 200) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ins = conn.getInputStream();
                byte[] buffer = new byte[2048];
                int len1;
                while ((len1 = ins.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len1);
                }

                result = outputStream.toByteArray();
            }

            return result;
        } catch (final ProtocolException ex) {
            ex.printStackTrace();
        } catch (final MalformedURLException ex) {
            ex.printStackTrace();
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The caller's input stream is closed here on every path, including after exceptions.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Throws JSONException when the body is not a JSON object. A success field that is missing or
     * can't be converted to a boolean counts as false.
     */
    private boolean isSuccess(byte[] result) throws JSONException {
        boolean status = false;

        if (result != null) {
            String json = new String(result);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                status = jsonObject.optBoolean("success", false);
            }
        }

        return status;
    }
}
