/*
 * Plain holder for one recommended tile; isOutside picks which of the other fields a tap uses.
 */
package com.oblatra.xwjk.response;

/**
 * 推荐列表项。isOutside: 1 h5链接(ancestors)，2 小程序(appId/pagePath)，3 站内(eventKey/eventValue)
 */
public class XwjkAppRecommendList {

    public String coverImg;
    public int isOutside;
    public String ancestors;
    public String appId;
    public String pagePath;
    public String eventKey;
    public String eventValue;
}
