/*
 * Pairs one article's details with a list of adverts. AdvertList has the same five fields as
 * HomeADResponse. Both nested types are non-static inner classes, so an instance needs an
 * enclosing ArticleDetailsResponse.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ArticleDetailsResponse {

    public ArticleDetails article_details;
    public List<AdvertList> advertList;

    public class ArticleDetails {

        public String id;
        public String subject;
        public String title;
        public String content;
        public String author;
        public String share_url;
        public String imgs_style;
        public String coverimg;
        public String isreward;
        public String create_time;
        public String view_num;
        /**
         * Share, praise, collect and comment totals are ints, while view_num stays a String.
         */
        public int share_total;
        public int praise_total;
        public int collect_total;
        public String tags_str;
        public String adverts;
        /**
         * is_praise and is_collect are held as ints, not booleans.
         */
        public int is_praise;
        public int is_collect;
        public int comment_total;
    }

    public class AdvertList {

        public String id;
        public String title;
        public String img;
        public String islogin;
        public String url;
    }
}
