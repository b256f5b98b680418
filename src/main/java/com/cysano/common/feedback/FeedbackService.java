/*
 * Retrofit declaration: send posts the given body to app/feedback, relative to the base URL handed
 * to ApiClient.create.
 */
package com.cysano.common.feedback;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app server's feedback inbox.
 */
public interface FeedbackService {

    @POST("app/feedback")
    Observable<ResponseBody> send(@Body RequestBody body);
}
