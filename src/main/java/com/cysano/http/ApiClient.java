/*
 * Builds Retrofit service proxies over one shared OkHttp client. getInstance creates the singleton
 * lazily. create looks up or builds a Retrofit for the given base URL and returns a proxy of the
 * service interface. Every request from every cached Retrofit passes the same interceptor, which
 * can redirect it to the api.host override.
 */
package com.cysano.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit (Gson, RxJava2) on one OkHttp client, one Retrofit per base URL.
 * The system property {@code api.host} (e.g. {@code http://127.0.0.1:8765}), when set, replaces scheme, host and port
 * of every request this client makes.
 */
public class ApiClient {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient okHttpClient;
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The property is read on each request, so setting or clearing it takes
                        // effect from the next call on.
                        String apiHost = System.getProperty("api.host");
                        if (apiHost != null && !apiHost.isEmpty()) {
                            // HttpUrl.get throws IllegalArgumentException when the property is not
                            // a full http or https URL, and the request then fails.
                            HttpUrl host = HttpUrl.get(apiHost);
                            // Only the scheme, host and port change; a request to app/version
                            // keeps that path and its query, and only its origin moves.
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(host.scheme()).host(host.host()).port(host.port()).build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    /**
     * synchronized guards the HashMap, so two threads never build two Retrofits for one base URL.
     */
    public synchronized <T> T create(Class<T> service, String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
