package com.oblatra.xwjk.response;

/**
 * status and type are Strings but eventType and isLogin are ints. url is a third-party page when
 * type is "2" and an H5 page when it is "3".
 */
public class RecommendBannerResponse {
//    id
    public String id;
//    img	图片
    public String img;
//    title	标题
    public String title;
//    order	排序
    public String order;
//    status	启用状态（0:待启用，1:启用，2：停用）
    public String status;
//    eventType	跳转类型（1：小程序跳转，2：有赞跳转）
    public int eventType;
//    appId	小程序appId
    public String appId;
//    eventKey	跳转ID
    public String eventKey;
//    eventValue	调转地址
    public String eventValue;
//    pagePath	跳转页面（Main:首页 Bank:金币商城/我的会员 ArticleCollect:我的收藏 StatPlanning:运动计划 StatPlanningGrouping:我的分组）
    public String pagePath;
//    type	类型 1：小程序页面，2：第三方，3：平台内页面
    public String type;
//    url	地址  当 type为2时 ，为第三方页面，  type为3时，为H5广告页面
    public String url;
//    createTime　创建时间
    public String createTime;

//    isLogin	是否需要登录

    public int isLogin;  //0 否 1 是

}
