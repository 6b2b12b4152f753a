/*
 * Holds one hot search keyword with its search count.
 */
package com.oblatra.xwjk.response;

public class SearchHotResponse {
    /**
     * 关键字
     */
    public String keyword;
    /**
     * 搜索次数
     */
    public int searchCount;
}
