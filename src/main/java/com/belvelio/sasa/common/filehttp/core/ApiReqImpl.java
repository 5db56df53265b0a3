/*
 * Collects the pieces of one API request and turns them into OkHttp parts. The constructor records
 * the path and method, then fills a Date base parameter and the signing and app headers. The
 * setParam overloads add string, file or byte entries, and setHeaderParam adds headers. A caller
 * then reads getApiGetUrl or getApiPostUrl, getHeader and getBody. Base parameters always come
 * before data parameters. Every map is a LinkedHashMap, so a key set twice keeps its first
 * position but takes its last value.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.net.Uri;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.SignatureUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiReqImpl implements ApiReq {

    /**
     * Content type used only for byte-array parts. It is set by setMediaType and is otherwise
     * null.
     */
    private MediaType mediaType;
    /**
     * Holds only the Date entry added at construction. It is sent ahead of the data parameters in
     * the GET URL and in both body forms.
     */
    private HashMap<String, String> apiBaseParams = new LinkedHashMap<>();//基础数据
    private HashMap<String, String> apiDataParams = new LinkedHashMap<>();//请求参数
    private HashMap<String, File> apiFileParams = new LinkedHashMap<>();//文件
    private HashMap<String, String> apiHeaderParams = new LinkedHashMap<>();//请求头
    /**
     * Each non-empty entry becomes a multipart part that is named by fileName and typed by
     * mediaType.
     */
    private HashMap<String, byte[]> apiBytesParams = new LinkedHashMap<>();//字节数据
    private String urlPath;
    private int method;
    /**
     * Part file name shared by every byte-array entry; it is URL-encoded when the body is built.
     */
    private String fileName;

    public ApiReqImpl(String urlPath, int method) {
        this.urlPath = urlPath;
        this.method = method;
        initBaseParam();
    }

    /**
     * Runs once for each request object, so Date holds the epoch seconds at construction, not at
     * send time. For example, 1700000000123 ms becomes "1700000000".
     */
    private void initBaseParam() {
        //设置基本参数值
        apiBaseParams.put(ApiReq.PARAM_DATE, String.format("%d", System.currentTimeMillis() / 1000));


        // The signing headers take elements 1 and 2 of the array from
        // SignatureUtils.getSignParams; h_open_uid takes the current user's ID.
        String[] strings = SignatureUtils.getSignParams();
        apiHeaderParams.put("h_open_uid", UserCookies.getUserInfo().getUserId());
        apiHeaderParams.put("param", strings[1]);
        apiHeaderParams.put("sign", strings[2]);
        apiHeaderParams.put("appName", DeviceUtils.getAppName(BaseApplication.getAppContext()));
        apiHeaderParams.put("appPlatform", "Android");
        apiHeaderParams.put("appVersion", AppConfig.appVersion);
    }

    /**
     * Numeric and boolean overloads store String.valueOf, so 2.5f becomes "2.5" and true becomes
     * "true". Every overload overwrites an earlier value under the same key and returns this for
     * chaining.
     */
    public ApiReqImpl setParam(String key, int value) {
        apiDataParams.put(key, String.valueOf(value));
        return this;
    }

    public ApiReqImpl setParam(String key, long value) {
        apiDataParams.put(key, String.valueOf(value));
        return this;
    }

    public ApiReqImpl setParam(String key, double value) {
        apiDataParams.put(key, String.valueOf(value));
        return this;
    }

    public ApiReqImpl setParam(String key, float value) {
        apiDataParams.put(key, String.valueOf(value));
        return this;
    }

    public ApiReqImpl setParam(String key, boolean value) {
        apiDataParams.put(key, String.valueOf(value));
        return this;
    }

    public ApiReqImpl setParam(String key, String value) {
        apiDataParams.put(key, value);
        return this;
    }

    /**
     * Files and byte arrays live in their own maps. Adding either one switches getBody from a form
     * body to a multipart body.
     */
    public ApiReqImpl setParam(String key, File value) {
        apiFileParams.put(key, value);
        return this;
    }

    public ApiReqImpl setParam(String key, byte[] value) {
        apiBytesParams.put(key, value);
        return this;
    }

    public ApiReqImpl setHeaderParam(String key, String value) {
        apiHeaderParams.put(key, value);
        return this;
    }

    public ApiReqImpl setMediaType(String mediaType) {
        this.mediaType = MediaType.parse(mediaType);
        return this;
    }

    /**
     * Joins AppConfig.cookie and the path with one slash, so path "user/info" gives the cookie
     * value followed by "/user/info".
     */
    public String getApiBaseUrl() {
        return String.format("%s/%s", AppConfig.cookie, urlPath);
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public String getApiGetUrl() {
        StringBuilder apiUrlBuffer = new StringBuilder();
        String url = urlPath;
        // A path starting with "http" is used as is; any other path is prefixed through
        // getApiBaseUrl.
        if (url.startsWith("http") == false) {
            url = getApiBaseUrl();
        }
        apiUrlBuffer.append(url);
        // Query values join any query already in the path. Values are URL-encoded; keys are
        // appended as given.
        if (!url.contains("?")) {
            apiUrlBuffer.append("?");
        } else {
            apiUrlBuffer.append("&");
        }
        for (Map.Entry<String, String> entry : apiBaseParams.entrySet()) {
            apiUrlBuffer.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue() != null ? entry.getValue() : "")).append("&");
        }
        for (Map.Entry<String, String> entry : apiDataParams.entrySet()) {
            apiUrlBuffer.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue() != null ? entry.getValue() : "")).append("&");
        }
        // Each entry appended a trailing "&", and the Date entry is always present, so this
        // removes exactly that last "&". For example, path "a" plus id=5 gives
        // base/a?Date=...&id=5.
        apiUrlBuffer.deleteCharAt(apiUrlBuffer.length() - 1);
        return apiUrlBuffer.toString();
    }

    @Override
    public String getApiPostUrl() {
        return getApiBaseUrl();
    }

    @Override
    public Headers getHeader() {
        // Null header values are sent as empty strings, and headers are added in map order.
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : apiHeaderParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return builder.build();
    }

    @Override
    public RequestBody getBody(ApiResp apiResp) {
        // apiResp is used only by the multipart branch, where it gets write progress; form bodies
        // report no progress.
        if (apiFileParams.size() > 0 || apiBytesParams.size() > 0) {
            return getMultipartBody(apiResp);
        } else {
            return getFormBody();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 按照指定上传格式，转化上传参数
     */
    private RequestBody getMultipartBody(ApiResp apiResp) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (Map.Entry<String, String> entry : apiBaseParams.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                key = "";
            }
            // Null keys become empty part names. Base values are passed as stored, while null data
            // values below become empty strings.
            builder.addFormDataPart(key, entry.getValue());
        }

        for (Map.Entry<String, String> entry : apiDataParams.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                key = "";
            }
            builder.addFormDataPart(key, entry.getValue() != null ? entry.getValue() : "");
        }

        for (Map.Entry<String, File> entry : apiFileParams.entrySet()) {
            String key = entry.getKey();
            File file = entry.getValue();
            // Null, missing or zero-length files are skipped. The media type comes from a
            // substring search of the name: "photo.png" gives image/png and "a.jpeg" gives
            // image/jpeg. A name matching none of the checks leaves the type null.
            if (file != null && file.exists() && file.length() != 0) {
                MediaType MEDIA_TYPE_PNG = null;
                if (file.getName().lastIndexOf("png") > 0 || file.getName().lastIndexOf("PNG") > 0) {
                    MEDIA_TYPE_PNG = MediaType.parse("image/png");
                } else if (file.getName().lastIndexOf("jpg") > 0 || file.getName().lastIndexOf("JPG") > 0 || file.getName().lastIndexOf("jpeg") > 0 || file.getName().lastIndexOf("JPEG") > 0) {
                    MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");
                } else if (file.getName().lastIndexOf("amr") > 0) {
                    MEDIA_TYPE_PNG = MediaType.parse("audio/amr");
                } else if (file.getName().lastIndexOf("mp3") > 0) {
                    MEDIA_TYPE_PNG = MediaType.parse("audio/mp3");
                }
                try {
                    // The part's file name is the URL-encoded name, so "my photo.png" becomes
                    // "my+photo.png".
                    builder.addFormDataPart(key, URLEncoder.encode(file.getName(), "UTF-8"), RequestBody.create(MEDIA_TYPE_PNG, file));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        for (Map.Entry<String, byte[]> entry : apiBytesParams.entrySet()) {
            String key = entry.getKey();
            byte[] bytes = entry.getValue();
            // Null or empty arrays are skipped. Every remaining array shares fileName and
            // mediaType, so set both before getBody whenever byte parameters are used.
            if (bytes != null && bytes.length != 0) {
                try {
                    builder.addFormDataPart(key, URLEncoder.encode(fileName, "UTF-8"), RequestBody.create(mediaType, bytes));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // The wrapper lets apiResp observe upload progress while the multipart body is written.
        return new ProgressRequestBody(builder.build(), apiResp);
    }

    /**
     * 标准FORM提交格式
     */
    private RequestBody getFormBody() {
        // Base entries are added before data entries, with null values sent as empty strings.
        // FormBody does its own form encoding of names and values.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : apiBaseParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        for (Map.Entry<String, String> entry : apiDataParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return builder.build();
    }
}
