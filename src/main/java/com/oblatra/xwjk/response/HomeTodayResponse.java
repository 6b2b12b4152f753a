/*
 * Holds one featured video. Its share, praise, collect and comment totals are ints, while view_num
 * stays a String.
 */
package com.oblatra.xwjk.response;

public class HomeTodayResponse {

    public String id;
    public String title;
    public String describe;
    public String duration;
    public String coverimg;
    public int share_total;
    public int praise_total;
    public int collect_total;
    public String view_num;
    public String video_url;
    public String author;
    public int comment_total;
}
