package com.rendaza.milangames.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    // The app's server: the stand-in of stubs/ on this machine
    public static final String BASE_URL = "http://127.0.0.1:8765/";

    /**
     * Builds a new Retrofit per call; Gson converts the JsonObject request and response bodies.
     */
    public static APPApi getClient() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APPApi.class);
    }
}
