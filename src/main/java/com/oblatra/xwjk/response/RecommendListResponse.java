/*
 * Holds a titled group of XwjkAppRecommendList entries with an isMore flag and an id.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class RecommendListResponse {
    /**
     * 标题
     */
    public String title;
    /**
     * 是否有更多
     */
    public int isMore;

    public List<XwjkAppRecommendList> xwjkAppRecommendList;
    public String id;
}
