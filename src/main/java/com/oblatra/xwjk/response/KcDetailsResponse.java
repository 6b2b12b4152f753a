/*
 * Describes one course in detail, with speaker info, counters, pricing and a videoList of KcVideo
 * entries. coursePrice is a String here while each KcVideo keeps coursePrice as a double, so code
 * comparing course and video prices must convert one side. isCollect is an int here, unlike the
 * boolean in KcDataResponse.KcData, so the two cannot share the same check.
 */
package com.oblatra.xwjk.response;

import java.util.List;

/**
 * Top-level holder; videoList stays null until set, since no field here has an initializer.
 */
public class KcDetailsResponse {
    /**
     * 课程id
     */
    public int id;
    /**
     * 主讲人
     */
    public String speaker;
    /**
     * 标签
     */
    public String tag;
    /**
     * 主讲人职称
     */
    public String jobtitle;
    /**
     * 内容
     */
    public String content;

    /**
     * 封面
     */

    public String coverimg;
    /**
     * 标题
     */

    public String title;
    /**
     * 创建时间
     */

    public String createTime;
    /**
     * 排序
     */

    public int orderNum;
    /**
     * 课程视频列表
     */

    public List<KcVideo> videoList;
    /**
     * 课程价格
     */

    public String coursePrice;
    /**
     * 黄金价格
     */

    public int goldPrice;
    /**
     * 查看总数
     */

    public int viewNum;
    /**
     * 实阅读数
     */

    public int actualViewNum;
    /**
     * 评论总数
     */

    public int commentTotal;
    /**
     * 点赞总数
     */

    public int praiseTotal;
    /**
     * 分享总数
     */

    public int shareTotal;
    /**
     * 收藏总数
     */

    public int collectTotal;
    /**
     * 是否热门
     */

    public int indexHot;
    /**
     * APP简介   一句话介绍
     */

    public String describe;
    /**
     * 广告封面
     */

    public String adverts;
    /**
     * 是否是免费(1为免费  2为付费)
     */

    public int isFree;
    /**
     * 用户id
     */

    public String uid;
    /**
     * 发布人、是否收藏
     */

    public String author;
    /**
     * 大分类

     */
    public int type;
    /**
     * 小分类

     */
    public int type2;
    /**
     * 主讲人头像
     */
    public String speakerHeadimg;
    /**
     * 是否收藏
     */
    public int isCollect;

    /**
     * Per-video entry bound to an enclosing KcDetailsResponse as a non-static inner class.
     * duration is held as a String, so any arithmetic on it needs parsing first, while freeTimes
     * is already an int.
     */
    public class KcVideo {
        /**
         * 课程id
         */
        public int cid;
        /**
         * 主讲人
         */
        public String speaker;
        /**
         * 课程视频
         */
        public String video;
        /**
         * 标题
         */
        public String title;
        /**
         * APP简介
         */
        public String describe;
        /**
         * 封面
         */
        public String coverimg;
        /**
         * 视频时长(分钟)
         */
        public String duration;
        /**
         * 是否免费(1为免费  2为付费)
         */
        public int isFree;
        /**
         * 黄金价格
         */
        public int goldPrice;
        /**
         * 课程价格
         */
        public double coursePrice;
        /**
         * 分享总数
         */
        public int shareTotal;
        /**
         * 观看总数
         */
        public int viewTotal;
        /**
         * 视频播放id
         */
        public String videoId;
        /**
         * 免费观看秒数
         */
        public int freeTimes;
    }
}
