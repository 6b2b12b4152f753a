/*
 * Wraps a list of XwjkAppRecommendList entries under data.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class RecommendListParentResponse {
    public List<XwjkAppRecommendList> data;

}
