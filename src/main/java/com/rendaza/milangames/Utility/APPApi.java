/*
 * A Retrofit interface with two POST calls, each relative to the client's base URL, that send and
 * return a Gson JsonObject.
 */
package com.rendaza.milangames.Utility;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APPApi {
    @POST("check_mobile")
    Call<JsonObject> checkMobile(@Body JsonObject jsonObject);

    @POST("contact_details")
    Call<JsonObject> apigetcontactdetails(@Body JsonObject jsonObject);
}
