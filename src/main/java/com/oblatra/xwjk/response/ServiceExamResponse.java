/*
 * Holds article summaries under data; each ServiceExam has a category id, tag, title, summary,
 * cover and view total, all strings.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ServiceExamResponse {
    public List<ServiceExam> data;
    public class ServiceExam{
        /**
         * 科谱栏目ID
         */
        public String scienceId;

        /**
         * 标签
         */
        public String tag;
        /**
         * 科普文章标题
         */
        public String title;
        /**
         * 科谱文章摘要
         */
        public String summary;
        /**
         * 栏目封面
         */
        public String faceimg;
        /**
         * 查看总数
         */
        public String viewTotal;
    }
}
