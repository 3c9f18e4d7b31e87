/*
 * Declares the backend calls as Retrofit form posts to paths named like the methods, and each
 * returns the shared ErrorModel envelope whose rows are Result objects. Callers pass plain strings
 * by position, and the order of session_key and user_id differs between calls.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's calls, form-encoded POSTs whose fields follow the callers' argument order.
 */
public interface ApiInterface {

    /**
     * Here session_key comes before user_id, unlike subject_list and report_read_own, so swapped
     * arguments would send each value under the other's name.
     */
    @FormUrlEncoded
    @POST("user_logout")
    Call<ErrorModel> user_logout(@Field("client_key") String client_key, @Field("session_key") String session_key,
                                 @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("subject_list")
    Call<ErrorModel> subject_list(@Field("client_key") String client_key, @Field("user_id") String user_id,
                                  @Field("session_key") String session_key);

    /**
     * All twelve values are sent as text. Retrofit skips a field whose argument is null, so an
     * omitted value is simply absent from the form.
     */
    @FormUrlEncoded
    @POST("report_create")
    Call<ErrorModel> report_create(@Field("client_key") String client_key, @Field("user_id") String user_id,
                                   @Field("session_key") String session_key, @Field("city_id") String city_id,
                                   @Field("stay") String stay, @Field("callback") String callback,
                                   @Field("location") String location, @Field("latitude") String latitude,
                                   @Field("longitude") String longitude, @Field("subject_id") String subject_id,
                                   @Field("details") String details, @Field("image") String image);

    @FormUrlEncoded
    @POST("report_read_own")
    Call<ErrorModel> report_read_own(@Field("client_key") String client_key, @Field("user_id") String user_id,
                                     @Field("session_key") String session_key);

    /**
     * Needs only the client key; its rows fill the state spinner, and their ids are what city_list
     * takes.
     */
    @FormUrlEncoded
    @POST("state_list")
    Call<ErrorModel> state_list(@Field("client_key") String client_key);

    @FormUrlEncoded
    @POST("city_list")
    Call<ErrorModel> city_list(@Field("client_key") String client_key, @Field("state_id") String state_id);

    @FormUrlEncoded
    @POST("user_info_edit")
    Call<ErrorModel> user_info_edit(@Field("full_name") String full_name, @Field("user_id") String user_id,
                                    @Field("email") String email, @Field("phone") String phone,
                                    @Field("city") String city, @Field("state") String state);

    @FormUrlEncoded
    @POST("user_reg")
    Call<ErrorModel> user_reg(@Field("client_key") String client_key, @Field("password") String password,
                              @Field("email") String email, @Field("phone") String phone,
                              @Field("first_name") String first_name, @Field("last_name") String last_name,
                              @Field("city_id") String city_id, @Field("third_id") String third_id,
                              @Field("full_name") String full_name);
}
