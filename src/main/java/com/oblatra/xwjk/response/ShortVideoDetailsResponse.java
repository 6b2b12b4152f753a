/*
 * Combines one ShortVideoDetails record with an advertList of AdvertList entries.
 * ShortVideoDetails repeats the ShortVideoList fields and adds an adverts string. Its counters and
 * its is_collect and is_praise flags are ints that read 0 when unset.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ShortVideoDetailsResponse {

    public ShortVideoDetails shortvideo_details;
    public List<AdvertList> advertList;

    public class ShortVideoDetails {

        public String id;
        public String title;
        public String describe;
        public String author;
        public String video_id;
        public String video_url;
        public String coverimg;
        public String tags_str;

        public String create_time;
        public String create_time_format;

        public String duration;
        public String duration_format;
        public int view_num;

        public String VideoMeta;
        public String layAuth;
        public String share_url;

        /**
         * adverts is a single string kept apart from advertList, and nothing in this class derives
         * one from the other.
         */
        public String adverts;

        public int collect_total;
        public int comment_total;
        public int share_total;

        public int praise_total;

        public int is_collect;
        public int is_praise;
    }

    public class AdvertList {

        public String id;
        public String islogin;
        public String title;
        public String img;
        public String url;
    }
}
