/*
 * Fetches and caches the list of server addresses (LBS) used for TCP connections. requestLbs posts
 * a JSON request through a one-request-at-a-time OkHttp client, unless a cached list for
 * AppConfig.deviceModel is still unexpired. Its callback passes the response and the attempt count
 * to TcpConnectDispatcher.postResp. handleResponse checks the MD5 sign of the payload, stores the
 * parsed result with an expiry time in LbsPrefs, and on any failure calls retryRequest.
 * retryRequest posts another attempt through TcpConnectDispatcher.postAck while the count is below
 * the try count from the server. getAvailableIps reads the cache and drops addresses listed in
 * blockedIps.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.IpBean;
import com.belvelio.sasa.common.bean.LbsResult;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.exception.LbsHttpException;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.NetLogManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ThrowableFormatter;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LbsRequester {


    /**
     * Used for the connect, read and write timeouts of the client.
     */
    private static int TIMEOUT_SECONDS = 30;
    /**
     * Holds the last enqueued call, so it can be cancelled before a new one is started.
     */
    private static Call activeCall;
    private static OkHttpClient httpClient;
    /**
     * Set from the cache only when requestLbs starts with count 0, and read by getMaxRetry. The
     * local variable with the same name in handleResponse does not update this field.
     */
    private static LbsResult lbsResult;
    /**
     * Holds IP strings, compared by exact text match. blockIp adds without checking, so duplicates
     * can build up until clearBlockedIps is called.
     */
    public static ArrayList<String> blockedIps = new ArrayList<>();
    public static  void blockIp(String ip){
        blockedIps.add(ip);
    }
    public static  void clearBlockedIps(){
        blockedIps.clear();
    }

    /**
     * Collects the IPs of every domain entry equal to AppConfig.deviceModel. When nothing is
     * cached, loadCachedResult returns null and the resulting NullPointerException is caught, so
     * an empty list comes back.
     */
    public static ArrayList<IpBean> getDomainIps() {
        ArrayList<IpBean> ipList = new ArrayList<>();
        try {
            LbsResult lbsListInfo = loadCachedResult();
            for (int i = 0; lbsListInfo.getDomains() != null && i < lbsListInfo.getDomains().size(); i++) {
                if (AppConfig.deviceModel.equals(lbsListInfo.getDomains().get(i).getDomain())) {
                    ipList.addAll(lbsListInfo.getDomains().get(i).getIps());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ipList;
    }

    /**
     * If filtering throws, the unfiltered list is returned instead.
     */
    public static ArrayList<IpBean> getAvailableIps() {
        ArrayList<IpBean> ipList = getDomainIps();

        try {
            ArrayList<IpBean> newList = new ArrayList<>();

            for (int i=0;i<ipList.size();i++) {
                if (!blockedIps.contains(ipList.get(i).getIp())) {
                    newList.add(ipList.get(i));
                }
            }
            return newList;
        }catch (Exception e){
            return  ipList;
        }
    }




    /**
     * Returns null when the stored JSON is missing or cannot be parsed.
     */
    private static LbsResult loadCachedResult() {
        LbsResult baseResp = null;

        try {
            baseResp = new Gson().fromJson(LbsPrefs.getInstance().getLbsList(), LbsResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return baseResp;
    }

    /**
     * Starts from 2 and takes the server's tryCount when a result is loaded. Non-numeric values or
     * values outside 1..1000 fall back to 2. For example, "0" gives 2 and "5" gives 5.
     */
    private static long getMaxRetry(){
        int tryCount = 2;
        try {
            if (lbsResult != null) {
                tryCount = Integer.valueOf(lbsResult.getTryCount());
            }
            if (tryCount < 1 || tryCount > 1000){
                tryCount = 2;
            }
        } catch (Exception e) {
            tryCount = 2;
            e.printStackTrace();
        }
        return tryCount;
    }

    private static Gson gson;

    /**
     * count is the number of attempts already made. Only count 0 checks the cache. Example: cached
     * IPs for the device with expiryDate 2000 at second 1500 means no request is sent. At second
     * 2000 or later, or with an empty IP list, the request goes out as attempt 1.
     */
    public static void requestLbs(int count) {

        if (count == 0) {
            lbsResult = loadCachedResult();
            boolean isRequest = false;
            for (int i = 0; lbsResult != null && lbsResult.getDomains() != null && i < lbsResult.getDomains().size(); i++) {
                if (AppConfig.deviceModel.equals(lbsResult.getDomains().get(i).getDomain())) {
                    // If several domain entries match, the last one decides.
                    isRequest = lbsResult.getDomains().get(i).getIps().size() > 0 ? true : false;
                }
            }
            if (isRequest && TimeUtil.currentSeconds() < lbsResult.getExpiryDate()) {
                NioLogger.log("请求LBS--数据还在有效期内，不需要请求");
                return;
            }
        }
        // Increments first, so the first request is logged and reported as attempt 1.
        count++;

        final int requestCount = count;

        NetLogManager.logTcpLbsStep("请求LBS--开始请求（第" + count + "次）");


        Map<String, Object> params_lbs_list = new HashMap<>();
        params_lbs_list.put("userId", TimeUtils.DateParser.toLong(UserCookies.getUserInfo().getUserId()));
        params_lbs_list.put("netType", 1);
        params_lbs_list.put("clientVer", ""+ AppConfig.runMode);
        params_lbs_list.put("timestamp", TimeUtil.currentSeconds());
        if (gson == null){
            // HTML escaping is turned off so that characters such as = or < in values stay literal
            // in the JSON body.
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(params_lbs_list));


        //发送请求
        String url = AppConfig.timezone + "/common/ip/v2";

        Request request = new Request.Builder()
                .url(url)
                .addHeader("userId", UserCookies.getUserInfo().getUserId())
                .post(requestBody)
                .build();

        // Built once and reused. The dispatcher allows only one running request, in total and per
        // host.
        if (httpClient == null) {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(1);
            dispatcher.setMaxRequestsPerHost(1);
            httpClient = new OkHttpClient.Builder()
                            .dispatcher(dispatcher)
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }


        final int finalCount1 = count;


        // Both outcomes go through postResp with the attempt count. Failures, including errors
        // while reading the body, are wrapped as BaseResp(-1, message).
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NioLogger.log("请求次数：" + requestCount + "Lbs请求异常:" + ThrowableFormatter.getFullStackTrace(e));
                TcpConnectDispatcher.getInstance().postResp(new BaseResp(-1, e.getMessage()), finalCount1);
                // Error reports are sent only for attempts 1 to 9.
                if (finalCount1 < 10){
                    LogUtils.reportLbsError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    NioLogger.log("请求次数：" + requestCount + "Lbs请求成功。");
                    String result = response.body().string();
                    BaseResp resp = new BaseResp(result);
                    TcpConnectDispatcher.getInstance().postResp(resp, finalCount1);
                } catch (Exception e) {
                    NioLogger.log("请求次数：" + requestCount + "Lbs请求成功，数据处理异常:" + ThrowableFormatter.getFullStackTrace(e));
                    TcpConnectDispatcher.getInstance().postResp(new BaseResp(-1, e.getMessage()), finalCount1);
                    e.printStackTrace();
                }
            }
        };
        NetLogManager.getNetLog().setStartTime4ReqLbs();
        // Cancelling the previous call makes OkHttp deliver onFailure to that call's callback.
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
        activeCall = httpClient.newCall(request);
        activeCall.enqueue(callback);
    }


    // 处理 LBS 的响应
    public static void handleResponse(BaseResp resp, int count) {
        try {
            NetLogManager.logTcpLbsStep("请求LBS--请求结果（第" + count + "次）" + resp.isOk() + "\n" + resp.getRespResult());
            if (resp.isOk()) {
                LbsResult baseResp = resp.getData(LbsResult.class);
                String result = baseResp.getEncryData();
                if (StringUtils2.isEmpty(result)) {
                    if (count < 10){
                        LogUtils.reportLbsError(new LbsHttpException("请求LBS--缺字符串"));
                    }
                    retryRequest(count);
                    return;
                }

                String realSig = MD5Utils.md5(result);
                if (!realSig.equals(baseResp.getSign())) {
                    if (count < 10){
                        LogUtils.reportLbsError(new LbsHttpException("请求LBS--Sign校验失败"));
                    }
                    NetLogManager.logTcpLbsStep("请求LBS--Sign校验失败");
                    retryRequest(count);
                    return;
                }
                // 数据成功
                NetLogManager.getNetLog().setEndTime4ReqLbs();
                NetLogManager.getNetLog().setConnectLBSResult(1);

                Gson gson = new Gson();
                LbsResult lbsResult = gson.fromJson(result, LbsResult.class);
                lbsResult.setExpiryDate(TimeUtil.currentSeconds() + TimeUtils.DateParser.toLong(lbsResult.getFlashTime()));
                String text = new Gson().toJson(lbsResult);
                LbsPrefs.getInstance().setLbsList(text);
                NetLogManager.logTcpLbsStep("请求LBS--缓存数据\n" + text);
            } else {
                // 数据失败
                retryRequest(count);
                if (count < 10){
                    LogUtils.reportLbsError(new LbsHttpException("请求LBS--" + resp.isOk() + "=" + resp.getRespResult()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retryRequest(count);
            if (count < 10){
                LogUtils.reportLbsError(new LbsHttpException("请求LBS--" + resp.isOk() + "=" + resp.getRespResult()));
            }
        }
    }

    /**
     * Example: with maxRetry 2, a failed attempt 1 posts another because 1 < 2; a failed attempt 2
     * stops because 2 < 2 is false. The server's tryCount is therefore the total number of
     * attempts.
     */
    private static void retryRequest(int count) {
        long maxRetry = getMaxRetry();
        NioLogger.log("重新请求，最多请求：" + getMaxRetry());

        if (count < maxRetry) {
            TcpConnectDispatcher.getInstance().postAck(count);
        } else {
            NioLogger.log("请求LBS--失败达到" + maxRetry + "次，不再请求Lbs，不再请求Lbs，不再请求Lbs");
        }
    }
}
