/*
 * Flat record of one topic post: author fields, text, type flags, optional video, image and link
 * fields, counters and share_url. The int fields default to 0 and the strings to null.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class TopicDetailsResponse {

    public String realname;
    public String headimg;
    public String userid;

    public String id;
    public String topic;
    public String content;

    public int type;
    public int clock_type;

    public String video_id;
    public String video;
    public String video_Thumb;

    /**
     * images and images_path are single strings kept next to the images_list list, and none of
     * them is derived from another here.
     */
    public String images;
    public List<String> images_list;
    public String images_path;

    public int view_total;
    public int share_total;
    public int praise_total;
    public int collect_total;
    public int comment_total;

    public int is_praise;
    public int is_collect;

    public int isopen;

    public String link_url;
    public String link_title;
    public String link_description;

    public String create_time;
    public String create_time_format;

    public String share_url;
}
