/*
 * Declares the Retrofit endpoints of the front-end API, where each method maps to a fixed path
 * plus an action number carried in that path's query string. Most arguments travel as query
 * parameters rather than form or JSON bodies; the exceptions are postFile's multipart parts, the
 * download URL and the Range header. Every Observable method emits a raw ResponseBody, which suits
 * MyObserver's own JSON parsing rather than a Retrofit converter. Retrofit drops query parameters
 * whose value is null, so callers can pass null for filters they do not need. Several actions are
 * overloaded, and each overload sends a different set of parameters to the same action.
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

public interface UserService {

    //获取城市
    @POST("api/v2/front?action=101")
    Observable<ResponseBody> getCity(@Query("code") String code, @Query("level") String level);

    /**
     * Uses the same action 101 as the two-argument getCity but without code. Calling the other
     * overload with a null code builds the identical request, because Retrofit skips null query
     * values.
     */
    @POST("api/v2/front?action=101")
    Observable<ResponseBody> getCity(@Query("level") String level);




    /**
     * 文件上传
     */
    @Multipart
    @POST("api/v2/front?action=103")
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

    /**
     * 获取话题列表
     */
    @GET("api/v2/front/agyx?action=11007")
    Observable<ResponseBody> getTalkType(@Query("userId") String userId);

    /**
     * 动态列表
     */
    @GET("api/v2/front/agyx?action=11001")
    Observable<ResponseBody> getDynamicList(@Query("userId") String userId,
                                            @Query("keyword") String keyword,
                                            @Query("postType") String postType,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize);
    /**
     * Adds createUid to the five-argument list query of action 11001, and the other filters are
     * sent exactly as there. The int page values are written as text, so pageNum 2 and pageSize 10
     * become pageNum=2&pageSize=10 in the URL.
     */
    @GET("api/v2/front/agyx?action=11001")
    Observable<ResponseBody> getDynamicList(@Query("userId") String userId,
                                            @Query("keyword") String keyword,
                                            @Query("postType") String postType,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize,
                                            @Query("createUid") String createUid);


    /**
     * This variant adds three flags, isAuthority, isFollow and isHot, all sent as strings. Passing
     * null for a flag leaves it out of the URL, so the same overload can serve a request that sets
     * only one of them.
     */
    @GET("api/v2/front/agyx?action=11001")
    Observable<ResponseBody> getDynamicList(@Query("userId") String userId,
                                            @Query("keyword") String keyword,
                                            @Query("postType") String postType,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize,
                                            @Query("isAuthority") String isAuthority,
                                            @Query("isFollow") String isFollow,
                                            @Query("isHot") String isHot);

    /**
     * This variant inserts a topic filter between postType and pageNum. It has six parameters like
     * the createUid variant, so the two differ only by argument types and positions. A call shaped
     * (String, String, String, String, int, int) resolves here, and one shaped (String, String,
     * String, int, int, String) resolves to the createUid overload.
     */
    @GET("api/v2/front/agyx?action=11001")
    Observable<ResponseBody> getDynamicList(@Query("userId") String userId,
                                            @Query("keyword") String keyword,
                                            @Query("postType") String postType,
                                            @Query("topic") String topic,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize);


    /**
     * 发布话题
     */
    @POST("api/v2/front/agyx?action=11003")
    Observable<ResponseBody> postDynamic(@Query("content") String content,
                                         @Query("topic") String topic,
                                         @Query(encoded = true, value = "images") String images,
                                         @Query("isopen") String isopen,
                                         @Query("msgtype") String msgtype,
                                         @Query("video") String video,
                                         @Query("videoThumb") String videoThumb);

    /**
     * bannerList
     */
    @GET("api/v2/front?action=106")
    Observable<ResponseBody> getBanner(@Query("position") String position);

    /**
     * 删除动态
     */
    @POST("api/v2/front/agyx?action=11005")
    Observable<ResponseBody> deleteDynamic(@Query("code") String code,
                                           @Query("userId") String userId,
                                           @Query("id") String id);

    /**
     * 添加评论
     */
    @POST("api/v2/front/agyx?action=11013")
    Observable<ResponseBody> addCommment(@Query("userId") String userId,
                                         @Query("id") String id,
                                         @Query("parent") String parent,
                                         @Query("content") String content);

    /**
     * 评论列表
     */
    @GET("api/v2/front/agyx?action=11006")
    Observable<ResponseBody> getCommentList(@Query("userId") String userId,
                                            @Query("id") String id,
                                            @Query("pageNum") int pageNum,
                                            @Query("pageSize") int pageSize);

    /**
     * 喜欢或不喜欢
     */
    @POST("api/v2/front/agyx?action=11015")
    Observable<ResponseBody> like(@Query("userId") String userId,
                                  @Query("id") String id,
                                  @Query("type") String type,
                                  @Query("type2") String type2,
                                  @Query("commentId") String commentId);

    /**
     * 收藏或不收藏
     */
    @POST("api/v2/front/agyx?action=11016")
    Observable<ResponseBody> collect(@Query("userId") String userId,
                                     @Query("id") String id,
                                     @Query("type") String type);

    /**
     * 关注或不关注
     */
    @POST("api/v2/front/agyx?action=11021")
    Observable<ResponseBody> careTalk(@Query("userId") String userId,
                                      @Query("topicId") String topicId,
                                      @Query("type") String type);

    /**
     * 关注的话题列表
     */
    @GET("api/v2/front/agyx?action=11020")
    Observable<ResponseBody> getCareTalk(@Query("userId") String userId,
                                         @Query("pageNum") String pageNum,
                                         @Query("pageSize") String pageSize);

    /**
     * 检索条件查询
     */
    @GET("api/v2/front/agyx?action=11018")
    Observable<ResponseBody> getSearchKey(@Query("userId") String userId,
                                          @Query("type") String type,
                                          @Query("type2") String type2);

    /**
     * 是否关注好友
     */
    @POST("api/v2/front/agyx?action=11017")
    Observable<ResponseBody> careUser(@Query("userId") String userId,
                                      @Query("followId") String followId,
                                      @Query("type") String type);

    /**
     * 用户详情
     */
    @GET("api/v2/front/agyx?action=11009")
    Observable<ResponseBody> getUserInfoHome(@Query("userId") String userId,
                                             @Query("toUserId") String toUserId);

    /**
     * 用户编辑详情
     */
    @GET("api/v2/front/agyx?action=13001")
    Observable<ResponseBody> getUserInfoEdit(@Query("userId") String userId);

    /**
     * 个人信心编辑
     */
    @POST("api/v2/front/agyx?action=13002")
    Observable<ResponseBody> editUserInfo(@Query(encoded = true, value = "code") String code,
                                          @Query(encoded = true, value = "birth") String birth,
                                          @Query(encoded = true, value = "city") String city,
                                          @Query(encoded = true, value = "coverImg") String coverImg,
                                          @Query(encoded = true, value = "education") String education,
                                          @Query(encoded = true, value = "headImg") String headImg,
                                          @Query(encoded = true, value = "job") String job,
                                          @Query(encoded = true, value = "mobile") String mobile,
                                          @Query(encoded = true, value = "sex") String sex,
                                          @Query(encoded = true, value = "userName") String userName,
                                          @Query(encoded = true, value = "userId") String userId,
                                          @Query(encoded = true, value = "signText") String signText,
                                          @Query("height") String height,
                                          @Query("weight") String weight,
                                          @Query("yaowei") String yaowei,
                                          @Query("tunwei") String tunwei,
                                          @Query("heartRate") String heartRate,
                                          @Query("systolic") String systolic,
                                          @Query("diastolic") String diastolic,
                                          @Query("bmi") String bmi);

    /**
     * 个人电台列表
     */
    @GET("api/v2/front/agyx?action=11010")
    Observable<ResponseBody> getRadioList(@Query("keyword") String keyword,
                                          @Query("pageNum") String pageNum,
                                          @Query("pageSize") String pageSize,
                                          @Query("isQuestionperiodAsc") String isQuestionperiodAsc,
                                          @Query("isListenTotalAsc") String isListenTotalAsc);

    /**
     * 个人电台最新内容
     */
    @GET("api/v2/front/agyx?action=11012")
    Observable<ResponseBody> getRadioLast();

    /**
     * 个人电台详情
     */
    @GET("api/v2/front/agyx?action=11011")
    Observable<ResponseBody> getRadioDetail(@Query("radioId") String radioId);

    /**
     * 个人电台收听记录
     */
    @GET("api/v2/front/agyx?action=11022")
    Observable<ResponseBody> addRadioJilu(@Query("userId") String userId,
                                          @Query("radioId") String radioId);

    /**
     * 推荐内容
     */
    @GET("api/v2/front/agyx?action=11024")
    Observable<ResponseBody> getRecommendTalk(@Query("userId") String userId);

    /**
     * 不感兴趣
     */
    @POST("api/v2/front/agyx?action=11023")
    Observable<ResponseBody> interest(@Query("userId") String userId,
                                      @Query("postId") String postId,
                                      @Query("isInterest") String isInterest);
}
