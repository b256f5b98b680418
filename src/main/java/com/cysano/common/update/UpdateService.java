/*
 * Retrofit declaration of the version check: GET app/version with the package name and installed
 * versionCode as query parameters, parsed into VersionInfo.
 */
package com.cysano.common.update;

import com.cysano.common.update.bean.VersionInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app server's version check.
 */
public interface UpdateService {

    @GET("app/version")
    Observable<VersionInfo> getVersion(@Query("packageName") String packageName, @Query("versionCode") int versionCode);
}
