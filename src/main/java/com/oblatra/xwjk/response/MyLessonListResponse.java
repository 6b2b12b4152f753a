/*
 * Holds a user's lessons in either data or list, both typed as MyLessonList, so readers can check
 * both and use whichever is non-null. Each entry carries speaker, pricing, counters, live times
 * and a textual cstatus, which is compared as a string, e.g. "1".equals(cstatus).
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class MyLessonListResponse {
    public List<MyLessonList> data;
    public List<MyLessonList> list;//旧版接口（6017）的列表

    /**
     * course_price is an int here, unlike the double in LessonDetailsResponse, so it holds whole
     * amounts only. order_id stays 0 when the entry was not bought, since int fields default to 0.
     */
    public class MyLessonList {

        /**
         * 主讲人
         */
        public String speaker;
        /**
         * 主讲人职称
         */
        public String jobtitle;

        /**
         * 封面
         */
        public String coverimg;

        /**
         * 标题
         */
        public String title;

        /**
         * 课程ID
         */
        public int id;

        /**
         * 价格/元
         */
        public int course_price;

        /**
         * 是否(免费0,1付费)
         */
        public int is_free;

        /**
         * 点赞数
         */
        public int praise_total;

        /**
         * 订单关联ID,如果是购买才会有此字段
         */
        public int order_id;

        /**
         * 收藏数
         */
        public int collect_total;

        /**
         * 查看数
         */
        public int view_num;

        /**
         * 分享数
         */
        public int share_total;

        /**
         * 直播开始时间
         */
        public String start_time;

        /**
         * 直播结束时间
         */
        public String end_time;

        /**
         * 创建时间
         */
        public String create_time;

        /**
         * 标签
         */
        public String tags_str;

        /**
         * 创建时间_format
         */
        public String create_time_format;

        /**
         * 状态：0-未开始，1-进行中，3-已结束，4:下架，5:已取消
         */
        public String cstatus;

        /**
         * 大分类
         */
        public int type;

        /**
         * 小分类
         */
        public int type2;
    }
}
