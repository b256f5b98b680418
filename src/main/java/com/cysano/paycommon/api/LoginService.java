/*
 * Retrofit declarations for reading a Weibo user by uid and for the app server login. Both paths
 * are relative, so each needs a Retrofit built on its own host's base URL.
 */
package com.cysano.paycommon.api;

import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.WbLoginInfoBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {

    /** Weibo: users/show of the uid. */
    @GET("2/users/show.json")
    Observable<WbLoginInfoBean> getWeiboUserInfo(@Query("access_token") String accessToken, @Query("uid") String uid);

    /** App server login, JSON body (as ApiService.login). */
    @POST("user/login")
    Observable<LoginBean> login(@Body RequestBody body);
}
