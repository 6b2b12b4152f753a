/*
 * Holds recently viewed items under data; each RecentData has a user id, a target id, a type code,
 * its own id, and a title, cover, view time and intro.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class RecentDataResponse {
    public List<RecentData> data;

    public class RecentData {
        /**
         * 用户ID
         */
        public int uid;
        /**
         * 关联ID
         */
        public String targetId;
        /**
         * 1,科普
         */
        public int type;
        /**
         * id
         */
        public int id;
        /**
         * 文章标题
         */
        public String title;
        /**
         * 封面图片
         */
        public String coverimg;
        /**
         * 浏览时间
         */
        public String createTime;
        /**
         * 简介
         */
        public String intro;
    }
}
