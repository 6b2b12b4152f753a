/*
 * Holds one article record flat, with category, cover, title, subject, status, author, layout
 * style and counters. Unlike ServiceExamResponse, articleCategories and status are ints, and views
 * split into viewNum and actualViewNum. Code moving between the two types must therefore convert
 * field by field.
 */
package com.oblatra.xwjk.response;

public class ServiceExamResponse2 {
    /**
     * 课谱主键
     */
    public String id;
    /**
     * 标签
     */
    public String tag;
    /**
     * 课谱分类集
     */
    public int articleCategories;
    /**
     * 封面
     */
    public String coverimg;
    /**
     * 标题
     */
    public String title;
    /**
     * 课谱内容
     */
    public String subject;
    /**
     * 课谱状态
     */
    public int status;
    /**
     * 课谱创建时间
     */
    public String createTime;
    /**
     * 课谱作者
     */
    public String author;
    /**
     * 用户ID
     */
    public String uid;
    /**
     * 图片样式
     */
    public int imgsStyle;
    /**
     * 评论总数
     */
    public int commentTotal;
    /**
     * 分享总数
     */
    public int shareTotal;
    /**
     * 收藏总数
     */
    public int collectTotal;
    /**
     * 显示总数
     */
    public int viewNum;
    /**
     * 实际阅读数
     */
    public int actualViewNum;
    /**
     * 点赞数
     */
    public int praiseTotal;
    /**
     * 课程类型名称
     */
    public String categoryName;
}
