/*
 * Lazily builds one Retrofit client that every caller shares. Its Gson converter parses
 * List<String> values through ListFromStringTypeAdapter, and calls may also be returned as RxJava
 * 2 types.
 */
package com.torlatix.epig_fireos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {

    private static Retrofit retrofit;
    private static Gson gson;

    public static Retrofit getRetrofitInstance() {

        // The client is built only on the first call, and later calls get the same instance, so
        // its base URL and converters are fixed from then on.
        if (retrofit == null) {
            // For the purpose of handling a list of string
            Type collectionStringType = new TypeToken<List<String>>(){}.getType();
            Gson gson = new GsonBuilder().registerTypeAdapter(collectionStringType, new ListFromStringTypeAdapter())
                    .create();

            OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();

            // The base URL comes from the epg.service.url system property when it is set,
            // otherwise from the built-in default.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("epg.service.url", "https://www.epg-service.example"))
                    .client(okHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

        }

        return retrofit;
    }

}
