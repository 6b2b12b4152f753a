/*
 * Holds one search hit: id, subject, title, view count, hot flag and order number.
 */
package com.oblatra.xwjk.response;

public class SearchResponse {
    /**
     * id
     */
    public String id;
    /**
     * 内容
     */
    public String subject;
    /**
     * 标题
     */
    public String title;
    /**
     * 查看数
     */
    public int viewNum;
    /**
     * 推荐
     */
    public int isHot;
    /**
     * 排序
     */
    public int orderNum;
}
