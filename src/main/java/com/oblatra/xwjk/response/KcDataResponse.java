/*
 * Carries a list of course summaries under data, each a KcData with speaker, pricing, counters and
 * purchase state. Prices come in two forms: goldPrice as an int, and coursePrice and originalPrice
 * as doubles. isFree and isBuy are int codes whose values follow the field comments, while
 * isCollect is a boolean here.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class KcDataResponse {
    /**
     * Starts as null because nothing here initializes it, so iterating a fresh instance without a
     * null check throws.
     */
    public List<KcData> data;

    /**
     * Non-static inner class, so each instance keeps a reference to an enclosing KcDataResponse
     * and needs one to be constructed.
     */
    public class KcData {
        /**
         * 课程id
         */
        public String id;
        /**
         * 主讲人
         */
        public String speaker;
        /**
         * 主讲人职称
         */
        public String jobtitle;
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
         * 内容
         */
        public String content;
        /**
         * 排序
         */
        public int orderNum;
        /**
         * 创建时间
         */
        public String createTime;
        /**
         * 黄金价格
         */
        public int goldPrice;
        /**
         * 课程价格
         */
        public double coursePrice;
        /**
         * 原价
         */
        public double originalPrice;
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
         * 付款次数
         */
        public int payNum;
        /**
         * 主讲人头像
         */
        public String speakerHeadimg;
        /**
         * 除活动外（阿拉伯数字，0：未购买，1：已购买，;2:支付未完成）
         */
        public int isBuy;
        /**
         * 大分类
         */
        public int type;
        /**
         * 小分类
         */
        public int type2;
        /**
         * 是否收藏
         */
        public boolean isCollect;

    }
}
