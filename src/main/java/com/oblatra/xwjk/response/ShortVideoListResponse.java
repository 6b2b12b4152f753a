/*
 * Holds a list of ShortVideoList entries, which have the same fields as ShortVideoDetails except
 * adverts.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ShortVideoListResponse {

    public List<ShortVideoList> list;

    public class ShortVideoList {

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
        /**
         * view_num and the totals below are ints here but Strings in VideoRecommendListResponse,
         * so code moving values between the two must convert them.
         */
        public int view_num;

        public String VideoMeta;
        public String layAuth;
        public String share_url;

        public int collect_total;
        public int comment_total;
        public int share_total;

        public int praise_total;

        /**
         * is_collect and is_praise are ints, so an entry that never received them reads 0.
         */
        public int is_collect;
        public int is_praise;
    }
}
