/*
 * Holds search results under data; each SearchHealth has an id, subject, title, a hot flag, an
 * order number and a view count.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class SearchHealthResponse {
    public List<SearchHealth> data;

    public class SearchHealth {

        /**
         * id
         */
        public String id;
        /**
         * 内容
         */
        public String subject;
        /**
         * 推荐
         */
        public int isHot;
        /**
         * 排序
         */
        public int orderNum;
        /**
         * 标题
         */
        public String title;
        /**
         * 查看数
         */
        public int viewNum;
    }
}
