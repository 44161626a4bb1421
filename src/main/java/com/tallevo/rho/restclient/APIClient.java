/*
 * Lazily builds one Retrofit client on the build's base URL with Gson conversion, then returns
 * that same instance to every caller.
 */
package com.tallevo.rho.restclient;

import com.tallevo.rho.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    private static Retrofit retrofit;

    /**
     * synchronized stops concurrent first calls from building two clients.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
