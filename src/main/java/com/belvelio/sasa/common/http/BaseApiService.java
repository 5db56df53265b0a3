package com.belvelio.sasa.common.http;

import com.belvelio.sasa.common.filehttp.core.AzureRequestBody;

import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit service for absolute URLs (the host is part of the url).
 */
public interface BaseApiService {

    @POST
    Flowable<ResponseBody> postJson(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST
    Flowable<ResponseBody> postJson(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @GET
    Flowable<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> query, @HeaderMap Map<String, String> headers);

    /** Upload of a file body; the reply is read as the AzureRequestBody the client's interceptor writes. */
    @PUT
    Observable<AzureRequestBody> put(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);
}
