/*
 * Holds a list of article summaries under data, each a KpData with category, title, author, status
 * and counters. imgsStyle picks the layout by its comment: 0 vertical image, 1 horizontal, 2 text
 * only. Counters are ints, while id and status are strings.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class KpDataResponse {
    public List<KpData> data;

    /**
     * Inner class bound to an enclosing KpDataResponse; creating one outside needs an outer
     * instance, as in outer.new KpData().
     */
    public class KpData {
        /**
         * 栏目id
         */
        public String id;
        /**
         * 标签
         */
        public String tag;
        /**
         * 栏目名称
         */
        public String categoryName;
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
        public String subject;
        /**
         * 开始时间
         */
        public String createTime;
        /**
         * 文章状态
         */
        public String status;
        /**
         * 发布人
         */
        public String author;
        /**
         * 用户id
         */
        public String uid;
        /**
         * 分享数
         */
        public int shareTotal;
        /**
         * 收藏数
         */
        public int collectTotal;
        /**
         * 评论数
         */
        public int commentTotal;
        /**
         * 查看数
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
         * 图片排版样式(0竖图，1横图，默认竖图，2仅文字)
         */
        public int imgsStyle;
    }
}
