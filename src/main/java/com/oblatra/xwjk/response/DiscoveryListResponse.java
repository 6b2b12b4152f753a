/*
 * Wraps a page of feed posts with the same fields as CollectDynamicResponse's entries, plus
 * link_description, isopen and video_id. Here every counter, including view_total and share_total,
 * is an int. DiscoveryList is a non-static inner class, so serializing one post also writes its
 * enclosing response.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class DiscoveryListResponse implements Serializable{


    public List<DiscoveryList> list;

    public class DiscoveryList implements Serializable{

        public String id;
        public String link_coverimg;
        public String link_description;
        public String link_title;
        public String link_type;
        public String link_snsid;
        public String topic;
        public String content;
        public String images;
        public String video;
        public int clock_type;
        public String link_url;
        public String userid;
        public String create_time;
        public String realname;
        public String headimg;
        public int praise_total;
        public int comment_total;
        public int collect_total;
        public int view_total;
        public int is_collect;
        public int is_praise;
        public int share_total;
        public String share_url;
        public String create_time_format;
        public int type;
        public String isopen;
        public String video_id;
        public String video_Thumb;
        public List<String> img_list;
        public String images_path;

    }
}
