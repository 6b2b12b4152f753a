package com.oblatra.xwjk.response;

/**
 * Flag conventions differ per field. isCollect is 0 when collected and 1 when not, and isHot is 0
 * for hot. isPraise and indexHot use 1 for yes. Check each field's meaning before treating nonzero
 * as true. articleCategories holds ids in one String.
 */
public class KPDetailsResponse {
    /**
     * 课程ID
     */
    public int id;
    /**
     * 标签
     */
    public String tag;
    /**
     * 封面
     */
    public String coverimg;
    /**
     * 标题
     */
    public String title;
    /**
     * 摘要
     */
    public String subject;
    /**
     * 内容
     */
    public String content;
    /**
     * 开始时间
     */
    public String createTime;
    /**
     * 结束时间
     */
    public String updateTime;
    /**
     * 文章状态
     */
    public String status;
    /**
     * APP端排序
     */
    public int orderNum;
    /**
     * 发布人
     */
    public String author;
    /**
     * 广告封面
     */
    public String adverts;
    /**
     * 评论总数
     */
    public int commentTotal;
    /**
     * 分享数
     */
    public int shareTotal;
    /**
     * 收藏数
     */
    public int collectTotal;
    /**
     * 链接地址
     */
    public String sharUrl;
    /**
     * 查看总数
     */
    public int viewNum;
    /**
     * 实阅读数
     */
    public int actualViewNum;
    /**
     * 点赞数
     */
    public int praiseTotal;
    /**
     * 栏目idS
     */
    public String articleCategories;
    /**
     * 以下为自定义字段
     */
    /**
     * APP端用是否热门 0为热门
     */
    public int isHot;
    /**
     * 是否收藏 0为收藏 1没收藏
     */
    public int isCollect;
    /**
     * 0未推送1已推送
     */
    public int ispush;
    /**
     * 是否点赞(1:已点赞)
     */
    public int isPraise;
    /**
     * 图片样式
     */
    public int imgsStyle;
    /**
     * 首页推荐(1:首页推荐)
     */
    public int indexHot;
    /**
     * 栏目名称
     */
    public String categoryName;
    /**
     * 姓名
     */
    public String realName;
    /**
     * 用户账号
     */
    public String uid;
}
