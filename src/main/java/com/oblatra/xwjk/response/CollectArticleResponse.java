/*
 * Wraps a page of collected articles. Each entry has ArticleListResponse's article fields plus
 * collect_id beside the article id, and coverimg is again a list of strings. A serialized entry
 * also carries its enclosing response, because ArticleList is a non-static inner class.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CollectArticleResponse implements Serializable{


    public List<ArticleList> list;

    public class ArticleList implements Serializable{

        public String id;
        public String collect_id;
        public String title;
        public String imgs_style;
        public String author;
        public String tags_str;
        public int comment_total;
        public String create_time_format;
        public String create_time;
        public List<String> coverimg;
    }

}
