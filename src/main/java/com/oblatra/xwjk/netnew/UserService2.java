/*
 * Declares a second Retrofit interface with the same upload and download methods as UserService.
 * Its multipart upload posts to member/uploaders/uploadFiles instead of action 103, against
 * whatever base URL its Retrofit instance uses.
 */
package com.oblatra.xwjk.netnew;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UserService2 {


    /**
     * 文件上传
     */
    @Multipart
    @POST("member/uploaders/uploadFiles")
    Observable<ResponseBody> postFile(@Query("operate_source") String useTo,
                                      @Query("token") String token,
                                      @Query("type") String type,
                                      @Query("userId") String userId,
                                      @Part List<MultipartBody.Part> file);

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> executeDownload(@Header("Range") String range,
                                             @Url String url);


}
