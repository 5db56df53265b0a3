/*
 * Collects the URL path, headers and parameters for one request and turns them into what
 * NetworkNoneSSlEngine asks for: a query-string URL for GET, the bare URL for POST and PUT, an
 * OkHttp Headers object and a request body. The setParam overloads put plain values, as strings,
 * into one map, and put files, file lists and byte arrays into their own maps. Every map is a
 * LinkedHashMap, so parameters go out in insertion order, and a repeated key keeps only its later
 * value. getBody builds a multipart body wrapped in ProgressRequestBody when a file-like parameter
 * exists, and a URL-encoded form otherwise.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.net.Uri;

import com.belvelio.sasa.common.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostApiReqImpl implements ApiReq {

    /**
     * Either an absolute URL starting with "http", or a path that getApiBaseUrl joins to
     * AppConfig.regionCode.
     */
    private String urlPath;

    private HashMap<String, String> apiBaseParams = new LinkedHashMap<>(); // 基础参数
    private HashMap<String, String> apiDataParams = new LinkedHashMap<>(); // 业务参数
    private HashMap<String, File> apiFileParams = new LinkedHashMap<>(); // 文件参数
    private HashMap<String, List<File>> apiFilesParams = new LinkedHashMap<>(); // 多文件参数

    // http head
    private HashMap<String, String> apiHeaderParams = new LinkedHashMap<>(); // header参数
    private HashMap<String, byte[]> apiBytesParams = new LinkedHashMap<>(); // 文件字节参数
    /**
     * Read by NetworkNoneSSlEngine.getRequest: 1 is GET, 2 is POST, 3 is PUT.
     */
    private int method;

    public PostApiReqImpl(String urlPath, int method) {
        this.urlPath = urlPath;
        this.method = method;
        initBaseParam();
    }

    /**
     * The numeric and boolean overloads store String.valueOf of the value. For example,
     * setParam("page", 2) stores "2" and setParam("ok", true) stores "true". All of them share
     * apiDataParams, so a later call with the same key replaces the earlier value.
     */
    public PostApiReqImpl setParam(String key, int data) {
        apiDataParams.put(key, String.valueOf(data));
        return this;
    }

    public PostApiReqImpl setParam(String key, long data) {
        apiDataParams.put(key, String.valueOf(data));
        return this;
    }

    public PostApiReqImpl setParam(String key, double data) {
        apiDataParams.put(key, String.valueOf(data));
        return this;
    }

    public PostApiReqImpl setParam(String key, float data) {
        apiDataParams.put(key, String.valueOf(data));
        return this;
    }

    public PostApiReqImpl setParam(String key, boolean data) {
        apiDataParams.put(key, String.valueOf(data));
        return this;
    }

    public PostApiReqImpl setParam(String key, String data) {
        apiDataParams.put(key, data);
        return this;
    }

    /**
     * The file is only checked and read when the multipart body is built, so it must still exist
     * and be non-empty then, or it is skipped.
     */
    public PostApiReqImpl setParam(String key, File file) {
        apiFileParams.put(key, file);
        return this;
    }

    public PostApiReqImpl setParam(String key, List<File> fileList) {
        apiFilesParams.put(key, fileList);
        return this;
    }

    /**
     * Byte parts take their upload name from the shared fileName field rather than from the key,
     * so every byte entry is sent under the same file name.
     */
    public PostApiReqImpl setParam(String key, byte[] fileBytes) {
        apiBytesParams.put(key, fileBytes);
        return this;
    }

    public PostApiReqImpl setHeaderParam(String key, String data) {
        apiHeaderParams.put(key, data);
        return this;
    }

    public String getApiBaseUrl() {
        // Any path starting with "http", including "https", is used as is. Otherwise it is joined
        // to AppConfig.regionCode with one slash, so "user/info" becomes regionCode +
        // "/user/info".
        if (urlPath.startsWith("http")) {
            return urlPath;
        } else {
            return String.format("%s/%s", AppConfig.regionCode, urlPath);
        }
    }

    @Override
    public int getMethod() {
        return method;
    }

    // get url
    @Override
    public String getApiGetUrl() {
        StringBuilder urlAppend = new StringBuilder();
        String url = urlPath;
        if(!urlPath.startsWith("http")) {
            url = getApiBaseUrl();
        }
        urlAppend.append(url);
        // The query starts with "?", or with "&" when the URL already carries a query.
        if (!url.contains("?")) {
            urlAppend.append("?");
        } else {
            urlAppend.append("&");
        }
        Iterator<Map.Entry<String, String>> iterator = apiBaseParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            urlAppend.append(entry.getKey());
            urlAppend.append("=");
            // Values are percent-encoded with Uri.encode and null values become empty, while keys
            // are appended unencoded.
            urlAppend.append(Uri.encode(entry.getValue() != null ? entry.getValue() : ""));
            urlAppend.append("&");
        }
        Iterator<Map.Entry<String, String>> dataIterator = apiDataParams.entrySet().iterator();
        while (dataIterator.hasNext()) {
            Map.Entry<String, String> entry = dataIterator.next();
            urlAppend.append(entry.getKey());
            urlAppend.append("=");
            urlAppend.append(Uri.encode(entry.getValue() != null ? entry.getValue() : ""));
            urlAppend.append("&");
        }
        // Drops the trailing separator: the last "&" after the parameters, or the lone "?" or "&"
        // when there are none. For example, "a/b" with {id=5} gives "a/b?id=5", and "a/b" with no
        // parameters gives "a/b".
        urlAppend.deleteCharAt(urlAppend.length() - 1);
        return urlAppend.toString();
    }

    @Override
    public String getApiPostUrl() {
        // POST and PUT carry their parameters in the body, so the URL gets none appended.
        return getApiBaseUrl();
    }

    @Override
    public Headers getHeader() {
        Headers.Builder builder = new Headers.Builder();
        Iterator<Map.Entry<String, String>> iterator = apiHeaderParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Map keys are unique, so each header name is added once; a null value is sent as an
            // empty header value.
            builder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return builder.build();
    }

    @Override
    public RequestBody getBody(ApiResp expandProgress) {
        // Any file, file-list or byte entry switches to multipart, even if every such entry is
        // later skipped as empty, unless no part at all remains; otherwise a form body without
        // progress reporting is built.
        if (apiFileParams.size() > 0 || apiBytesParams.size() > 0 || apiFilesParams.size() > 0) {
            return getMultipartBody(expandProgress);
        }
        return getFormBody();
    }

    /**
     * The upload name for every byte-array part; it must be set through setFileName before a body
     * with byte parameters is built.
     */
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private void initBaseParam() {
        // 基础参数 全部接口统一传递
    }

    /**
     * 处理表单提交
     */
    private RequestBody getMultipartBody(ApiResp expandProgress) {
        // No setType call is made, so OkHttp's default multipart/mixed type applies.
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        // The text parts come first, base parameters and then data parameters, with null keys or
        // values replaced by empty strings. After them come the file parts, then the file-list
        // parts, then the byte parts.
        for (Map.Entry<String, String> entry : apiBaseParams.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                key = "";
            }
            requestBody.addFormDataPart(key, entry.getValue() != null ? entry.getValue() : "");
        }

        for (Map.Entry<String, String> entry : apiDataParams.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                key = "";
            }
            requestBody.addFormDataPart(key, entry.getValue() != null ? entry.getValue() : "");
        }

        // 支持多个文件上传
        for (Map.Entry<String, File> fileEntry : apiFileParams.entrySet()) {
            String key = fileEntry.getKey();
            File file = fileEntry.getValue();
            // A null, missing or empty file is skipped without failing the upload.
            if (file == null || !file.exists() || file.length() == 0) {
                continue;
            }
            try {
                // The file name is URL-encoded, so "my photo.jpg" becomes "my+photo.jpg". The part
                // body gets a null media type, so OkHttp writes the part without a Content-Type
                // header.
                requestBody.addFormDataPart(key, URLEncoder.encode(file.getName(), "UTF-8"), RequestBody.create(null, file));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 支持多个文件上传（同一个key下多个文件）
        for (Map.Entry<String, List<File>> entry : apiFilesParams.entrySet()) {
            String key = entry.getKey();
            List<File> fileList = entry.getValue();
            // Each file in the list becomes its own part under the same key, and empty or missing
            // files are skipped as above.
            for (File file : fileList) {
                if (file == null || !file.exists() || file.length() == 0) {
                    continue;
                }
                try {
                    requestBody.addFormDataPart(key, URLEncoder.encode(file.getName(), "UTF-8"), RequestBody.create(null, file));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // 支持多个文件上传
        for (Map.Entry<String, byte[]> bytesEntry : apiBytesParams.entrySet()) {
            String key = bytesEntry.getKey();
            byte[] bytes = bytesEntry.getValue();
            // Null or zero-length arrays add no part.
            if (bytes == null || bytes.length == 0) {
                continue;
            }
            try {
                // URLEncoder.encode throws NullPointerException when fileName is null, so
                // setFileName must have been called first.
                requestBody.addFormDataPart(key, URLEncoder.encode(fileName, "UTF-8"), RequestBody.create(null, bytes));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        MultipartBody multipartBody;
        try {
            multipartBody = requestBody.build();
        } catch (IllegalStateException e) {
            // No part was added; an empty form body is sent instead.
            return getFormBody();
        }
        // Only multipart bodies are wrapped in ProgressRequestBody together with the callback;
        // form bodies go out unwrapped.
        return new ProgressRequestBody(multipartBody, expandProgress);
    }

    /**
     * Uses the same base-then-data order as the GET URL. FormBody URL-encodes keys and values, and
     * with no parameters the body is empty.
     */
    private RequestBody getFormBody() {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = apiBaseParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            formEncodingBuilder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }

        Iterator<Map.Entry<String, String>> dataIterator = apiDataParams.entrySet().iterator();
        while (dataIterator.hasNext()) {
            Map.Entry<String, String> entry = dataIterator.next();
            formEncodingBuilder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return formEncodingBuilder.build();
    }

}
