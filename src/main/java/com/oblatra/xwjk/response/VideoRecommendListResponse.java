/*
 * A single recommended video record, not a list despite the name. Every field is a String,
 * including view_num and the four totals.
 */
package com.oblatra.xwjk.response;

public class VideoRecommendListResponse {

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
    public String view_num;

    public String praise_total;
    public String collect_total;
    public String share_total;
    public String comment_total;
}
