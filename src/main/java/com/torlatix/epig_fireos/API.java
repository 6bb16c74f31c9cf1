/*
 * Retrofit interface for the network calls: a user-code lookup returned as a plain Call, and EPG
 * and channel fetches from absolute URLs returned as RxJava Singles.
 */
package com.torlatix.epig_fireos;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface API {
    @GET("/tv-api/{usercode}")
    Call<UserUrls> getUserUrls(@Path("usercode") String userCode);

    @GET
    Single<List<EPG>> getEPGs(@Url String url);

    @GET
    Single<ResponseBody> getChannels(@Url String url);
}
