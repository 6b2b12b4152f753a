/*
 * Wraps a page of collected feed posts. Each post holds link-preview fields, text, images as a raw
 * string and as img_list, video fields, author fields and interaction counters.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CollectDynamicResponse{

    public List<DynamicList> list;

    public class DynamicList implements Serializable{

        public String id;
        public String link_coverimg;
        public String link_title;
        public String link_type;
        public String link_snsid;
        public String topic;
        public String content;
        public String images;
        public String video;
        public String video_Thumb;
        public int clock_type;
        public String link_url;
        public String userid;
        public String create_time;
        public String realname;
        public String headimg;
        public int praise_total;
        public int comment_total;
        public int collect_total;
        /**
         * Here view_total and share_total are Strings while the other counters are ints;
         * DiscoveryListResponse holds all of them as ints.
         */
        public String view_total;
        public int is_collect;
        public int is_praise;
        public String share_total;
        public String share_url;
        public String create_time_format;
        public int type;
        public List<String> img_list;
        public String images_path;
    }
}
