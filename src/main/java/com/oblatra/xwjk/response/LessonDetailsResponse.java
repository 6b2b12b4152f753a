/*
 * Bundles a lesson page: a share link, a list of adverts, one LessonDetails record and its list of
 * VideoList entries. Flags are split by type: is_pay is a String in both inner classes, while
 * is_free, is_collect and ispt are ints. A paid check therefore compares text, as in
 * "1".equals(is_pay), while the others compare numbers. Each record and video carries two prices,
 * course_price in money and gold_price, both as doubles.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class LessonDetailsResponse {
    /**
     * Top-level share link; LessonDetails also has its own share_url, and nothing here keeps the
     * two equal.
     */
    public String share_url;

    /**
     * Null until set, like every list and object field in this class.
     */
    public List<AdvertList> advertList;

    /**
     * The single lesson record for the page; null until set.
     */
    public LessonDetails classroom_detatils;

    /**
     * The lesson's videos in the order received; null until set.
     */
    public List<VideoList> classroom_video_list;

    public class AdvertList {
        /**
         * 当前用户是否登录(0:未登录1:已登录)
         */
        public String islogin;
        /**
         * 广告id
         */
        public String id;
        /**
         * 广告标题
         */
        public String title;
        /**
         * 广告图片地址
         */
        public String img;
        /**
         * 广告地址
         */
        public String url;
    }

    /**
     * Lesson record whose cstatus holds a numeric status as text (0 not started, 1 in progress, 3
     * ended, 4 removed, 5 cancelled). Status checks must therefore compare strings, e.g.
     * "3".equals(cstatus) for an ended lesson, not cstatus == 3.
     */
    public class LessonDetails {
        /**
         * 主讲人
         */
        public String speaker;
        /**
         * 标题
         */

        public String title;
        /**
         * 封面
         */

        public String coverimg;
        /**
         * id
         */

        public String id;
        /**
         * 标签
         */

        public String tags_str;
        /**
         * 状态：0-未开始(上架)，1-进行中，3-已结束，4:下架，5:已取消
         */

        public String cstatus;
        /**
         * 课程介绍
         */

        public String content;
        /**
         * 摘要
         */

        public String jobtitle;
        /**
         * 开始时间
         */

        public String create_time;
        /**
         * 开始时间
         */

        public String start_time;
        /**
         * 结束时间
         */

        public String end_time;
        /**
         * 价格/元
         */

        public double course_price;
        /**
         * 0为免费，1为付费
         */

        public int is_free;
        /**
         * 黄金价格
         */

        public double gold_price;
        /**
         * 查看总数
         */

        public int view_num;
        /**
         * 视频id
         */

        public String video_url;
        /**
         * 推流地址
         */

        public String push_video_url;
        /**
         * 讲堂类型:1：视频回放 2：直播
         */

        public int type;
        /**
         * 1:专家课程 2：千人千面
         */

        public int type2;
        /**
         * 点赞数
         */

        public int praise_total;
        /**
         * 是否收藏:0:否，1：是
         */

        public int is_collect;
        /**
         * 分享数
         */

        public int share_total;
        /**
         * 享是链接
         */

        public String share_url;
        /**
         * 聊天群主键
         */

        public String chatid;
        /**
         * 是否免费(0:否,1:是)
         */

        public int ispt;
        /**
         * 收藏数
         */

        public int collect_total;
        /**
         * 广告封面
         */

        public String adverts;
        /**
         * 是否购买(1:是，0:否)
         */

        public String is_pay;
        /**
         * 费用类型(1-课钱支付，2-黄金支付)
         */

        public int chargeType;
    }

    /**
     * One video of the lesson. duration holds seconds as text and duration_format a
     * minutes-and-seconds form, so a duration of "90" pairs with "01:30". is_view_rate is an int
     * play position with is_view_rate_format as its text form, and is_view and is_view_finish are
     * separate int flags.
     */
    public class VideoList {
        /**
         * id
         */
        public String id;
        /**
         * 主讲人
         */
        public String speaker;

        public String jobtitle;
        /**
         * 标题
         */
        public String title;
        /**
         * 封面
         */

        public String coverimg;
        /**
         * 讲堂id
         */

        public String cid;
        /**
         * 视频aliid
         */

        public String video_id;
        /**
         * 课程视频
         */

        public String video;
        /**
         * 摘要
         */

        public String describe;
        /**
         * 0为免费，1为付费
         */

        public int is_free;
        /**
         * 价格/元
         */

        public double course_price;
        /**
         * 黄金价格
         */

        public double gold_price;
        /**
         * 视频时长 秒 必需
         */

        public String duration;
        /**
         * 视频时长 分分秒秒 必需
         */

        public String duration_format;
        /**
         * 是否已付款
         */

        public String is_pay;
        /**
         * 免费时间
         */

        public int free_times;
        /**
         * 创建时间
         */

        public String create_time;
        /**
         * 创建时间_format
         */

        public String create_time_format;
        /**
         * 播放位置
         */

        public int is_view_rate;
        /**
         * 播放位置_格式化
         */

        public String is_view_rate_format;
        /**
         * 播放是否完成
         */

        public int is_view_finish;
        /**
         * 是否已经浏览过该视频0：未看过1：已看过
         */

        public int is_view;
        /**
         * 分享数
         */

        public int share_total;
        /**
         * 观看总数
         */

        public int view_total;
        /**
         * 横视频、竖视频 0，横视频，1，竖视频
         */

        public int shape;

        /**
         * Capitalized unlike the other fields, so any name-based mapping must use VideoMeta
         * exactly.
         */
        public String VideoMeta;
        /**
         * 布局权限 123
         */

        public String layAuth;
    }
}
