/*
 * Wraps a page of article summaries; coverimg here is a list of strings, unlike the single-string
 * coverimg in ArticleDetailsResponse.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ArticleListResponse {

    public List<ArticleList> list;

    public class ArticleList{
        public String id;
        public String title;
        public String author;
        public String imgs_style;
        public String create_time;
        public int comment_total;
        public String tags_str;
        public List<String> coverimg;
        public String create_time_format;
    }

}
