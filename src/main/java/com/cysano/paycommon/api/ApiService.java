/*
 * Retrofit declarations for the WeChat OAuth steps and the app server login. getAccessToken
 * exchanges a code for access_token and openid, getUserInfo uses those two to fetch the user's
 * profile, and login posts a JSON body. Each path is relative and resolves against the base URL
 * given to ApiClient.create, so the caller picks the host for each call.
 */
package com.cysano.paycommon.api;

import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.WxLoginBean;
import com.cysano.paycommon.bean.WxUserinfoBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /** WeChat: code -> access_token and openid (arguments come URL-encoded). */
    @GET("sns/oauth2/access_token")
    Observable<WxLoginBean> getAccessToken(@Query(value = "appid", encoded = true) String appId,
                                           @Query(value = "secret", encoded = true) String secret,
                                           @Query(value = "code", encoded = true) String code,
                                           @Query(value = "grant_type", encoded = true) String grantType);

    /** WeChat: the user's nickname and unionid (arguments come URL-encoded). */
    @GET("sns/userinfo")
    Observable<WxUserinfoBean> getUserInfo(@Query(value = "access_token", encoded = true) String accessToken,
                                           @Query(value = "openid", encoded = true) String openId);

    /** App server login, JSON body. */
    @POST("user/login")
    Observable<LoginBean> login(@Body RequestBody body);
}
