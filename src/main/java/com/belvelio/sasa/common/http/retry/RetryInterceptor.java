/*
 * OkHttp interceptor that sends a request and, while the response is not 2xx and retries remain,
 * closes it and sends the same request again. Before the first attempt it reports an event with
 * the current call title and user through reportRetry. Log lines record each attempt number and
 * the first response code.
 */
package com.belvelio.sasa.common.http.retry;

import android.text.TextUtils;

import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.event.EventReporter;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * 视频请求重试拦截器
 */
public class RetryInterceptor implements Interceptor {
    /**
     * Number of extra attempts after the first; 0 or a negative value means a single attempt.
     */
    public int maxRetry;  //最大重试次数
    /* 构造方法 */
    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // retryNum is a local that starts at 0, so the reporting block below runs on every
        // intercepted call.
        int retryNum = 0;
        //获取request
        Request request = chain.request();
        //动态打印视频重试日志
        if (retryNum == 0) {
            if (!TextUtils.isEmpty(CallManager.initHandlers().getCallTitle())) {
                new FormBody.Builder().add("branch_" + retryNum, CallManager.initHandlers().getCallTitle());
            }
            // Reported on every call, not only on retries, with the retryNum text always "retryNum
            // = 0".
            reportRetry("VideoRetryIntercepter_intercept",CallManager.initHandlers().getCallTitle(),"retryNum = " + retryNum);
        }
        //先发起一次请求
        Response response = chain.proceed(request);
        // Worked count: with maxRetry 2, each call through this instance reaches
        // chain.proceed at most three times.
        LogUtils.logFormattedWithTag("VideoHttpRetry", "-0---retryNum=" + retryNum+"---"+response.code());
        //如果请求不成功，重试maxRetry次
        while (!response.isSuccessful() && retryNum < maxRetry) {
            // Only unsuccessful HTTP codes lead here; an IOException from proceed leaves the
            // method at once with no further attempt.
            retryNum++;
            LogUtils.logFormattedWithTag("VideoHttpRetry", "-1---retryNum=" + retryNum);
            //动态打印视频重试日志
            if (retryNum > 1) {
                new FormBody.Builder().add("branch_" + retryNum, CallManager.initHandlers().buildRoomName());
            }
            //重启连接
            response.close();
            // The previous response was closed just above, so its body and connection are released
            // before the same request is sent again.
            response = chain.proceed(request);
        }
        //返回请求结果response
        return response;
    }
    /**
     * 上报视频重试次数日志
     * methodState 表示时哪个方法哪个类
     * branch表示分支房间名称
     * retryNum表示重试次数
     */
    public void reportRetry(String methodState,String branch,String retryNum){
        // Keys are fixed strings; the values come from the logged-in user and the caller's three
        // arguments, and the map is passed to EventReporter.
        HashMap<String,Object>map = new HashMap<>();
        map.put("methodState",methodState);
        map.put("currentName", UserCookies.getUserInfo().getNickname());
        map.put("currentId",UserCookies.getUserInfo().getUserId());
        map.put("branch",branch);
        map.put("retryNum",retryNum);
        EventReporter.report(map);
    }
}
