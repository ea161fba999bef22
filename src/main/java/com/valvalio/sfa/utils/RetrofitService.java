/*
 * Declares the server calls that RetrofitSingleton turns into a Retrofit proxy; each returns a
 * Call whose JSON body Gson parses into a JsonObject. The paths begin with a slash, so Retrofit
 * resolves them from the host root of the base URL, dropping any path the base URL carries.
 */
package com.valvalio.sfa.utils;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * FormUrlEncoded methods send their Field values as a form body; the photo upload sends each
 * PartMap entry as a named part, followed by the given file parts.
 */
public interface RetrofitService {
    // App 로그인
    @FormUrlEncoded
    @POST("/sys/member/appSfaAllLogin.do")
    Call<JsonObject> doLogin(@Field("user_id") String userId,
                             @Field("user_pwd") String userPw,
                             @Field("platformType") String platformType);

    // App 사진 등록
    @Multipart
    @POST("/sys/attach/AppUserFile.do")
    Call<JsonObject> doUserPhotoSend(@PartMap Map<String, RequestBody> params,
                                     @Part List<MultipartBody.Part> files);
    // App 로그아웃
    @FormUrlEncoded
    @POST("/sys/member/appLogout.do")
    Call<JsonObject> doLogout(@Field("user_id") String userId,
                              @Field("CD_TYPE") String cdType);

    // App Version 정보 가져오기
    @GET("/mobile-down/ValvalioSFA.JSON")
    Call<JsonObject> getVersion();

    /**
     * Renaming the Java parameters changes nothing on the wire; the strings in the annotations are
     * the field names the server receives.
     */
    @FormUrlEncoded
    @POST("/sys/device/setDevice.do")
    Call<JsonObject> doDevice(@Field("DEVICE_NM") String deviceNm,
                              @Field("DEVICE_VER") String deviceVer,
                              @Field("PUSH_ID") String pushId,
                              @Field("APP_VER") String appVer,
                              @Field("CD_PLATFORM") String platform,
                              @Field("MEMBER") String member,
                              @Field("CD_TYPE") String cdType);
}
