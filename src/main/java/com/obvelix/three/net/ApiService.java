/*
 * Declares the Retrofit endpoints that AdManagerClient and PointClient turn into proxies. Each
 * method returns an RxJava2 Observable that makes the HTTP call on subscription. Paths that start
 * with "/" resolve against the host root of the base URL. Form endpoints encode the map as
 * URL-encoded fields and send the caller's header map.
 */
package com.obvelix.three.net;

import com.obvelix.three.net.bean.NetResultBean;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Sends the given body as is and returns the raw response body, unparsed.
     */
    @POST("/sdk/get/adConfig")
    Observable<ResponseBody> getConfig(@Body RequestBody requestBody);

    @GET()
    Observable<ResponseBody> adPoint(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * Same shape as adPoint: a per-call URL with map entries as query parameters.
     */
    @GET()
    Observable<ResponseBody> recordPoint(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * Has no body; only the supplied headers are sent.
     */
    @POST("/upgrade")
    Observable<NetResultBean> upgrade(@HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/user/login")
    Observable<NetResultBean> login(@FieldMap HashMap<String, Object> map,
                                    @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/pay/order")
    Observable<NetResultBean>
    createOrder(@FieldMap HashMap<String, Object> map,
                @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/pay/callback")
    Observable<NetResultBean>
    orderCheck(@FieldMap HashMap<String, String> map,
               @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/pay/error")
    Observable<NetResultBean>
    payError(@FieldMap HashMap<String, Object> map,
                @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/user/register")
    Observable<NetResultBean> register(@FieldMap HashMap<String, String> map,
                                       @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/user/silentlogin")
    Observable<NetResultBean> silentLogin(@FieldMap HashMap<String, String> map,
                                          @HeaderMap HashMap<String, String> head);

    @FormUrlEncoded
    @POST("/UploadError")
    Observable<NetResultBean> uploadError(@FieldMap HashMap<String, String> map);

}
