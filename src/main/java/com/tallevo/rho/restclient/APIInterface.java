package com.tallevo.rho.restclient;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

public interface APIInterface {

    /**
     * One object with "news", "gainers", "losers" and "sectorPerformance" arrays.
     */
    @GET("discover")
    Call<ResponseBody> getDiscoverData();
}
